/*
 * Lets the user drag a lock item toward a target while four door views slide open in proportion to
 * how close the finger is to that target. onItemChanged starts a drag by saving the item's
 * margins, recording the grab offset and playing a sound. onTouchEvent then moves the item with
 * the finger, opens the doors and snaps attachable items onto a target they enter. On release it
 * either drops onto the target or calls endDrag. endDrag puts the item and doors back at their
 * saved and base margins and notifies callbacks and listeners. The door params must be set before
 * a drag moves.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

public class IronDoorDragLayer extends BaseDragLayer implements ItemChangeListener {

	 public RelativeLayout.LayoutParams leftDoorParams;
	 public RelativeLayout.LayoutParams rightDoorParams;
	 public RelativeLayout.LayoutParams topDoorParams;
	 public RelativeLayout.LayoutParams bottomDoorParams;

	
	/**
	 * Passed to findDropTarget on each lookup.
	 */
	private final int[] location = new int[2];
	/**
	 * Grab point within the dragged item; it falls back to the item's centre when not positive.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * True while the item follows the finger freely; cleared while an attachable item sits on a
	 * target.
	 */
	private boolean hoverEnabled = true;
	private  RestrictedAreaElement dragItem = null;
	
	public DragListener leftDoor = null;
	public DragListener rightDoor = null;
	public DragListener topDoor = null;
	public DragListener targetView = null;
	public ClockView2 hintView = null;

	
	public int leftDoorBaseMargin = 0;
	public int topDoorBaseMargin = 0;
	
	
	private int itemCenterX = 0;
	private int itemCenterY = 0;
	
	private int targetCenterX = 0;
	private int targetCenterY = 0;
	
	/**
	 * maxDistance runs from the item's start centre to the target centre, and currentDistance from
	 * the finger to the target centre; their ratio drives the doors.
	 */
	private double maxDistance = 0;
	private double currentDistance = 0;
	private int soundId = 0;
	public IronDoorDragLayer(final Context context, final Resources mResources, String resourcesPackage) {
        super(context);
        // Looks up a raw resource named "down"; a non-positive id means no sound is loaded or
        // played.
        soundId = ThemeHelper.getRawResourceId(mResources, resourcesPackage, "down");
        if (soundId > 0) {
            SoundPlayer.loadSound(resourcesPackage, soundId);
        }
    }

    public IronDoorDragLayer(Context context, AttributeSet attrs) {
        this(context, null, null);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = dragging || super.onInterceptTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
    	int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if(targetView != null){
        	targetCenterX = targetView.getLeft() + targetView.getWidth() / 2;
        	targetCenterY = targetView.getTop() + targetView.getHeight() / 2;
        	// Recomputed on every event; without a targetView, the target centre and
        	// currentDistance keep their previous values.
        	currentDistance = Math.sqrt((targetCenterX - x)*(targetCenterX - x) + ((targetCenterY - y)*(targetCenterY - y)));
        }
        touchX = x;
        touchY = y;

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child == null)
                continue;
            // Particle layouts in mode 2 emit at the finger on every event, whether or not a drag
            // is running.
            if (child instanceof ParticleLayout2 && ((ParticleLayout2) child).getMode() == 2) {
                ((ParticleLayout2) child).emitParticles(x, y);
            }
        }
        if (!dragging) {
            return super.onTouchEvent(motionEvent);
        }
        if (dragSource == null) {
            return super.onTouchEvent(motionEvent);
        }
        View item = (View) dragSource;

        // For example, a 120x80 item with no grab offsets is held by its centre, at offsets 60 and
        // 40.
        if (offsetX <= 0) {
            offsetX = item.getWidth() / 2;
        }
        if (offsetY <= 0) {
            offsetY = item.getHeight() / 2;
        }
        if(item instanceof ButtonWidget){
        	dragItem = ((ButtonWidget)item).element;
        	// The start centre comes from the element's configured dp position converted to
        	// pixels, not from the current margins.
        	itemCenterX =  ThemeHelper.parseDpToPx(context, dragItem.x) + item.getWidth() / 2;
        	itemCenterY = ThemeHelper.parseDpToPx(context, dragItem.y) + item.getHeight() / 2;
        	maxDistance = Math.sqrt((targetCenterX - itemCenterX)*(targetCenterX - itemCenterX) + ((targetCenterY - itemCenterY)*(targetCenterY - itemCenterY)));
        } 	
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
        if (lp != null) {
            // Keeps the grab point under the finger.
            lp.leftMargin = x - offsetX;
            lp.topMargin = y - offsetY;
        }
        if (hoverEnabled) {
            requestLayout();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            stopDropTarget();
            hoverEnabled = true;
            if (dragSource != null) {
                dragSource.setLocked(false);
            }
            // A cancel always returns the item and doors through endDrag.
            endDrag();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            final Playable dropTarget = findDropTarget(touchX, touchY, location);
            if (dropTarget != null) {
                dropTarget.onDrop();
                // A drop locks the item and clears dragging without calling endDrag, so the item
                // and doors stay where they are.
                dragSource.setLocked(true);
                ThemeHelper.selectedIndex = 0;
                dragging = false;
            } else {
                dragSource.setLocked(false);
                endDrag();
            }
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            x = touchX;
            y = touchY;
            item = (View) dragSource;
			// Clamping keeps the fraction below within 0..1: it is 1 with the finger on the target
			// centre and 0 at or beyond the start distance. If maxDistance is 0 the division gives
			// NaN, which the int casts turn into 0.
			if(maxDistance - currentDistance < 0){
				currentDistance =  maxDistance;
			}
			// the doors open in proportion to how close the item has come to the target
			double temp = (maxDistance - currentDistance) / maxDistance;
				// Full travel is 186/720 of the pixel width, computed in int arithmetic first. On
				// a 1080-wide screen that is 279, so temp 0.5 moves the left door to -139 and the
				// right door 139 past its base.
				leftDoorParams.leftMargin = -(int)(ThemeHelper.getPixelWidth() * 186/720 * (temp));
				rightDoorParams.leftMargin = leftDoorBaseMargin + (int)(ThemeHelper.getPixelWidth() * 186/720 * (temp));
				rightDoorParams.rightMargin = -(int)(ThemeHelper.getPixelWidth() * 186/720 * (temp));
				
				// Vertical travel is 100/1280 of the pixel width; at 1080 wide that is 84, so temp
				// 0.5 gives 42.
				topDoorParams.topMargin = -(int)(ThemeHelper.getPixelWidth() * 100/1280 * (temp));
				bottomDoorParams.topMargin = topDoorBaseMargin + (int)(ThemeHelper.getPixelWidth() * 100/1280 * ((temp)));
			requestLayout();

            Playable target = findDropTarget(x, y, location);
            // Compares the target under the finger with the one from the previous move; the
            // branches cover leaving, entering, staying on and switching targets.
            if (target == null && dropTarget != null) {
                dropTarget.stop();
                dragSource.hide();
                if(dragItem != null && dragItem.isAttach){
					if (!hoverEnabled) {
						hoverEnabled = true;
					}
				}
            } else if (dropTarget == null && target != null) {
                target.start();
                dragSource.show();
                if(dragItem != null && dragItem.isAttach){
					if (hoverEnabled) {
						hoverEnabled = false;
					}
					if(target instanceof DragActionView){
				        DragActionView targetView = (DragActionView)target;
				        final int[] newLocation = new int[2];
				        targetView.getLocationOnScreen(newLocation);
				        final int[] origin = new int[2];
				        getLocationOnScreen(origin);

				        // For example, a 200x200 target at screen position (500, 900), this layer
				        // at (0, 75) and a 100x100 item give margins 550 and 875.
				        int selfWidth = targetView.getWidth();
				        int selfHeight = targetView.getHeight();

				        // snap the dragged item onto the centre of the target
				        RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
		                // Screen coordinates relative to this layer are used as margins.
		                lpParams.leftMargin = (newLocation[0]-origin[0]+selfWidth/2-item.getWidth()/2);
		                lpParams.topMargin = (newLocation[1]-origin[1]+selfHeight/2-item.getHeight()/2);
		                requestLayout();

				    }

				}
            } else if (dropTarget != null && target != null && dropTarget == target) {
                if(dragItem != null && dragItem.isAttach){
					if (hoverEnabled) {
						hoverEnabled = false;
					}
				}
            } else if (dropTarget != null && target != null) {
                dropTarget.stop();
                target.start();
                dragSource.show();
                if(dragItem != null && dragItem.isAttach){
					if (hoverEnabled) {
						hoverEnabled = false;
					}
				}
				
            }
            // Remembered so that the next move can detect a change of target.
            dropTarget = target;
        }
        return super.onTouchEvent(motionEvent);
    }
    @Override
    public final void onItemChanged(final LockStateListener lockItem, final int grabX, final int grabY) {
        ThemeHelper.selectedIndex = 1;

        dragging = true;
        dragSource = lockItem;

        for (SelectionListener selectionListener : dragCallbacks) {
            // Skips callbacks whose tag matches the dragged item's tag, ignoring case; the cast
            // requires the dragged item to be a ButtonWidget.
            if (selectionListener instanceof ButtonWidget
                    && ((ButtonWidget) selectionListener).getTag() != null
                    && ((ButtonWidget) lockItem).getTag() != null
                    && ((ButtonWidget) selectionListener).getTag().toString().equalsIgnoreCase(((ButtonWidget) lockItem).getTag().toString())) {
                continue;
            }
            selectionListener.onSelect(lockItem);
        }

        View item = (View) lockItem;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
        if (lp != null) {
            originalLeft = lp.leftMargin;
            originalTop = lp.topMargin;
        }

        applyBackground(pressedBackground);

        if (dragListeners != null) {
            for (DragListener dragListener : dragListeners) {
                dragListener.handler.sendEmptyMessage(3001);
            }
        }

        // These grab offsets replace the centre fallback in onTouchEvent.
        offsetX = grabX;
        offsetY = grabY;

        final ButtonWidget source = (ButtonWidget) lockItem;
        RestrictedAreaElement element = source.element;
        // Stores the grab point in layer pixels: the grab offset plus the element's position
        // converted from dp.
        ThemeHelper.activeIndex = grabX + ThemeHelper.parseDpToPx(context, element.x);
        ThemeHelper.pendingIndex = grabY + ThemeHelper.parseDpToPx(context, element.y);

        if (soundId > 0) {
            // Stops any previous stream, then plays this sound once rather than looped.
            SoundPlayer.stopLastStream();
            SoundPlayer.playSoundLooped(soundId, false);
        }
    }

    @Override
    public final void endDrag() {
        ThemeHelper.selectedIndex = 0;
        for (SelectionListener selectionListener : dragCallbacks) {
            selectionListener.onFinish();
        }
        // The item and doors are restored only when a drag source exists; the remaining steps run
        // either way.
        if (dragSource != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
            if (lp != null) {
                lp.leftMargin = originalLeft;
                lp.topMargin = originalTop;
            }
            
            leftDoorParams.leftMargin = 0;
			rightDoorParams.leftMargin = leftDoorBaseMargin;
			rightDoorParams.rightMargin = 0;

			topDoorParams.topMargin = 0;
			bottomDoorParams.topMargin = topDoorBaseMargin;

            requestLayout();
        }
        dragging = false;
        applyBackground(background);

        dragSource = null;

        if (dragListeners != null) {
            for (DragListener dragListener : dragListeners) {
                 // 3003 marks the end of the drag for the same handlers that received 3001 at its
                 // start.
                 dragListener.handler.sendEmptyMessage(3003);
            }
        }
    }
}
