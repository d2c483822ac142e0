package com.eltelin.lockmarket.widget.draglayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the drag layer tests: the stand-in theme, its elements (assets/layers/NAME.xml) built
 * onto a layer as the screens build them, and a finger moved over the shown layer.
 */
abstract class LayerGestures {
    static final String PKG = StubTheme.PACKAGE;
    static final int W = 360;
    static final int H = 640;
    Activity activity;
    Resources theme;
    /** The indexes that reached the activity's IndexListener. */
    final List<Integer> indexes = new ArrayList<Integer>();
    final IndexListener listener = index -> indexes.add(index);

    @Before
    public void installTheme() throws Exception {
        // Frames come only as time passes (idle), not as fast as the views ask for them.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // A lock screen fills the whole display: no title, no status bar.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setDecorFitsSystemWindows(false);
        controller.start().resume().visible();
        theme = StubTheme.install(activity);
        ThemeHelper.updateScreenMetrics(activity);
        // The lock activity starts the sounds before the screen is built.
        SoundPlayer.init(activity, PKG, theme);
    }

    LockerConfig config(String name) throws Exception {
        try (InputStream in = theme.getAssets().open("layers/" + name + ".xml")) {
            return new LockScreenParser(activity).parse(in);
        }
    }

    List<LockerConfig.BaseElement> elements(String name) throws Exception {
        return config(name).getElements();
    }

    /** A finger held still where it went down, then lifted. */
    void hold(View layer, float x, float y, long ms) {
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        idle(ms);
        touch(layer, MotionEvent.ACTION_UP, x, y);
        idle(1500);
    }

    void tap(View layer, View at) {
        int[] c = centre(layer, at);
        touch(layer, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(layer, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /** Background, images, cursors and targets of the theme onto the layer, in theme order. */
    <T extends BaseDragLayer> T build(T layer, String name) throws Exception {
        for (LockerConfig.BaseElement e : elements(name)) {
            // The screens dispatch on the element's own class, not its supertypes.
            Class<?> kind = e.getClass();
            if (kind == LockerConfig.CountElement.class) {
                layer.loadWallpaper((LockerConfig.CountElement) e, theme, PKG);
            } else if (kind == LockerConfig.AnimActionElement.class) {
                DragActionView target = new DragActionView(activity, (LockerConfig.AnimActionElement) e, theme, PKG, layer);
                layer.addView(target);
                layer.addDragListener(target);
                target.setOnDropListener(listener);
            } else if (kind == LockerConfig.ActionElement.class) {
                DragListener image = new DragListener(activity, (LockerConfig.ActionElement) e, theme, PKG);
                layer.addView(image);
                layer.addDragListener(image);
            } else if (kind == LockerConfig.RestrictedAreaElement.class) {
                ButtonWidget cursor = new ButtonWidget(activity, (LockerConfig.RestrictedAreaElement) e, theme, PKG);
                cursor.setClickable(true);
                layer.addView(cursor);
                cursor.setDragLayer((ItemChangeListener) layer);
                layer.addDragListener(cursor);
            }
        }
        return layer;
    }

    /** Shows the layer full screen and lays it out. */
    <T extends View> T show(T layer) {
        activity.setContentView(layer, new RelativeLayout.LayoutParams(W, H));
        layer.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, W, H);
        idle(100);
        return layer;
    }

    static DragListener image(android.view.ViewGroup layer, String tag) {
        return find(layer, DragListener.class, tag);
    }

    /** The first view of that type (and tag, unless null) under the group. */
    static <T extends View> T find(android.view.ViewGroup group, Class<T> type, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v) && (tag == null || tag.equals(v.getTag()))) {
                return type.cast(v);
            }
            if (v instanceof android.view.ViewGroup) {
                T found = find((android.view.ViewGroup) v, type, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The centre of the view's visible part, in the layer's coordinates. */
    static int[] centre(View layer, View v) {
        android.graphics.Rect seen = new android.graphics.Rect();
        int[] origin = new int[2];
        v.getGlobalVisibleRect(seen);
        layer.getLocationInWindow(origin);
        return new int[] { seen.centerX() - origin[0], seen.centerY() - origin[1] };
    }

    private final android.graphics.Canvas screen = new android.graphics.Canvas(
            android.graphics.Bitmap.createBitmap(W, H, android.graphics.Bitmap.Config.ARGB_8888));

    /** Lets time pass frame by frame (30 a second), each frame drawn as the display would. */
    void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(33, end - SystemClock.uptimeMillis())));
            shadowOf(Looper.getMainLooper()).idle();
            activity.getWindow().getDecorView().draw(screen);
        }
    }

    private long downTime;

    void touch(View layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        layer.dispatchTouchEvent(event);
        event.recycle();
        idle(16);
    }

    /** A finger down at the first point, moved in small steps through the others, lifted at the last. */
    void drag(View layer, float... xy) {
        touch(layer, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int p = 2; p < xy.length; p += 2) {
            for (int s = 1; s <= 8; s++) {
                touch(layer, MotionEvent.ACTION_MOVE, xy[p - 2] + (xy[p] - xy[p - 2]) * s / 8, xy[p - 1] + (xy[p + 1] - xy[p - 1]) * s / 8);
            }
        }
        touch(layer, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle(1500);
    }

    /** Drags the view's centre onto the other view's centre. */
    void drag(View layer, View from, View to) {
        int[] a = centre(layer, from);
        int[] b = centre(layer, to);
        drag(layer, a[0], a[1], b[0], b[1]);
    }
}
