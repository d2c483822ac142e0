/*
 * ViewPager that turns a near-stationary press-and-release into a tap callback. ACTION_DOWN
 * records the press point, and ACTION_UP measures the distance from it. While more than one child
 * is attached, down and move events ask the parent not to intercept, so drags stay with the pager.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    /**
     * May be null; a tap is still consumed when no listener is set.
     */
    OnTapListener listener;
    /**
     * Overwritten on every ACTION_DOWN; ACTION_UP measures its distance from this point.
     */
    PointF downPoint = new PointF();

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();

                int childCount = getChildCount();
                if (childCount > 1)
                    getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_UP:
                float offsetX = ev.getX() - downPoint.x;
                float offsetY = ev.getY() - downPoint.y;

                // Straight-line distance: a movement of 3 by 4 pixels gives exactly 5, which does
                // not count as a tap.
                float offset = PointF.length(offsetX, offsetY);

                // A release close to the press point counts as a tap
                if(offset < 5) {
                    if(listener != null)
                        listener.onTap();

                    // A tap consumes the release; the pager still receives it so it can settle.
                    super.onTouchEvent(ev);
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int count = getChildCount();
                if (count > 1)
                    getParent().requestDisallowInterceptTouchEvent(true);

                break;
        }

        // Down, move, non-tap releases and all other actions reach the normal pager handling here.
        return super.onTouchEvent(ev);
    }

    public final void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by AdapterCycle, which opens a preview for the current page.
     */
    public interface OnTapListener {
        public void onTap();
    }
}
