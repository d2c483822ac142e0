/*
 * Drags a ButtonWidget cursor along a straight track, whose length and angle come from its
 * RestrictedAreaElement, and drops it on a Playable target. onItemChanged starts a drag: it
 * records the cursor's original margins and grab point, notifies the selection callbacks and sends
 * message 3001 to matching DragListeners. onTouchEvent then moves the cursor by editing its
 * RelativeLayout margins, starts or stops whichever target lies under the cursor centre, and on
 * release either drops the cursor there or calls endDrag, which puts it back at the recorded
 * margins and sends 3003. A tap with less than 10 pixels of travel goes to the ClickListener
 * whether or not a drag is active. When attached, the layer also starts frame and view animations
 * that it loads by index from the theme package.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClickListener;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

public class SingleTrackDragLayer extends BaseDragLayer implements ItemChangeListener {

	/** Location buffer filled when looking up the drop target. */
	private final int[] screenLocation = new int[2];

	/** Drag offset from left side of the dragged view in pixels */
	private int offsetX = 0;

	/** Drag offset from upper side of the dragged view in pixels */
	private int offsetY = 0;

	/**
	 * When false, cursor moves still update the margins but request no layout; it is cleared while
	 * the cursor sits on a target whose element has isAttach set, and set again on leaving that
	 * target or on cancel.
	 */
	private boolean layoutEnabled = true;
	/**
	 * Element of the dragged ButtonWidget, refreshed on each touch event while dragging.
	 */
	private RestrictedAreaElement cursorData = null;
	/**
	 * The frame at index i gets theme drawable d_i as its background when attached, and that
	 * drawable must be an AnimationDrawable.
	 */
	public ArrayList<ImageView> frames = new ArrayList<ImageView>();
	/**
	 * The view at index i runs theme animation anim_i when attached.
	 */
	public ArrayList<ImageView> animViews = new ArrayList<ImageView>();
	/**
	 * Each listener receives every touch point through onTouchMoved, message 3001 when a drag
	 * starts (filtered by tag) and 3003 when it ends.
	 */
	private List<DragListener> targetViews = new ArrayList<DragListener>();
	/**
	 * Touch-down point, compared with the release point to detect a tap.
	 */
	private float downX, downY;
	private ClickListener clickListener = null;

	public SingleTrackDragLayer(Context context) {
		super(context);
		this. context = context;
	}

	public SingleTrackDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this. context = context;
	}

	/**
	 * Intercepts all touch events while a drag is in progress.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Recorded here as well because a child may consume ACTION_DOWN, so this layer's
		// onTouchEvent might never see it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		// While dragging, every event is intercepted so the cursor keeps following the finger over
		// child views.
		boolean res = dragging || super.onInterceptTouchEvent(event);
		return res;
	}
	
	/**
	 * Drops on the target under (x, y), or ends the drag when there is none.
	 */
	private void handleDrop(int x, int y) {
		final Playable target = findDropTarget(x, y, screenLocation);
		// On a hit the cursor is locked and keeps its dropped margins, because endDrag is not
		// called to restore them. On a miss it is unlocked and endDrag snaps it back.
		if (target != null) {
			target.onDrop();
			dragSource.setLocked(true);
			ThemeHelper.selectedIndex = 0;
			dragging = false;
		} else {
			dragSource.setLocked(false);

			endDrag();
		}
	}

	/**
	 * Detects clicks, forwards the touch point to particle layouts and drag
	 * listeners, and moves the dragged view along its track.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		
		// The raw touch point is the default; while a ButtonWidget is dragged it is replaced below
		// by the cursor's centre.
		touchX = x;
		touchY = y;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_UP:
			float diffX = Math.abs(x - downX);
			float diffY = Math.abs(y - downY);
			// A release within 10 pixels of the down point on both axes counts as a tap. Example:
			// down at (100,200) and up at (108,195) give differences of 8 and 5. This check runs
			// before the dragging check, so a short drag can also fire the click.
			if (diffX < 10 && diffY < 10) {
				if (clickListener != null) {
					clickListener.onClick();
					clickListener.onClickFinished();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}

		// Particle layouts in mode 2 follow the touch point
		int cc = getChildCount();
		for (int i = 0; i < cc; i++) {
			View v = getChildAt(i);
			if (v != null && v instanceof ParticleLayout2) {
				if (((ParticleLayout2) v).getMode() == 2) {
					((ParticleLayout2) v).emitParticles(x, y);
				}
			}
		}
		
		// Listeners get the point on every action, whether or not a drag is active.
		if (targetViews != null) {
			for (DragListener tv : targetViews) {
				tv.onTouchMoved(x, y);
			}
		}
		
		if (!dragging) {
			return super.onTouchEvent(ev);
		}

		if (dragSource != null) {
			View v = (View) dragSource;
			// A zero or negative grab offset falls back to the view's centre, so 0 on a
			// 120-pixel-wide view becomes 60.
			if (offsetX <= 0) {
				offsetX = v.getWidth() / 2;
			}
			if (offsetY <= 0) {
				offsetY = v.getHeight() / 2;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if (lp != null) {
				// Unconstrained position: the view's top-left corner, placed so that the grab
				// point sits under the finger.
				int left = x - offsetX;
				int top = y - offsetY;
				if (v instanceof ButtonWidget) {
					cursorData = ((ButtonWidget) v).element;

					if (cursorData != null
							&& !TextUtils.isEmpty(cursorData.range)) {
						int length = ThemeHelper.parseDpToPx(getContext(),
								cursorData.range);
						// Keep the view on a track of the given length and
						// angle that starts at its original position
						if (length > 0) {
							// Traced for angle 0 and a 200-pixel range: xdis is 200 and ydis is 0.
							// A finger 250 px right of the start clamps the view to start+200; 80
							// px right moves it to start+80 with its top unchanged, since tan 0 is
							// 0; any point left of the start keeps it at the start. For angle 90,
							// cos rounds xdis to 0 and ydis equals the range, so the ydis branch
							// lets the view rise from its start by up to the range.
							int newLeft = originalLeft;
							int newTop = originalTop;
							int xdis = (int) (length * Math.cos(Math.PI
									* cursorData.angle / 180));
							int ydis = (int) (length * Math.sin(Math.PI
									* cursorData.angle / 180));
							String str = "----------rangeX:=" + xdis
									+ "  rangeY:=" + ydis;
							if (xdis > 0) {
								if (left - newLeft > xdis) {
									newLeft += xdis;
									newTop -= ydis;
								} else if (left - newLeft >= 0) {
									newTop = (int) (newTop - (left - newLeft)
											* Math.tan(Math.PI
													* cursorData.angle
													/ 180));
									newLeft = left;
								}
							} else if (xdis < 0) {
								if (left - newLeft < xdis) {
									newLeft += xdis;
									newTop -= ydis;
								} else if (left - newLeft <= 0) {
									newTop = (int) (newTop - (left - newLeft)
											* Math.tan(Math.PI
													* cursorData.angle
													/ 180));
									newLeft = left;
								}
							} else if (ydis > 0) {
								if (newTop - top > ydis) {
									newTop -= ydis;
								} else if (newTop - top >= 0) {
									newTop = top;
								}
							} else {
								if (newTop - top < ydis) {
									newTop -= ydis;
								} else if (newTop - top <= 0) {
									newTop = top;
								}
							}
							left = newLeft;
							top = newTop;
						}
					}

					lp.leftMargin = left;
					lp.topMargin = top;

					// The drop-target lookup and handleDrop use the cursor's centre, not the
					// finger.
					touchX = lp.leftMargin + v.getWidth() / 2;
					touchY = lp.topMargin + v.getHeight() / 2;
				}
				if (layoutEnabled) {
					requestLayout();
				}
			}

			// Cancel stops the current target and puts the cursor back, as a missed drop would.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				stopDropTarget();
				layoutEnabled = true;
				if (dragSource != null) {
					dragSource.setLocked(false);
				}
				endDrag();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				handleDrop(touchX, touchY);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int eventX = touchX;
				int eventY = touchY;
				final View dropView = (View) dragSource;

				final Playable target = findDropTarget(eventX, eventY,
						screenLocation);

				/** Reached target and is already the target */
				if (target != null && this.dropTarget == target) {
					// Staying on the same target keeps an attaching cursor frozen in place.
					if (cursorData != null && cursorData.isAttach) {
						layoutEnabled = false;
					}
				}

				/** Reached target and is not yet the target */
				else if (this.dropTarget == null && target != null) {
					// Entering a target from empty space starts that target and shows the cursor.
					target.start();
					dragSource.show();
					if (cursorData != null && cursorData.isAttach) {
						layoutEnabled = false;
						// Centres the cursor on the target using the target's screen location
						// less this layer's. Example: a 100×100 target at (200, 600) in the layer
						// and a 60×60 cursor give margins 220 and 620.
						if (target instanceof DragActionView) {
							DragActionView dragActionView = (DragActionView) target;
							int[] position = new int[2];
							dragActionView.getLocationOnScreen(position);
							int[] origin = new int[2];
							getLocationOnScreen(origin);
							int width = dragActionView.getWidth();
							int height = dragActionView.getHeight();
							RelativeLayout.LayoutParams targetLp = (RelativeLayout.LayoutParams) dropView
									.getLayoutParams();
							targetLp.leftMargin = (width / 2 + position[0] - origin[0])
									- dropView.getWidth() / 2;
							targetLp.topMargin = (position[1] - origin[1] + height / 2)
									- dropView.getHeight() / 2;
							requestLayout();
						}
					}
				}

				/** Moved outside the target */
				else if (this.dropTarget != null && target == null) {
					// Leaving every target stops the old one, hides the cursor and lets it follow
					// the finger again.
					this.dropTarget.stop();
					dragSource.hide();
					if (cursorData != null && cursorData.isAttach) {
						layoutEnabled = true;
					}
				}

				/** Moved from one target to another */
				else if (this.dropTarget != null && target != null) {
					this.dropTarget.stop();
					target.start();
					dragSource.show();
					if (cursorData != null && cursorData.isAttach) {
						layoutEnabled = false;
					}
				}
				// Remembered so that the next move can tell entering, staying, switching and
				// leaving apart.
				this.dropTarget = target;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public final void onItemChanged(LockStateListener lss, int x, int y) {
		// Starts a drag, so it must run before onTouchEvent can move anything, since dragging and
		// dragSource are set here; lss must be a ButtonWidget.
		ThemeHelper.selectedIndex = 1;

		for (SelectionListener ol : dragCallbacks) {
			ol.onSelect(lss);
		}
		dragging = true;
		this.dragSource = lss;
		View dragView = (View) dragSource;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
		if (lp != null) {
			// Saved so that endDrag and the track math measure from where the cursor started.
			originalLeft = lp.leftMargin;
			originalTop = lp.topMargin;
		}

		applyBackground(pressedBackground);

		ButtonWidget cv = (ButtonWidget) lss;
		String tag = cv.config.tag;
		// A tagged source sends 3001 only to listeners with the same tag (ignoring case) and to
		// untagged listeners; an untagged source sends it to all of them.
		if (tag != null) {
			if (targetViews != null) {
				for (DragListener tv : targetViews) {
					if(tv.config.tag != null){
						if (tv.config.tag.equalsIgnoreCase(tag)) {
							tv.handler.sendEmptyMessage(3001);
						}
					} else {
						tv.handler.sendEmptyMessage(3001);
					}
				}
			}
		} else {
			if (targetViews != null) {
				for (DragListener tv : targetViews) {
					tv.handler.sendEmptyMessage(3001);
				}
			}
		}

		// The grab point inside the view, used as the drag offset; a 0 on either axis falls back
		// to the centre at the first move.
		offsetX = x;
		offsetY = y;

		RestrictedAreaElement element = ((ButtonWidget) lss).element;
		// Stores the element's dp position in pixels plus the grab point in shared ThemeHelper
		// fields; element must be non-null.
		ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(getContext(),
				element.x)
				+ x;
		ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(getContext(),
				element.y)
				+ y;
	}

	@Override
	public final void endDrag() {
		// Resets the shared state and notifies the callbacks before restoring the cursor's
		// recorded margins; with a null drag source the margin step is skipped.
		ThemeHelper.selectedIndex = 0;

		dragging = false;
		for (SelectionListener ol : dragCallbacks) {
			ol.onFinish();
		}

		if (dragSource != null) {
			View dragView = (View) dragSource;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
			if (lp != null) {
				lp.leftMargin = originalLeft;
				lp.topMargin = originalTop;
			}
			requestLayout();
		}
		dragSource = null;
		if (targetViews != null) {
			for (DragListener tv : targetViews) {
				// Every listener gets 3003, regardless of tag.
				tv.handler.sendEmptyMessage(3003);
			}
		}
	}

	@Override
	public final void addDragListener(DragListener tv) {
		targetViews.add(tv);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshed because onDetachedFromWindow sets it to null.
		context = getContext();
		int i = 0;
		for (ImageView iv : frames) {
			String drawableName = "d_" + i;
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setBackground(ThemeHelper.getDrawableByName(resources,
						resourcePackage, drawableName));
			} else {
				iv.setBackgroundDrawable(ThemeHelper.getDrawableByName(
						resources, resourcePackage, drawableName));
			}
			((AnimationDrawable) iv.getBackground()).start();
			i++;
		}

		i = 0;
		for (ImageView iv : animViews) {
			String animationName = "anim_" + i;
			if (!TextUtils.isEmpty(animationName)) {
				iv.clearAnimation();
				iv.startAnimation(ThemeHelper.loadAnimationFromPackage(
						context, resources, resourcePackage, animationName));
			}
			i++;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared on detach and set again on the next attach.
		context = null;
	}

	public final void setClickListener(ClickListener l) {
		this.clickListener = l;
	}
}
