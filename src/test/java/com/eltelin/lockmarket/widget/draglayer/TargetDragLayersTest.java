package com.eltelin.lockmarket.widget.draglayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.DragActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Drag a button to a target: the theme's cursor dragged onto its call target reaches the
 * activity with index 1, on each layer of that kind; released away from the targets it goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TargetDragLayersTest extends LayerGestures {

    private List<Integer> dropOnCall(BaseDragLayer layer) throws Exception {
        if (layer.getChildCount() == 0) {
            build(layer, "target");
        }
        show(layer);
        drag(layer, find(layer, ButtonWidget.class, null), target(layer, "call"));
        return indexes;
    }

    private static DragActionView target(BaseDragLayer layer, String action) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof DragActionView
                    && action.equals(((DragActionView) layer.getChildAt(i)).config.action)) {
                return (DragActionView) layer.getChildAt(i);
            }
        }
        return null;
    }


    @Test
    public void allRange() throws Exception {
        assertEquals(List.of(1), dropOnCall(new AllRangeDragLayer(activity)));
    }

    @Test
    public void allRangeCursorReleasedAwayFromTargetsSpringsBackWithoutAnIndex() throws Exception {
        AllRangeDragLayer layer = show(build(new AllRangeDragLayer(activity), "target"));
        ButtonWidget cursor = find(layer, ButtonWidget.class, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        int restLeft = params.leftMargin;
        int restTop = params.topMargin;
        int[] c = centre(layer, cursor);
        touch(layer, MotionEvent.ACTION_DOWN, c[0], c[1]);
        assertEquals("cursor", ButtonWidget.currentCursor);
        touch(layer, MotionEvent.ACTION_MOVE, 180, 100);
        touch(layer, MotionEvent.ACTION_MOVE, 180, 100);
        touch(layer, MotionEvent.ACTION_UP, 180, 100);
        assertTrue(indexes.isEmpty());
        assertEquals(restLeft, params.leftMargin);
        assertEquals(restTop, params.topMargin);
        assertNull(ButtonWidget.currentCursor);
    }

    @Test
    public void bothWay() throws Exception {
        assertEquals(List.of(1), dropOnCall(new BothWayDragLayer(activity)));
    }

    @Test
    public void card() throws Exception {
        // CardScreen: every cursor is also a card, turned by its action. While the call card is
        // dragged the sms target hides and takes no drop; the call target still does.
        CardDragLayer layer = show(build(new CardDragLayer(activity), "card"));
        ButtonWidget card = find(layer, ButtonWidget.class, null);
        layer.addCard(card);
        DragActionView sms = target(layer, "sms");
        int[] a = centre(layer, card);
        int[] b = centre(layer, sms);
        touch(layer, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(layer, MotionEvent.ACTION_MOVE, b[0], b[1]);
        assertEquals(View.INVISIBLE, sms.getVisibility());
        touch(layer, MotionEvent.ACTION_UP, b[0], b[1]);
        assertEquals(List.of(), indexes);
        assertEquals(View.VISIBLE, sms.getVisibility());
        assertEquals(List.of(1), dropOnCall(layer));
    }

    @Test
    public void division() throws Exception {
        assertEquals(List.of(1), dropOnCall(new DivisionDraglayer(activity)));
    }

    @Test
    public void fourSliding() throws Exception {
        assertEquals(List.of(1), dropOnCall(new FourSlidingDragLayer(activity)));
    }

    @Test
    public void ironDoor() throws Exception {
        IronDoorDragLayer layer = build(new IronDoorDragLayer(activity, theme, PKG), "target");
        // IronDoorScene: the doors and the round by tag, the clock as the bottom door.
        for (LockerConfig.BaseElement e : elements("irondoor")) {
            if (e instanceof LockerConfig.ColorElement) {
                layer.hintView = new ClockView2(activity, (LockerConfig.ColorElement) e, theme, PKG);
                layer.bottomDoorParams = (RelativeLayout.LayoutParams) layer.hintView.getLayoutParams();
                layer.topDoorBaseMargin = ThemeHelper.parseDpToPx(activity, e.dpValue);
                layer.addView(layer.hintView, 0);
            } else {
                DragListener door = new DragListener(activity, (LockerConfig.ActionElement) e, theme, PKG);
                layer.addView(door, 0);
                layer.addDragListener(door);
            }
        }
        layer.leftDoor = image(layer, "door_left");
        layer.rightDoor = image(layer, "door_right");
        layer.leftDoorBaseMargin = ThemeHelper.parseDpToPx(activity, layer.rightDoor.config.dpOffset);
        layer.topDoor = image(layer, "door_top");
        layer.targetView = image(layer, "round");
        layer.leftDoorParams = (RelativeLayout.LayoutParams) layer.leftDoor.getLayoutParams();
        layer.rightDoorParams = (RelativeLayout.LayoutParams) layer.rightDoor.getLayoutParams();
        layer.topDoorParams = (RelativeLayout.LayoutParams) layer.topDoor.getLayoutParams();
        assertEquals(List.of(1), dropOnCall(layer));
    }

    @Test
    public void powderBox() throws Exception {
        assertEquals(List.of(1), dropOnCall(new PowderBoxDragLayer(activity)));
    }

    @Test
    public void rangedZipperRunsDownItsTrackOntoUnlock() throws Exception {
        RangedDragLayer layer = show(build(new RangedDragLayer(activity), "zipper"));
        // ZipperLockScreen: the image tagged "zipper" opens with the drag.
        layer.dragView = image(layer, "zipper");
        drag(layer, find(layer, ButtonWidget.class, null), target(layer, "home"));
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void singleMX() throws Exception {
        assertEquals(List.of(1), dropOnCall(new SingleMXDraglayer(activity)));
    }

    @Test
    public void singleTrack() throws Exception {
        assertEquals(List.of(1), dropOnCall(new SingleTrackDragLayer(activity)));
    }

    @Test
    public void sagittarius() throws Exception {
        assertEquals(List.of(1), dropOnCall(new SagittariusDraglayer(activity, theme, PKG)));
    }

    private UpDownDragLayer upDown() throws Exception {
        UpDownDragLayer layer = new UpDownDragLayer(activity);
        layer.setDragListener(listener);
        build(layer, "updown");
        // BothWayLockScreen: cursors and images tagged main, call or sms pair up; the cursors
        // start below the screen until resolveBackground puts them at their y.
        layer.targets.add(image(layer, "main"));
        ButtonWidget cursor = find(layer, ButtonWidget.class, null);
        layer.cursors.add(cursor);
        ((RelativeLayout.LayoutParams) cursor.getLayoutParams()).topMargin = H;
        layer.resolveBackground();
        return show(layer);
    }

    @Test
    public void upDownCursorPushedUpToTheImageUnlocks() throws Exception {
        UpDownDragLayer layer = upDown();
        drag(layer, 180, 584, 180, 320);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void upDownShortPushFallsBackWithoutUnlocking() throws Exception {
        UpDownDragLayer layer = upDown();
        drag(layer, 180, 584, 180, 530);
        assertEquals(List.of(), indexes);
        assertEquals(560, find(layer, ButtonWidget.class, null).getTop());
    }
}
