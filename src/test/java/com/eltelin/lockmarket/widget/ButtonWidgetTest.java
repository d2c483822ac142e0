package com.eltelin.lockmarket.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.AllRangeDragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The drag of the drag-to-target screens: the theme's cursor, dragged on its layer onto a target,
 * makes the target call the activity's IndexListener with its action's index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ButtonWidgetTest {
    private Activity activity;
    private Resources theme;
    private AllRangeDragLayer layer;
    private ButtonWidget cursor;
    private final List<DragActionView> targets = new ArrayList<DragActionView>();
    private final List<Integer> indexes = new ArrayList<Integer>();

    @Before
    public void buildScreen() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        Context context = activity;
        theme = StubTheme.install(context);
        LockerConfig config = ThemeHelper.loadDefinition(theme, context);
        // The lock activity starts the sounds before the screen is built.
        SoundPlayer.init(context, StubTheme.PACKAGE, theme);
        layer = new AllRangeDragLayer(context);
        // As the screens build it: targets first, then the cursor above them.
        for (LockerConfig.BaseElement e : config.getElements()) {
            if (e instanceof LockerConfig.AnimActionElement) {
                DragActionView target = new DragActionView(context, (LockerConfig.AnimActionElement) e, theme, StubTheme.PACKAGE, layer);
                target.setOnDropListener(index -> indexes.add(index));
                layer.addView(target);
                layer.addDragCallback(target);
                targets.add(target);
            }
        }
        for (LockerConfig.BaseElement e : config.getElements()) {
            if (e instanceof LockerConfig.RestrictedAreaElement) {
                cursor = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement) e, theme, StubTheme.PACKAGE);
                layer.addView(cursor);
                cursor.setDragLayer(layer);
            }
        }
        activity.setContentView(layer, new RelativeLayout.LayoutParams(360, 640));
        layer.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 360, 640);
    }

    private void touch(int action, View at) {
        int x = at.getLeft() + at.getWidth() / 2;
        int y = at.getTop() + at.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layer.dispatchTouchEvent(event);
        event.recycle();
    }

    private DragActionView target(String action) {
        for (DragActionView t : targets) {
            if (action.equals(t.config.action)) {
                return t;
            }
        }
        throw new AssertionError(action);
    }

    @Test
    public void cursorDroppedOnTheCallTargetGivesIndexOne() {
        DragActionView call = target("call");
        touch(MotionEvent.ACTION_DOWN, cursor);
        assertEquals("cursor", ButtonWidget.currentCursor);
        touch(MotionEvent.ACTION_MOVE, call);
        touch(MotionEvent.ACTION_MOVE, call);
        touch(MotionEvent.ACTION_UP, call);
        assertEquals(List.of(1), indexes);
    }

    @Test
    public void cursorReleasedAwayFromTargetsSpringsBackWithoutAnIndex() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        int restLeft = params.leftMargin;
        int restTop = params.topMargin;
        touch(MotionEvent.ACTION_DOWN, cursor);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 180, 100, 0);
            layer.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(indexes.isEmpty());
        assertEquals(restLeft, params.leftMargin);
        assertEquals(restTop, params.topMargin);
        assertEquals(null, ButtonWidget.currentCursor);
    }
}
