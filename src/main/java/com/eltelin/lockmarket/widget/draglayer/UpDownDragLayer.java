/*
 * Drives a vertical unlock gesture: a ButtonWidget cursor is dragged up while its paired
 * DragListener target panel slides down toward it in proportion. onItemChanged picks the target
 * whose tag equals the cursor's tag and the other cursors to push off screen, and it converts the
 * cursor element's dp sizes to pixels for moveViews. On release, startReturnScroll starts one of
 * two Scrollers, which computeScroll replays frame by frame. scroller finishes the move and, after
 * 200 ms, reports index 0, 1 or 2 by cursor tag to the IndexListener; flingScroller sends both
 * views off screen and then resets the cursors. A screen broadcast receiver, registered while the
 * layer is attached, hides the cursors when the screen turns off and resets them when it turns on.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

public class UpDownDragLayer extends BaseDragLayer implements ItemChangeListener {

	/**
	 * Screen height in pixels from ThemeHelper, read once in the constructor; most margins are
	 * measured against it.
	 */
	private int screenHeight = 0;
	private RestrictedAreaElement cursorData = null;
	/**
	 * The cursor element's y in pixels; moveViews uses it in the target's speed ratio.
	 */
	private int cursorOffset = 0;
	/**
	 * The cursor element's showHeight in pixels; the cursor can rise no higher than screenHeight
	 * minus this.
	 */
	private int visibleHeight;
	/**
	 * The target's showHeight in pixels; the target is pushed down by this amount when a drag
	 * starts.
	 */
	private int showHeight = 0;
	/**
	 * The cursor element's delay in pixels, which lowers the target's limit and its finishing
	 * position.
	 */
	private int delayHeight = 0;

	private View targetView = null;
	/**
	 * The remaining cursors, chosen by the matched target's index; they keep their values after
	 * endDrag until a later match replaces them.
	 */
	private ButtonWidget otherView = null;
	private ButtonWidget anotherView = null;
	/**
	 * Bottom-margin offsets, taken from each other cursor's height, used when moving those cursors
	 * off screen and back.
	 */
	private int otherDelay = 0;
	private int anotherDelay = 0;
	/**
	 * The cursor element's height in pixels, subtracted when the cursor's bottom margin is derived
	 * from its top margin.
	 */
	private int bottomOffset = 0;

	private IndexListener dragListener = null;
	/**
	 * cursors and targets are paired by index: the target matched at index i chooses the other
	 * cursors from the remaining indices.
	 */
	public ArrayList<ButtonWidget> cursors = new ArrayList<ButtonWidget>();
	public ArrayList<DragListener> targets = new ArrayList<DragListener>();

	/**
	 * Last y seen by the intercept or move handler, which gives each move its delta.
	 */
	private int lastTouchY;
	/**
	 * Neither Scroller scrolls the layer: the x channel drives the target's top margin and the y
	 * channel drives the cursor's.
	 */
	private Scroller flingScroller;
	private Scroller scroller;
	private int deltaY;
	/**
	 * Last scroller position already applied, so computeScroll moves the views only by the change
	 * since the previous frame.
	 */
	private int scrollY;
	private int scrollX;

	/**
	 * Forwards screen on and off as messages 1 and 2 to screenHandler.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				screenHandler.sendEmptyMessage(1);
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				screenHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created on the constructing thread's looper. Message 1 resets the cursors and their idle
	 * animations; message 2 gives every cursor a top margin of screenHeight and a bottom margin of
	 * minus its height, which puts it below the screen.
	 */
	private Handler screenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UpDownDragLayer.this.resolveBackground();
			} else if (msg.what == 2) {
				if (cursors == null) {
					return;
				}
				if (cursors.size() >= 0) {
					ButtonWidget cursor = null;
					for (int i = 0; i < cursors.size(); i++) {
						cursor = cursors.get(i);
						int targetDelay = ThemeHelper.parseDpToPx(getContext(),
								cursor.config.height);
						if (cursor != null) {
							setMargins(cursor, screenHeight, screenHeight
									- screenHeight - targetDelay);
						}
					}
				}
			}
		}
	};
	private List<DragListener> listeners = new ArrayList<DragListener>();

	public UpDownDragLayer(Context context) {
		super(context);
		this.layerContext = context;
		screenHeight = ThemeHelper.getPixelHeight();
		flingScroller = new Scroller(context);
		scroller = new Scroller(context);
		this.layerContext = context;
	}

	public UpDownDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layerContext = context;
		screenHeight = ThemeHelper.getPixelHeight();
		flingScroller = new Scroller(context);
		scroller = new Scroller(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Registered on each attach and unregistered on detach, so attach and detach must come in
		// pairs.
		layerContext.registerReceiver(screenReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (screenReceiver != null) {
			layerContext.unregisterReceiver(screenReceiver);
		}
	}

	public final void setDragListener(IndexListener onDragListener) {
		dragListener = onDragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// lastTouchY is refreshed on every event, so the first move after a drag starts is
		// measured from the last intercepted point.
		boolean intercept = dragging || super.onInterceptTouchEvent(event);
		this.lastTouchY = (int) event.getY();
		return intercept;
	}

	/**
	 * Puts each cursor back at its element y and restarts its idle animation; it runs on screen
	 * on, on a return to portrait and after a fling.
	 */
	public final void resolveBackground() {

		String ss = "startAllCursorAnim" + cursors.size();
		if (cursors == null) {
			return;
		}
		if (cursors.size() >= 0) {
			for (int i = 0; i < cursors.size(); i++) {
				ButtonWidget cursor = cursors.get(i);
				if (cursor != null) {
					ss = "--------y=" + ThemeHelper.parseDpToPx(getContext(), cursor.config.y)
							+ "  height" + (ThemeHelper.getPixelHeight());
					
					setTopMargin(cursor, ThemeHelper.parseDpToPx(getContext(), cursor.config.y));
				}
				if (cursor.idleAnimation != null) {
					ss = "--------start" + cursor.getTop();

					cursor.clearAnimation();
					cursor.startAnimation(cursor.idleAnimation);
				}
			}
		}

	}

	/**
	 * Moves the cursor by offsetV and the target by offsetH times a ratio, clamping both. Example:
	 * screenHeight 1920, visibleHeight 600, showHeight 200, delayHeight 0 and cursorOffset 1700
	 * give a ratio of 1120/380, about 2.95, so a 10-pixel move up (offset -10) raises the cursor
	 * by 10 and lowers the target by 29.
	 */
	private void moveViews(int offsetV, int offsetH, View view, View target) {
		RelativeLayout.LayoutParams lpCursor = (RelativeLayout.LayoutParams) view.getLayoutParams();
		RelativeLayout.LayoutParams lpTarget = (RelativeLayout.LayoutParams) target.getLayoutParams();
		if (lpCursor != null && lpTarget != null
				&& view instanceof ButtonWidget
				&& target instanceof DragListener) {
			lpCursor.topMargin += offsetV;
			lpCursor.bottomMargin = screenHeight - lpCursor.topMargin
					- bottomOffset;
			String ss = "lpCursor.topMargin" + lpCursor.topMargin;
			// The cursor stops at screenHeight minus visibleHeight, 1320 in the example, and its
			// bottom margin is set to match.
			if (lpCursor.topMargin <= screenHeight - visibleHeight) {
				lpCursor.topMargin = screenHeight - visibleHeight;
				lpCursor.bottomMargin = visibleHeight - bottomOffset;
			}

			// Move the target in proportion to the cursor's movement
			lpTarget.topMargin -= (int) (offsetH * ((float) (screenHeight
					- visibleHeight - showHeight + delayHeight)
					/ (visibleHeight - (screenHeight - cursorOffset))));

			ss = "lpTarget.topMargin" + lpTarget.topMargin + " showHeight:"
					+ showHeight + "  mCursorData.y" + cursorData.y
					+ " delay:" + delayHeight;
			// The target's bottom may not go below screenHeight minus visibleHeight plus
			// delayHeight, the cursor's highest point shifted by delay.
			if (lpTarget.topMargin >= (screenHeight - visibleHeight + delayHeight)
					- target.getHeight()) {
				lpTarget.topMargin = (screenHeight - visibleHeight + delayHeight)
						- target.getHeight();
			}
		}

		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventY = (int) event.getY();
		int x = (int) event.getX();
		// Outside a drag the events go straight to the default handling, and particles don't
		// follow the touch.
		if (!dragging) {
			return super.onTouchEvent(event);
		}

		// Particle layouts in mode 2 follow the touch point
		int cc = getChildCount();
		for (int i = 0; i < cc; i++) {
			View v = getChildAt(i);
			if (v != null && v instanceof ParticleLayout2) {
				if (((ParticleLayout2) v).getMode() == 2) {
					((ParticleLayout2) v).emitParticles(x, eventY);
				}
			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The same delta is passed for both views; moveViews applies the ratio to the target.
			deltaY = eventY - lastTouchY;
			lastTouchY = eventY;
			if (this.dragSource != null && targetView != null) {
				moveViews(deltaY, deltaY, (View) dragSource, targetView);
			}
			break;

		case MotionEvent.ACTION_UP:
			// A release hands off to a Scroller; scrollX and scrollY restart at 0 to match the 0,0
			// origin that startScroll uses.
			startReturnScroll((View) dragSource, targetView);
		    scrollY = 0;
		    scrollX = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			startReturnScroll((View) dragSource, targetView);
		    scrollY = 0;
		    scrollX = 0;
			if (dragSource != null) {
				dragSource.setLocked(false);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void startReturnScroll(View cursorView, View targetListView) {
		if (targetListView == null || cursorView == null) {
			return;
		}
		boolean isFling = false;
		// A cursor top at or above the target's bottom means the two have met, so the scroll
		// finishes the unlock; otherwise the fling sends both views away.
		if (cursorView.getTop() <= targetListView.getBottom()) {
			isFling = false;
		} else {
			isFling = true;
		}
		int offset;
		if (isFling) {
			// x runs from the target's top to minus its height, fully above the screen, and y runs
			// from the cursor's top to screenHeight, below it. Example: target top 100 and height
			// 500 give x from 100 by -600 to -500.
			int startX = targetListView.getTop();
			offset = -targetListView.getHeight() - targetListView.getTop();
			int startY = cursorView.getTop();
			int distanceY = screenHeight - cursorView.getTop();
			if (flingScroller != null) {
				flingScroller.startScroll(startX, startY, offset, distanceY);
			}
		} else {
			// ddx is the target's remaining distance to its limit and ddy is the cursor's distance
			// to its highest point; computeScroll feeds their per-frame changes, negated, into
			// moveViews, where the ratio and clamps still apply.
			int ddx = screenHeight - visibleHeight - targetListView.getBottom()
					+ delayHeight;
			int ddy = cursorView.getTop() - (screenHeight - visibleHeight);
			 if (scroller != null) {
			      scroller.startScroll(0, 0, ddx, ddy);
			 }
		}

		// invalidate makes computeScroll run on the next draw.
		invalidate();
	}

	/**
	 * After 200 ms it ends the drag, reports the index to the IndexListener and plays the unlock
	 * sound; setDragListener must have been called first.
	 */
	private void dispatchDragEndDelayed(final View mainMenu, final int index) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				endDrag();
				dragListener.onIndexChanged(
						index);
				SoundPlayer.playUnlock();
			}
		}, 200);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a change to portrait resets the cursors, 100 ms later through message 1.
		if (layerContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenHandler != null) {
				screenHandler.sendEmptyMessageDelayed(1, 100);
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame applies only the change since the last frame, negated.
		if (scroller.computeScrollOffset()) {
			if (this.dragSource != null && targetView != null) {
				moveViews(-(scroller.getCurrY() - scrollY), -(scroller.getCurrX() - scrollX), (View) dragSource, targetView);
			}
			scrollY = scroller.getCurrY();
			scrollX = scroller.getCurrX();

			String ss = "mScroller.getCurrY():" + scroller.getCurrY()
					+ " mScroller.getCurrX()" + scroller.getCurrX();
			// When the finishing scroll ends, the cursor tag picks the index: main gives 0, call 1
			// and sms 2. Any other tag reports nothing, and the drag is not ended here.
			// computeScrollOffset returns false after this, so the block fires once.
			if (scroller.isFinished()) {
				if (((View) dragSource).getTag().equals("main")) {
					dispatchDragEndDelayed(this, 0);
				} else if (((View) dragSource).getTag().equals("call")) {
					dispatchDragEndDelayed(this, 1);
				} else if (((View) dragSource).getTag().equals("sms")) {
					dispatchDragEndDelayed(this, 2);
				}
				
			}
		}

		// Fling frames set absolute positions rather than deltas.
		if (flingScroller.computeScrollOffset()) {
			if (dragSource != null && targetView != null) {
				setMargins((View) dragSource, flingScroller.getCurrY(),
						screenHeight - flingScroller.getCurrY() - bottomOffset);
				setTopMargin(targetView, flingScroller.getCurrX());
			}

			String str = "x:" + flingScroller.getCurrX() + " y:"
					+ flingScroller.getCurrY();
			// Once both channels reach their final values, the views go back to their element
			// positions, the other cursors return on screen and the drag ends; forceFinished stops
			// any further frames.
			if (flingScroller.getCurrY() == flingScroller.getFinalY()
					&& flingScroller.getCurrX() == flingScroller.getFinalX()) {

				String ss = "mLastCursorY:mTargetView.top:" + targetView.getTop();
				setTopMargin(
						(View) dragSource,
						ThemeHelper.parseDpToPx(getContext(),
								((ButtonWidget) dragSource).config.y));
				if (otherView != null) {
					setMargins(
							otherView,
							ThemeHelper.parseDpToPx(getContext(),
									otherView.config.y),
							screenHeight
									- ThemeHelper.parseDpToPx(getContext(),
											otherView.config.y)
									- otherDelay);
				}
				if (anotherView != null) {
					setMargins(
							anotherView,
							ThemeHelper.parseDpToPx(getContext(),
									anotherView.config.y),
							screenHeight
									- ThemeHelper.parseDpToPx(getContext(),
											anotherView.config.y)
									- anotherDelay);
				}
				resolveBackground();
				endDrag();
				flingScroller.forceFinished(true);
			}
		}
	}

	/**
	 * Both helpers assume RelativeLayout params and request a layout of the whole layer.
	 */
	private void setTopMargin(View v, int topMargin) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		layoutParams.topMargin = topMargin;
		requestLayout();
	}

	private void setMargins(View v, int topMargin, int bottomMargin) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		layoutParams.topMargin = topMargin;
		layoutParams.bottomMargin = bottomMargin;
		requestLayout();
	}

	@Override
	public final void onItemChanged(LockStateListener lss, int x, int y) {
		// lss must be a ButtonWidget with an element; its dp fields are converted to pixels here,
		// before moveViews needs them.
		ButtonWidget widget = (ButtonWidget) lss;
		cursorData = widget.element;
		visibleHeight = ThemeHelper.parseDpToPx(getContext(), cursorData.showHeight);

		cursorOffset = ThemeHelper.parseDpToPx(getContext(),
				cursorData.y);
		delayHeight = ThemeHelper.parseDpToPx(getContext(), cursorData.delay);
		bottomOffset = ThemeHelper.parseDpToPx(getContext(),
				cursorData.height);

		ThemeHelper.selectedIndex = 1;

		for (SelectionListener ol : dragCallbacks) {
			ol.onSelect(lss);
		}
		dragging = true;
		this.dragSource = lss;

		// The target whose tag equals the cursor's tag becomes targetView, and its index selects
		// the other cursors; when the cursor has a tag, each target tag must be a non-null String.
		if (targets != null && targets.size() > 0) {
			DragListener target = null;
			for (int i = 0; i < targets.size(); i++) {
				target = targets.get(i);
				String str = (String) target.getTag();
				if (dragSource != null && (((ButtonWidget) dragSource)).getTag() != null) {
					if (str.equals(((ButtonWidget) dragSource).getTag())) {
						targetView = target;
						// With two cursors the other one is the cursor at the opposite index; with
						// three or more, it is the two among the first three at the other indices.
						if (cursors != null && cursors.size() == 2) {
							if (i == 0) {
								otherView = cursors.get(1);
							} else if (i == 1) {
								otherView = cursors.get(0);
							}
						}else if(cursors != null && cursors.size() >= 3){
							if(i == 0){
								otherView = cursors.get(1);
								anotherView = cursors.get(2);
							}else if(i == 1){
								otherView = cursors.get(0);
								anotherView = cursors.get(2);
							}else if(i == 2){
								otherView = cursors.get(0);
								anotherView = cursors.get(1);
							}
						}
					}
				}
			}
		}

		applyBackground(pressedBackground);
		// The target drops by showHeight and plays its animation; a target without an animation is
		// not moved.
		if (targetView != null && ((DragListener) targetView).animation != null) {
			showHeight = ThemeHelper.parseDpToPx(getContext(),
					((DragListener) targetView).config.showHeight);
			setTopMargin(targetView, targetView.getTop() + showHeight);
			((DragListener) targetView)
					.startAnimation(((DragListener) targetView).animation);
		}

		// The other cursors go below the screen, with a top margin of screenHeight and a bottom
		// margin of minus their height.
		if (otherView != null && otherView.animation != null) {
			String ss = "mOtherView:" + otherView.getTag();
			otherDelay = ThemeHelper.parseDpToPx(getContext(),
					otherView.config.height);
			setMargins(otherView, screenHeight, screenHeight - screenHeight
					- otherDelay);
			otherView.startAnimation(otherView.animation);
		}
		if (anotherView != null && anotherView.animation != null) {
			String ss = "mAnotherView:" + anotherView.getTag();
			anotherDelay = ThemeHelper.parseDpToPx(getContext(),
					anotherView.config.height);
			setMargins(anotherView, screenHeight, screenHeight - screenHeight
					- anotherDelay);
			anotherView.startAnimation(anotherView.animation);
		}
	}

	@Override
	public final void endDrag() {
		// When background is set the cursor's normal drawable is restored, so dragSource must
		// still be set when this runs.
		ThemeHelper.selectedIndex = 0;

		dragging = false;
		for (SelectionListener ol : dragCallbacks) {
			ol.onFinish();
		}

		if (background != null) {
			 ((ButtonWidget) dragSource).setImageDrawable(((ButtonWidget) dragSource).normalDrawable);
		}
		dragSource = null;
		// targetView is cleared, but otherView and anotherView are kept.
		targetView = null;
		
		if (listeners != null) {
			for (DragListener l : listeners) {
				l.onDragEnd();
			}
		}
	}

	@Override
	public final void addDragListener(DragListener l) {
		listeners.add(l);
	}

	/**
	 * Context passed to the constructor, used to register the screen receiver and to read the
	 * orientation.
	 */
	private Context layerContext;
}
