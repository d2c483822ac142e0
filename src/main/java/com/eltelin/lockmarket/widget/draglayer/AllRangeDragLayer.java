/*
 * Drag layer in which a picked-up item follows the finger anywhere on the layer. onItemChanged
 * starts a drag, records the item's margins and grab offset, and notifies listeners. onTouchEvent
 * then moves the item by its margins and tracks which drop target lies under the finger, starting
 * and stopping targets as the finger enters and leaves them. On up or cancel it locks or unlocks
 * the item and calls endDrag, which restores the original margins and background. Items whose
 * config sets isAttach snap to a target's centre and stop requesting layouts on each move while
 * over it. Extra listeners get messages 3001 and 3003 at drag start and end.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

public class AllRangeDragLayer extends BaseDragLayer implements ItemChangeListener {
	
    /**
     * Receives the hit point from findDropTarget, in the coordinates of the target's parent.
     */
    private final int[] hitLocation = new int[2];
	
    /**
     * Finger position inside the dragged item, set by onItemChanged; a value of zero or less falls
     * back to half the item's size on the next touch.
     */
    private int grabOffsetX = 0;
    private int grabOffsetY = 0;
    /**
     * When false, moves still update the margins but request no layout, so an attached item stays
     * where it snapped.
     */
    private boolean repositionOnMove = true;
	
	private LockerConfig.RestrictedAreaElement dragConfig = null;
	private List<DragListener> dragListeners2 = new ArrayList<DragListener>();


	public AllRangeDragLayer(Context context) {
		super(context);
		this.context = context;
	}

	public AllRangeDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While dragging, every event is intercepted, so this layer's onTouchEvent sees the whole
		// gesture.
		boolean isInterceptTouchLock = dragging ? true : super.onInterceptTouchEvent(e);
		String logInformation = ("draglayer onInterceptTouch:" + isInterceptTouchLock);
		return isInterceptTouchLock;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		
		// A y beyond the screen's pixel height is pulled to 10 pixels above the bottom, e.g.
		// height 1920 turns a touch at 1950 into 1910.
		if (touchY > ThemeHelper.getPixelHeight()) {
			touchY = ThemeHelper.getPixelHeight() - 10;
		}
		
		this.touchX = touchX;
		this.touchY = touchY;
		int childCount = getChildCount();
		// Every touch, dragging or not, emits particles from each ParticleLayout2 child whose mode
		// is 2.
		for (int i = 0; i < childCount; i++) {
			View childView = this.getChildAt(i);
			if (childView != null && childView instanceof ParticleLayout2
					&& ((ParticleLayout2) childView).getMode() == 2) {
				((ParticleLayout2) childView).emitParticles(touchX, touchY);
			}
		}
		
		if (!dragging) {
			// Without an active drag the event goes to the base layer, which handles the left-edge
			// swipe.
			return super.onTouchEvent(event);
		}
		if (this.dragSource != null) {
			View dragingView = (View) this.dragSource;
			
			// E.g. a 120-by-80 item with both offsets 0 gets 60 and 40, putting the finger at its
			// centre.
			if (grabOffsetX <= 0) {
				grabOffsetX = dragingView.getWidth() / 2;
			}
			if (grabOffsetY <= 0) {
				grabOffsetY = dragingView.getHeight() / 2;
			}
			
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragingView.getLayoutParams();
            if (dragingView instanceof ButtonWidget) {
                dragConfig = ((ButtonWidget) dragingView).element;
			}
			if (layoutParams != null) {
				// The grab point sits under the finger: a touch at (500, 700) with offsets (60,
				// 40) gives margins (440, 660).
				layoutParams.leftMargin = touchX - grabOffsetX;
				layoutParams.topMargin = touchY - grabOffsetY;
				int dropLeft = layoutParams.leftMargin;
				int dropRight = dropLeft + dragingView.getWidth();
				int dropTop = layoutParams.topMargin;
				int dropBottom = dropTop + dragingView.getHeight();
			}
			if (repositionOnMove) {
				this.requestLayout();
			}
			
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Cancel stops the current target, restores normal following and unlocks the item,
				// and endDrag then puts it back in its original place.
				stopDropTarget();
				repositionOnMove = true;
				if (this.dragSource != null) {
					this.dragSource.setLocked(false);
				}
				endDrag();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release the item is locked only over a target, whose onDrop runs first; in
				// both cases endDrag then restores the original margins.
				Playable target = findDropTarget(this.touchX, this.touchY, hitLocation);
				if (target != null) {
					LockStateListener stateListenerTemp1 = dragSource;
					LockStateListener stateListenerTemp2 = dragSource;
					target.onDrop();
					dragSource.setLocked(true);
				} else {
					dragSource.setLocked(false);
				}
				endDrag();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x = this.touchX;
				int y = this.touchY;
				View v = (View) this.dragSource;

                Playable target = findDropTarget(x, y, hitLocation);
				// Four transitions are handled: leaving a target, entering one from none, staying
				// over the same one, and moving straight from one target to another.
				if (target == null && this.dropTarget != null) {
					Playable dropTemp1 = this.dropTarget;
					LockStateListener stateListenerTemp1 = dragSource;
					dropTemp1.stop();
					dragSource.hide();
					if (dragConfig != null
							&& dragConfig.isAttach) {
						// After leaving a target, an attached item follows the finger again.
						repositionOnMove = true;
					}
                } else if (this.dropTarget == null && target != null) {
					LockStateListener stateListenerTemp1 = dragSource;
					target.start();
					dragSource.show();
					if (dragConfig != null
							&& dragConfig.isAttach) {
						repositionOnMove = false;
						// Center the dragged view on the target it entered.
						if (target instanceof DragActionView) {
							DragActionView dragActionView = (DragActionView) target;
							int[] dropCoordinates = new int[2];
							dragActionView.getLocationOnScreen(dropCoordinates);
							int[] origin = new int[2];
							getLocationOnScreen(origin);
							int dropWidth = dragActionView.getWidth();
							int dropHeight = dragActionView.getHeight();
	                        RelativeLayout.LayoutParams snapParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
							// Centres the item on the target, e.g. target at screen x 300 and 200
							// wide, item 100 wide: 300 + 100 - 50 = 350, less the layer's own
							// screen position.
							snapParams.leftMargin = dropCoordinates[0] - origin[0] + dropWidth / 2 - v.getWidth() / 2;
							snapParams.topMargin = dropCoordinates[1] - origin[1] + dropHeight / 2 - v.getHeight() / 2;
							this.requestLayout();
						}
					}
                } else if (this.dropTarget != null && target != null
						&& this.dropTarget == target) {
					LockStateListener stateListenerTemp1 = dragSource;
					if (dragConfig != null
							&& dragConfig.isAttach) {
						repositionOnMove = false;
					}
				} else if (this.dropTarget != null && target != null) {
					Playable dropTemp1 = this.dropTarget;
					LockStateListener stateListenerTemp3 = dragSource;
					dropTemp1.stop();
					
					LockStateListener stateListenerTemp2 = dragSource;
					target.start();
					dragSource.show();
					if (dragConfig != null
							&& dragConfig.isAttach) {
						repositionOnMove = false;
					}
				}
				// Remembered so the next move can tell which transition happened.
				this.dropTarget = target;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public final void onItemChanged(LockStateListener button, int moveOriginalX, int moveOriginalY) {
		// Set to 1 for the duration of the drag; endDrag sets it back to 0.
		ThemeHelper.selectedIndex = 1;
		dragging = true;
        dragSource = button;

        for (SelectionListener listener : dragCallbacks) {
			listener.onSelect(button);
		}

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) button).getLayoutParams();
		if (layoutParams != null) {
			// Saved so endDrag can put the item back where it started.
			originalLeft = layoutParams.leftMargin;
			originalTop = layoutParams.topMargin;
		}
        applyBackground(pressedBackground);
		
		if (dragListeners2 != null) {
			for (DragListener dragListener : dragListeners2) {
				dragListener.handler.sendEmptyMessage(3001);
			}
		}
		
	    // These replace any earlier offsets; a caller passing 0 gets the half-size fallback in
	    // onTouchEvent.
	    grabOffsetX = moveOriginalX;
	    grabOffsetY = moveOriginalY;

        // The cast requires every dragged item to be a ButtonWidget. activeIndex and pendingIndex
        // become the configured x and y in pixels plus the grab offset.
        LockerConfig.RestrictedAreaElement layoutProperties = ((ButtonWidget) button).element;
        ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(context, layoutProperties.x) + moveOriginalX;
        ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context, layoutProperties.y) + moveOriginalY;
	}
	
	@Override
	public final void endDrag() {
		ThemeHelper.selectedIndex = 0;

        // Listeners hear onFinish before the margins are restored; dragSource is cleared only
        // after the normal background is back.
        for (SelectionListener listener : dragCallbacks) {
			listener.onFinish();
		}
		if (dragSource != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
			if (layoutParams != null) {
				layoutParams.leftMargin = originalLeft;
				layoutParams.topMargin = originalTop;
			}
			this.requestLayout();
		}
        dragging = false;
        applyBackground(background);
        dragSource = null;
		if (dragListeners2 != null) {
			for (DragListener dragListener : dragListeners2) {
				dragListener.handler.sendEmptyMessage(3003);
			}
		}
	}

	@Override
	public final void addDragListener(DragListener dragListener) {
		dragListeners2.add(dragListener);
	}
}
