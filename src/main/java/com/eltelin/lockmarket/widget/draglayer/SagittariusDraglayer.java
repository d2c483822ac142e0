package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragListener;

/**
 * Bow-and-arrow layer (locker type 104): a cursor is drawn like a bowstring. Released on a target
 * it opens the target's action; released at least its range (dp) away from where it rested it
 * shoots and unlocks through the layer's own listener (index 0); otherwise it springs back.
 */
public class SagittariusDraglayer extends BaseDragLayer implements ItemChangeListener {
    private final int[] hitLocation = new int[2];
    private IndexListener listener;
    private int grabOffsetX;
    private int grabOffsetY;

    public SagittariusDraglayer(Context context, Resources resources, String packageName) {
        super(context);
    }

    public final void setDragListener(IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dragging || super.onInterceptTouchEvent(e);
    }

    @Override
    public final void onItemChanged(LockStateListener item, int grabX, int grabY) {
        ThemeHelper.selectedIndex = 1;
        dragging = true;
        dragSource = item;
        dropTarget = null;
        grabOffsetX = grabX;
        grabOffsetY = grabY;
        for (ItemChangeListener.SelectionListener callback : dragCallbacks) {
            callback.onSelect(item);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) item).getLayoutParams();
        if (params != null) {
            originalLeft = params.leftMargin;
            originalTop = params.topMargin;
        }
        applyBackground(pressedBackground);
        for (DragListener dragListener : dragListeners) {
            dragListener.handler.sendEmptyMessage(3001);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || dragSource == null) {
            return super.onTouchEvent(event);
        }
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        View source = (View) dragSource;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) source.getLayoutParams();
        if (params != null) {
            params.leftMargin = touchX - grabOffsetX;
            params.topMargin = touchY - grabOffsetY;
            requestLayout();
        }
        Playable target = findDropTarget(touchX, touchY, hitLocation);
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (target != dropTarget) {
                if (dropTarget != null) {
                    dropTarget.stop();
                    dragSource.hide();
                }
                if (target != null) {
                    target.start();
                    dragSource.show();
                }
                dropTarget = target;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (target != null) {
                target.onDrop();
                dragSource.setLocked(true);
            } else if (isShot(params)) {
                dragSource.setLocked(true);
                if (listener != null) {
                    listener.onIndexChanged(0);
                }
            } else {
                dragSource.setLocked(false);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dropTarget != null) {
                dropTarget.stop();
            }
            dragSource.setLocked(false);
            endDrag();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The cursor was drawn at least its range away from its resting place.
     */
    private boolean isShot(RelativeLayout.LayoutParams params) {
        if (params == null || !(dragSource instanceof ButtonWidget)) {
            return false;
        }
        LockerConfig.RestrictedAreaElement element = ((ButtonWidget) dragSource).element;
        if (TextUtils.isEmpty(element.range)) {
            return false;
        }
        int range = ThemeHelper.parseDpToPx(getContext(), element.range);
        int dx = params.leftMargin - originalLeft;
        int dy = params.topMargin - originalTop;
        return range > 0 && dx * dx + dy * dy >= range * range;
    }

    @Override
    public final void endDrag() {
        ThemeHelper.selectedIndex = 0;
        for (ItemChangeListener.SelectionListener callback : dragCallbacks) {
            callback.onFinish();
        }
        if (dragSource != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
            if (params != null) {
                params.leftMargin = originalLeft;
                params.topMargin = originalTop;
            }
            requestLayout();
        }
        dragging = false;
        dragSource = null;
        dropTarget = null;
        applyBackground(background);
        for (DragListener dragListener : dragListeners) {
            dragListener.handler.sendEmptyMessage(3003);
        }
    }
}
