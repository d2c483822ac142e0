package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;

/**
 * Fingerprint layer (locker type 1200): a finger held on the outer circle (anywhere when the
 * theme has none) scans for HOLD_MS; the circles turn, the light sweeps over the door and the
 * progress view fills. A full scan unlocks (index 0); lifting early resets. The views are theme
 * Image elements named circle_out, circle_in, circle1..3, door_bg and light.
 */
public class FingerDraglayer extends BaseDragLayer {
    static final long HOLD_MS = 1500;
    private static final long TICK_MS = 30;

    private DragListener circleOut;
    private DragListener circleIn;
    private DragListener circle1;
    private DragListener circle2;
    private DragListener circle3;
    private DragListener doorBackground;
    private DragListener light;
    private FingerProgress progressView;
    private IndexListener callback;
    private long scanStart = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (scanStart < 0) {
                return;
            }
            int progress = (int) Math.min(100, (SystemClock.uptimeMillis() - scanStart) * 100 / HOLD_MS);
            if (progressView != null) {
                progressView.onProgress(progress);
            }
            if (progress < 100) {
                postDelayed(this, TICK_MS);
            } else {
                stopScan();
                if (callback != null) {
                    callback.onIndexChanged(0);
                }
            }
        }
    };

    public FingerDraglayer(Context context, Resources resources, String packageName) {
        super(context);
    }

    public final void setCircleOut(DragListener v) { circleOut = v; }
    public final void setCircleIn(DragListener v) { circleIn = v; }
    public final void setCircle1(DragListener v) { circle1 = v; }
    public final void setCircle2(DragListener v) { circle2 = v; }
    public final void setCircle3(DragListener v) { circle3 = v; }
    public final void setDoorBackground(DragListener v) { doorBackground = v; }
    public final void setLight(DragListener v) { light = v; }
    public final void setProgressView(FingerProgress v) { progressView = v; }
    public final void setCallback(IndexListener l) { callback = l; }

    private boolean onFingerArea(int x, int y) {
        if (circleOut == null || circleOut.getParent() != this) {
            return true;
        }
        Rect hit = new Rect();
        circleOut.getHitRect(hit);
        return hit.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (onFingerArea((int) event.getX(), (int) event.getY())) {
                startScan();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopScan();
            break;
        default:
            break;
        }
        return true;
    }

    private static void spin(View v, float toDegrees, long duration) {
        if (v == null) {
            return;
        }
        RotateAnimation a = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(duration);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(new LinearInterpolator());
        v.startAnimation(a);
    }

    private void startScan() {
        scanStart = SystemClock.uptimeMillis();
        ThemeHelper.selectedIndex = 1;
        spin(circleOut, 360, 2000);
        spin(circleIn, -360, 1500);
        spin(circle1, 360, 1000);
        spin(circle2, -360, 1200);
        spin(circle3, 360, 1400);
        if (light != null) {
            int sweep = doorBackground != null && doorBackground.getHeight() > 0 ? doorBackground.getHeight() : getHeight() / 3;
            TranslateAnimation a = new TranslateAnimation(0, 0, 0, sweep);
            a.setDuration(HOLD_MS / 2);
            a.setRepeatMode(Animation.REVERSE);
            a.setRepeatCount(Animation.INFINITE);
            light.startAnimation(a);
        }
        if (progressView != null) {
            progressView.onStart();
        }
        removeCallbacks(tick);
        postDelayed(tick, TICK_MS);
    }

    private void stopScan() {
        if (scanStart < 0) {
            return;
        }
        scanStart = -1;
        ThemeHelper.selectedIndex = 0;
        removeCallbacks(tick);
        for (View v : new View[] { circleOut, circleIn, circle1, circle2, circle3, light }) {
            if (v != null) {
                v.clearAnimation();
            }
        }
        if (progressView != null) {
            progressView.onEnd();
        }
    }
}
