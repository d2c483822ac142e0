/*
 * Scroll view that takes over a touch gesture only while the gesture stays mostly vertical. The
 * nested listener checks each scroll step, and once a step moves farther sideways than up or down,
 * it turns interception off until the finger lifts. Horizontal swipes are left to the children.
 */
package com.eltelin.lockmarket.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyVerticalScrollView extends ScrollView {

    private GestureDetector detector;

    private boolean verticalScrollEnabled;

    public MyVerticalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        detector = new GestureDetector(context, new DirectionListener());

        verticalScrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger re-arms vertical scrolling for the next gesture.
            verticalScrollEnabled = true;
        }

        // Intercepts only when ScrollView itself would and the detector reports a vertical step.
        // Because of the short-circuit &&, the detector is not fed when super returns false.
        return super.onInterceptTouchEvent(event) && detector.onTouchEvent(event);
    }

    private final class DirectionListener extends GestureDetector.SimpleOnGestureListener {

        // Once a gesture turns horizontal, vertical scrolling stays off until the finger is lifted.
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (verticalScrollEnabled) {
                // Ties count as vertical, e.g. distanceX 5 and distanceY -5.
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    verticalScrollEnabled = true;
                } else {
                    verticalScrollEnabled = false;
                }
            }
            return verticalScrollEnabled;
        }
    }
}
