/*
 * Drags button widgets across a lock screen and drops them onto targets. onItemChanged starts a
 * drag by recording the source, its original margins and the grab offset. onTouchEvent then moves
 * the source with the finger, optionally confining it to a segment set by the button's range and
 * angle. It also tracks which Playable target lies under the source's centre, starting and
 * stopping targets as they are entered and left, and on release drops onto the target and calls
 * endDrag. endDrag notifies callbacks and returns the source to its original margins, while every
 * touch also feeds particle children and the listeners added through addDragListener.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.text.TextUtils;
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
import java.util.Iterator;
import java.util.List;

public class PowderBoxDragLayer extends BaseDragLayer implements ItemChangeListener {
	/**
	 * Scratch array passed to findDropTarget.
	 */
	private final int[] location = new int[2];

	/**
	 * Grab point inside the dragged view, set by onItemChanged. A value of 0 or less is replaced
	 * by half the view's size on the next touch, which centres the view under the finger.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

    /**
     * Used for dp-to-px conversion in onItemChanged; refreshed on attach and cleared on detach.
     */
    private Context context3;

	/**
	 * When false, the dragged view's new margins are written without requesting a layout, which
	 * keeps an attach-mode view shown snapped on its target. It is cleared when an attach target
	 * is entered and set again when that target is left or the gesture is cancelled.
	 */
	private boolean autoLayout =true;
	/**
	 * Config of the ButtonWidget being dragged, refreshed on each dragging event.
	 */
	private LockerConfig.RestrictedAreaElement boxConfig = null;
	/**
	 * Optional views whose image changes to a pressed drawable when a widget tagged call, unlock
	 * or sms starts dragging.
	 */
	public DragListener callButton = null;
	public DragListener unlockButton = null;
	public DragListener smsButton = null;
	/**
	 * Listeners that receive every touch position, plus handler messages 3001 at drag start and
	 * 3003 at drag end.
	 */
	private List<DragListener> touchViews = new ArrayList<DragListener>();


    public PowderBoxDragLayer(Context context) {
        super(context);
        context3 = context;
    }

    public PowderBoxDragLayer(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
        context3 = paramContext;
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, every event is intercepted so the gesture stays with this layer.
		boolean flag = !dragging ? super.onInterceptTouchEvent(ev) : true;
		return flag;
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        this.touchX = x;
        this.touchY = y;
        // Runs on every event, dragging or not: each ParticleLayout2 child in mode 2 emits at the
        // finger.
        int emitters = getChildCount();
        for (int index = 0; index < emitters; index ++) {
            View emitterView = getChildAt(index);
            if ((emitterView != null)
                    && ((emitterView instanceof ParticleLayout2))
                    && (((ParticleLayout2) emitterView).getMode() == 2)) {
                ((ParticleLayout2) emitterView).emitParticles(x, y);
            }
        }

        if (this.touchViews != null) {
            for (DragListener draghelper : this.touchViews) {
                draghelper.onTouchMoved(x, y);
            }
        }

        boolean handled;
        if (!dragging) {
            handled = super.onTouchEvent(event);
        } else {
            if (this.dragSource != null) {
                View dragView = (View) this.dragSource;

                if (this.offsetX <= 0) {
                    this.offsetX = (dragView.getWidth() / 2);
                }

                if (this.offsetY <= 0) {
                    this.offsetY = (dragView.getHeight() / 2);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                if (layoutParams != null) {
                    // Top-left margin that keeps the grab point under the finger.
                    int finalX = x - this.offsetX;
                    int finalY = y - this.offsetY;
                    if (dragView instanceof ButtonWidget) {
                        this.boxConfig = ((ButtonWidget) dragView).element;
                        int offset;
                        // Restrict the movement to a segment of the configured length and angle
                        if ((boxConfig != null) && (!TextUtils.isEmpty(boxConfig.range))
                                && (offset = ThemeHelper.parseDpToPx(getContext(), boxConfig.range)) > 0) {
                            // subY grows upward (originalTop minus finalY), so with screen y
                            // growing downward, positive angles point up as in the math
                            // convention.
                            int subX = finalX - originalLeft;
                            int subY = originalTop - finalY;
                            // These locals shadow the grab-offset fields and hold the segment end
                            // point relative to the original position.
                            int offsetX = (int) (offset * Math.cos(Math.PI
                                    * boxConfig.angle / 180));
                            int offsetY = (int) (offset * Math.sin(Math.PI
                                    * boxConfig.angle / 180));
                            int left = originalLeft;
                            int top = originalTop;
                            // Example: angle 0 and range 100 px give offsetX 100 and offsetY 0.
                            // Dragging 150 px right clamps left to originalLeft + 100, 40 px right
                            // follows the finger with top unchanged (tan 0 is 0), and a leftward
                            // drag keeps left at originalLeft.
                            if (offsetX > 0) {
                                if (subX > offsetX) {
                                    left = originalLeft + offsetX;
                                    top = originalTop - offsetY;
                                } else if (subX >= 0) {
                                    // Inside the segment, top is projected onto the line through
                                    // the original position at the configured angle.
                                    top = (int) (originalTop - (finalX - originalLeft)
                                            * Math.tan(Math.PI * boxConfig.angle / 180));
                                    left = finalX;
                                }
                            } else if (offsetX < 0) {
                                if (subX < offsetX) {
                                    left = originalLeft + offsetX;
                                    top = originalTop - offsetY;
                                } else if (subX <= 0) {
                                    top = (int) (originalTop - (finalX - originalLeft)
                                            * Math.tan(Math.PI * boxConfig.angle / 180));
                                    left = finalX;
                                }
                            } else if (offsetY > 0) {
                                if (subY > offsetY) {
                                    top = originalTop - offsetY;
                                } else if (subY >= 0) {
                                    top = finalY;
                                }
                            } else if (subY < offsetY) {
                                top = originalTop - offsetY;
                            } else if (subY <= 0) {
                                top = finalY;
                            }
                            finalX = left;
                            finalY = top;
                        }
                        layoutParams.leftMargin = finalX;
                        layoutParams.topMargin = finalY;
                        // For button widgets, drop-target hit tests use the view's centre rather
                        // than the finger.
                        this.touchX = layoutParams.leftMargin + dragView.getWidth() / 2;
                        this.touchY = layoutParams.topMargin + dragView.getHeight() / 2;
                    }
                    if (autoLayout) {
                        requestLayout();
                    }
                }

                Playable localDropTarget;
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopDropTarget();
                    autoLayout = true;
                    if (this.dragSource != null) {
                        this.dragSource.setLocked(false);
                    }
                    endDrag();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    localDropTarget = findDropTarget(this.touchX, this.touchY, this.location);
                    if (localDropTarget != null) {
                        localDropTarget.onDrop();
                        this.dragSource.setLocked(true);
                    } else {
                        this.dragSource.setLocked(false);
                    }
                    endDrag();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    View currentView = dragView;
                    localDropTarget = findDropTarget(this.touchX, this.touchY, this.location);
                    // The source has left a target.
                    if ((localDropTarget == null) && (this.dropTarget != null)) {
                        this.dropTarget.stop();
                        this.dragSource.hide();

                        if (boxConfig != null && boxConfig.isAttach) {
                            autoLayout = true;
                        }

                    } else if ((this.dropTarget == null) && (localDropTarget != null)) {
                        localDropTarget.start();
                        this.dragSource.show();
                        if (boxConfig != null && boxConfig.isAttach) {
                            autoLayout = false;
                            if (localDropTarget instanceof DragActionView) {
                                DragActionView targetView = (DragActionView) localDropTarget;
                                int[] dropLoc = new int[2];
                                targetView.getLocationOnScreen(dropLoc);
                                int[] origin = new int[2];
                                getLocationOnScreen(origin);
                                int mDropTargetW = targetView.getWidth();
                                int mDropTargetH = targetView.getHeight();
                                RelativeLayout.LayoutParams currentParams =
                                        (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                                int left = dropLoc[0] - origin[0] + mDropTargetW / 2
                                        - currentView.getWidth() / 2;
                                int top = dropLoc[1] - origin[1] + mDropTargetH / 2
                                        - currentView.getHeight() / 2;
                                currentParams.leftMargin = left;
                                currentParams.topMargin = top;
                                requestLayout();
                            }
                        }
                    } else if ((this.dropTarget != null) && (localDropTarget != null)
                            && (this.dropTarget == localDropTarget)) {
                        if (boxConfig != null && boxConfig.isAttach) {
                            autoLayout = false;
                        }
                    } else if ((this.dropTarget != null) && (localDropTarget != null)) {
                        this.dropTarget.stop();
                        localDropTarget.start();
                        this.dragSource.show();
                        if (boxConfig != null && boxConfig.isAttach) {
                            autoLayout = false;
                        }
                    }
                    // Remembered so the next move can detect enter, leave and switch transitions.
                    this.dropTarget = localDropTarget;
                }
            }
            handled = super.onTouchEvent(event);
        }

		return handled;

	}

	@Override
	public final void onItemChanged(LockStateListener obj, int offsetX, int offsetY) {
		// Begins a drag. obj must be a View with RelativeLayout params and a ButtonWidget, as the
		// casts below require.
		ThemeHelper.selectedIndex = 1;
		for (ItemChangeListener.SelectionListener dragCallback : dragCallbacks) {
			dragCallback.onSelect(obj);
		}
		dragging = true;
		dragSource = obj;
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) ((View) dragSource)
				.getLayoutParams();
		if (localLayoutParams != null) {
			// Start margins that endDrag restores and that the range constraint measures from.
			originalLeft = localLayoutParams.leftMargin;
			originalTop = localLayoutParams.topMargin;
		}
		applyBackground(this.pressedBackground);
		if (this.touchViews != null) {
			Iterator<DragListener> iterator = this.touchViews.iterator();
			while (true) {
				if (!iterator.hasNext())
					break;
				DragListener draghelper = iterator.next();
				draghelper.handler.sendEmptyMessage(3001);
			}
		}
		if (this.dragSource != null && (this.dragSource instanceof ButtonWidget)) {
			ButtonWidget buttonWidget = (ButtonWidget) this.dragSource;
			if (buttonWidget.getTag() != null) {
				// A tag other than call, unlock or sms changes no image.
				if (buttonWidget.getTag().equals("call")) {
					if (this.callButton != null) {
						callButton.setImageDrawable(ThemeHelper.getDrawableByName(this.resources, resourcePackage, "call_press"));
					}
				} else if (buttonWidget.getTag().equals("unlock")) {
					if (this.unlockButton != null) {
						unlockButton.setImageDrawable(ThemeHelper.getDrawableByName(this.resources, resourcePackage, "unlock_press"));
					}
				} else if ((buttonWidget.getTag().equals("sms")) && (this.smsButton != null)) {
					smsButton.setImageDrawable(ThemeHelper.getDrawableByName(this.resources, resourcePackage, "sms_press"));
				}
			}
		}
		// Kept for onTouchEvent, where values of 0 or less are replaced by half the view's size.
		this.offsetX = offsetX;
		this.offsetY = offsetY;
        ButtonWidget button = (ButtonWidget) obj;
        LockerConfig.RestrictedAreaElement buttonConfig = button.element;
        // Publishes the button's configured position, converted to px, plus the grab offset
        // through ThemeHelper's static fields.
        ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(context3, buttonConfig.x) + offsetX;
        ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context3, buttonConfig.y) + offsetY;
    }

	
	@Override
	public final void endDrag() {
		// Clearing dragging stops interception, so later touches reach the base class again.
		ThemeHelper.selectedIndex = 0;
		dragging = false;
		Iterator<ItemChangeListener.SelectionListener> iterator = this.dragCallbacks.iterator();
		while (true) {
			if (!iterator.hasNext()) 
				break;			
			ItemChangeListener.SelectionListener dragCallback = iterator.next();
		    dragCallback.onFinish();
		}
		if (this.dragSource != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) this.dragSource).getLayoutParams();
			if (layoutParams != null) {
				// The source always returns to its start margins, whether or not it was dropped on
				// a target.
				layoutParams.leftMargin = this.originalLeft;
				layoutParams.topMargin = this.originalTop;
			}
			this.requestLayout();
		} 		
		this.dragSource = null;
		if (this.touchViews != null) {
			Iterator<DragListener> touchIterator = this.touchViews.iterator();
			while (true) {
				if (!touchIterator.hasNext()) 
					break;				
				DragListener draghelper = touchIterator.next();
				// Pairs with the 3001 message sent when the drag started.
				draghelper.handler.sendEmptyMessage(3003);
			}			
		}

	}
	
	@Override
	public final void addDragListener(DragListener dragListener) {
		// Unlike the base list, these listeners also get every touch position from onTouchEvent.
		this.touchViews.add(dragListener);
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        context3 = getContext();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        context3 = null;
	}
	

}
