/*
 * Drag layer that lets a button widget be dragged toward action views. onItemChanged starts a drag
 * and saves the button's original margins. onTouchEvent moves the button under the finger, clamped
 * to an optional radius, and tracks which drop target the button's center is over. Targets are
 * started and stopped as the center enters and leaves them, and a release over one calls onDrop
 * and locks the source. endDrag restores the margins and resets state; action views named dismiss*
 * are shown during a drag and those named start* are shown outside it.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.RotatingView;

import java.util.ArrayList;
import java.util.List;

public class FourSlidingDragLayer extends BaseDragLayer implements ItemChangeListener {

	/**
	 * Static, so shared by every instance, and each constructor resets it to true. While false,
	 * onInterceptTouchEvent takes every event from the children.
	 */
	public static boolean enableDrag = true;

	public FourSlidingDragLayer(Context context) {
		super(context);
		this.context = context;
		enableDrag = true;
	}

	public FourSlidingDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		enableDrag = true;
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, events are always intercepted, so the drag keeps receiving moves even
		// over child views.
		boolean intercept = enableDrag ? (dragging || super.onInterceptTouchEvent(ev)):true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			break;
		case MotionEvent.ACTION_UP:
			if(intercept){				
				// An up with no move since the last handled move or up is treated as a tap: the
				// drag begun by onItemChanged ends and the button returns to its saved margins.
				if(!moved){
					endDrag();

				}
			}
			break;
		default:
			break;
		}
		
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int touchX = (int)ev.getX();
		int touchY = (int)ev.getY();
		this.touchX = touchX;
		this.touchY = touchY;
		{
			// On every event, dragging or not, mode-2 ParticleLayout2 children pull their
			// particles toward the touch point.
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = getChildAt(i);
				if(v != null && v instanceof ParticleLayout2){
					if(((ParticleLayout2) v).getMode() == 2){
						((ParticleLayout2) v).attractParticles(touchX, touchY);
					}
				}
			}
		}
		
		boolean ret = false;
		if(!dragging){
			ret=super.onTouchEvent(ev);
		}else{
			if(dragSource!=null){
				View v = (View)dragSource;
				// w and h are the grab offsets saved in onItemChanged. A zero offset falls back to
				// half the view size, which centers the view under the finger.
				if(w <= 0){
					w = v.getWidth()/2;
				}
				if(h <= 0){
					h = v.getHeight()/2;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				if(lp!=null){
					// left and top place the view so that the grabbed point stays under the
					// finger.
					int left = touchX-w;
					int top = touchY-h;

					if(v instanceof ButtonWidget){
						element = ((ButtonWidget) v).element;
						if(element != null && !TextUtils.isEmpty(element.range)){
							int radius = ThemeHelper.parseDpToPx(getContext(), element.range);
							/* 限制在拖动半径内 */
							if(radius > 0){
								// Clamp example: radius 100, original (0,0), raw position
								// (120,160). The squared length 40000 exceeds 10000 and the length
								// is 200, so the position becomes (60,80), on the circle in the
								// same direction. lenSqrt holds the squared length, not its root.
								int dx = left - originalLeft;
								int dy = top - originalTop;
								int lenSqrt = dx*dx+dy*dy;
								if(lenSqrt > radius*radius){
									float len = (float) Math.sqrt(lenSqrt);
									left = (int) (radius*dx/len)+originalLeft;
									top = (int) (radius*dy/len)+originalTop;
								}
							}
						}
						// 拖动取按钮时,其它部分页需要跟着动
						for (DragListener dragListener : dragListeners3) {
							// Listeners get the clamped grab point (left+w, top+h) and the element
							// tag, so linked parts can follow the button.
							if (element.tag != null) {
								dragListener.onDragMove(left+w, top+h, element.tag);
							}
						}
					}
					
					lp.leftMargin = left;
					lp.topMargin = top;
					// From here on touchX and touchY hold the view's center, not the finger, so
					// drop-target lookups test where the button is drawn.
					this.touchX = lp.leftMargin+v.getWidth()/2;
					this.touchY = lp.topMargin+v.getHeight()/2;
				}
				
				// Margins are written above on every event, but while needRequestLayout is false
				// no layout is requested, so an attached button keeps its last laid-out, snapped
				// position.
				if(needRequestLayout){
					requestLayout();
				}
				
				// Cancel stops any active target, unlocks the source, resets needRequestLayout for
				// the next drag and returns the button via endDrag.
				if(ev.getAction()==MotionEvent.ACTION_CANCEL){
					stopDropTarget();
					needRequestLayout = true;
					if(dragSource != null){
						dragSource.setLocked(false);
					}
					endDrag();
				}else if(ev.getAction()==MotionEvent.ACTION_UP){
					// On release, a target under the view center gets onDrop and the source is
					// locked; otherwise the source is unlocked. In both cases endDrag then puts
					// the button back at its original margins.
					moved = false;
					int x = this.touchX;
					int y = this.touchY;
					ev.getEventTime();
					/* 查找激化区 */
					Playable dropTarget = findDropTarget(x, y, xy);
					if(dropTarget != null){
						dropTarget.onDrop();
						dragSource.setLocked(true);	
					} else {
						/* 未找到激化区 */
						dragSource.setLocked(false);
					}
					endDrag();		
				}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
					// On a move, the target under the center is compared with the previous one
					// (this.dropTarget), which gives four cases: leave, enter, stay or switch.
					moved = false;
					int x = this.touchX;
					int y = this.touchY;
					/* 查找激化区 */
					Playable dropTarget = findDropTarget(x, y, xy);
					if(dropTarget == null && this.dropTarget != null){
						// Leaving a target gives dismiss views their original bitmaps back, stops
						// the target, hides the source and lets an attached element follow the
						// finger again.
						for (int i = 0; i < actionViews.size(); i++) {
							RotatingView view = actionViews.get(i);
							if(view.shapeName != null && view.shapeName.startsWith("dismiss")){
								view.useOriginalBitmap();
							}
						}
						/* 激化区从有到无 */
						this.dropTarget.stop();
						dragSource.hide();
						if(element != null && element.isAttach){
							needRequestLayout = true;
						}
					}
					else if(this.dropTarget == null && dropTarget != null){
						/* 激化区从无到有 */
						dropTarget.start();
						dragSource.show();
						if(element != null && element.isAttach){
							// Entering a target snaps an attached element to the target's center.
							// Example: target left 100, width 80 and view width 40 give leftMargin
							// 100+40-20 = 120.
							needRequestLayout = false;
							
							if(dropTarget instanceof DragActionView){
								DragActionView dragActionView = (DragActionView) dropTarget;
								// This local xy hides the field xy that is passed to
								// findDropTarget.
								int[] xy = new int[2];
								xy[0] = dragActionView.getLeft();
								xy[1] = dragActionView.getTop();
								
								int dragWidth = dragActionView.getWidth();
								int dragHeight = dragActionView.getHeight();
								int viewWidth = v.getWidth();
								int viewHeight = v.getHeight();
								
								RelativeLayout.LayoutParams targetLp = (RelativeLayout.LayoutParams) v.getLayoutParams();
								targetLp.leftMargin = xy[0]+dragWidth/2-viewWidth/2;
								targetLp.topMargin = xy[1]+dragHeight/2-viewHeight/2;
								requestLayout();
								
								// Action views whose shape name contains the target's tag switch
								// to their scaled bitmap; the leave branch restores only views
								// named dismiss*.
								final String faceTag = ((DragActionView) dropTarget).config.tag;
								if(faceTag != null){
									for (int i = 0; i < actionViews.size(); i++) {
										RotatingView view = actionViews.get(i);
										if(view.shapeName != null && view.shapeName.contains(faceTag)){
											view.useScaledBitmap();
										}
									}
								}
							}
						}
					}
					else if(this.dropTarget != null && dropTarget != null && this.dropTarget == dropTarget){
						/* 处于同一激化区不动 */
						if(element != null && element.isAttach){
							needRequestLayout = false;
						}
					}
					else if(this.dropTarget != null && dropTarget != null){
						/* 由一个激化区移至另一个 */
						this.dropTarget.stop();
						dropTarget.start();
						dragSource.show();
						if(element != null && element.isAttach){
							needRequestLayout = false;
						}
					}
					// Stored so that the next move can tell which transition happened.
					this.dropTarget = dropTarget;
				}
		
			}
			ret = super.onTouchEvent(ev);
		}
		return ret;
	}

	/**
	 * One array, reused by every findDropTarget call.
	 */
	final private int[] xy = new int[2];
	/**
	 * Grab offsets inside the dragged view, set in onItemChanged; zero means use half the view
	 * size.
	 */
	private int w = 0;
	private int h = 0;
	/**
	 * When true, each drag event requests a layout; when false, an attached button stays where it
	 * was snapped.
	 */
	private boolean needRequestLayout = true;
	/**
	 * Restriction data of the dragged button, read for its range, tag and isAttach.
	 */
	private RestrictedAreaElement element = null;
	/**
	 * Set by intercepted moves and cleared by handled moves and ups, so an up with no move in
	 * between ends the drag as a tap.
	 */
	private boolean moved = false;

	@Override
	final public void onItemChanged(LockStateListener i, int offsetW, int offsetH) {
		// Starts a drag. The static ThemeHelper.selectedIndex is 1 during a drag and 0 after
		// endDrag.
		ThemeHelper.selectedIndex = 1;
		dragging = true;
		dragSource = i;
		for (SelectionListener callback : dragCallbacks) {
			callback.onSelect(i);
		}
		View v = (View)i;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		if(lp != null){
			// The saved margins are the restore point for endDrag and also the center of the range
			// clamp.
			originalLeft = lp.leftMargin;
			originalTop = lp.topMargin;
		}
		applyBackground(pressedBackground);
		if (dragListeners3 != null) {
			for (DragListener dragListener : dragListeners3) {
				dragListener.onDragStart();
			}
		}
		w = offsetW;// touch偏移量
		h = offsetH;
		// The cast requires the source to be a ButtonWidget with a non-null element. Its x and y
		// are converted to pixels, shifted by the grab offset and stored in ThemeHelper's static
		// activeIndex and pendingIndex.
		RestrictedAreaElement info = ((ButtonWidget) i).element;
		ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(context, info.x)+offsetW;
		ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context, info.y)+offsetH;
		// Swaps the visible action views for the drag, showing dismiss* and hiding start*; endDrag
		// reverses this.
		for (int j = 0; j < actionViews.size(); j++) {
			RotatingView view = actionViews.get(j);
			if(view.shapeName != null && view.shapeName.startsWith("dismiss")){
				view.setVisibility(View.VISIBLE);
			}
		}
		for (int j = 0; j < actionViews.size(); j++) {
			RotatingView view = actionViews.get(j);
			if(view.shapeName != null && view.shapeName.startsWith("start")){
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	final public void endDrag() {
		ThemeHelper.selectedIndex = 0;
		for (SelectionListener callback : dragCallbacks) {
			callback.onFinish();
		}
		// dragSource is null when no drag is active, for example on a second endDrag call, and
		// then the margins are left alone.
		if(dragSource!=null){
			View v = (View) dragSource;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if(lp!=null){
				lp.leftMargin = originalLeft;
				lp.topMargin = originalTop;
			}
			requestLayout();
		}
		dragging = false;
		dragSource = null;
		applyBackground(background);
		if (dragListeners3 != null) {
			for (DragListener dragListener : dragListeners3) {
				dragListener.onDragEnd();
			}
		}
		
	
		for (int j = 0; j < actionViews.size(); j++) {
			RotatingView view = actionViews.get(j);
			if(view.shapeName != null && view.shapeName.startsWith("dismiss")){
				view.setVisibility(View.GONE);
			}
		}
		for (int j = 0; j < actionViews.size(); j++) {
			RotatingView view = actionViews.get(j);
			if(view.shapeName != null && view.shapeName.startsWith("start")){
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Listeners told of drag start, each move and drag end.
	 */
	private List<DragListener> dragListeners3 = new ArrayList<DragListener>();
	@Override
	public final void addDragListener(DragListener dragListener) {
		dragListeners3.add(dragListener);
	}

	/**
	 * Views registered through addActionView; a shape name beginning with dismiss or start decides
	 * when each view is visible.
	 */
	private List<RotatingView> actionViews = new ArrayList<RotatingView>();
	public final void addActionView(RotatingView view) {
		this.actionViews.add(view);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// When the layer leaves the window, each action view stops rotating and has its bitmaps
		// recycled.
		for (int j = 0; j < actionViews.size(); j++) {
			final RotatingView view = actionViews.get(j);
			view.stopRotation();
			view.recycleBitmaps();
		}
	}

}
