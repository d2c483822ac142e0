package com.eltelin.lockmarket.widget.draglayer;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.eltelin.unlock.babaqunaer.independent.R;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Slide or swipe: a finger drawn across the layer (or a figure, key row, button or camera on it),
 * as its screen builds it from the stand-in theme, reaches the activity with the layer's index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SystemWallpaper.class)
public class SwipeDragLayersTest extends LayerGestures {

    private SlideFullScreenDragLayer slideFullScreenLayer() throws Exception {
        SlideFullScreenDragLayer layer = build(new SlideFullScreenDragLayer(activity), "slide");
        // AllRangeScreen2: the pinwheels by tag.
        layer.leftImage = image(layer, "big_pinwheel");
        layer.rightImage = image(layer, "small_pinwheel");
        layer.setCallback(listener);
        return layer;
    }

    @Test
    public void slideFullScreenSlideUnlocks() throws Exception {
        SlideFullScreenDragLayer layer = slideFullScreenLayer();
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void slideFullScreenShortSlideDoesNotUnlock() throws Exception {
        SlideFullScreenDragLayer layer = slideFullScreenLayer();
        drag(show(layer), 40, 300, 150, 300);
        assertEquals(List.of(), indexes);
    }



    @Test
    public void s5c() throws Exception {
        assertEquals(List.of(0), s5c(40, 300, 320, 300));
    }

    @Test
    public void s5cCameraDraggedAwayOpensTheCamera() throws Exception {
        assertEquals(List.of(4), s5c(324, 504, 100, 504));
    }

    @Test
    public void s5cCameraDraggedAwayThenCancelledDoesNotOpenTheCamera() throws Exception {
        SildeFullScreenS5CDragLayer layer = s5cLayer();
        show(layer);
        touch(layer, MotionEvent.ACTION_DOWN, 324, 504);
        touch(layer, MotionEvent.ACTION_MOVE, 100, 504);
        touch(layer, MotionEvent.ACTION_CANCEL, 100, 504);
        idle(1500);
        assertEquals(List.of(), indexes);
    }

    private List<Integer> s5c(float... finger) throws Exception {
        SildeFullScreenS5CDragLayer layer = s5cLayer();
        drag(show(layer), finger);
        return indexes;
    }

    private SildeFullScreenS5CDragLayer s5cLayer() throws Exception {
        SildeFullScreenS5CDragLayer layer = build(new SildeFullScreenS5CDragLayer(activity, theme, PKG), "s5c");
        // S5BothWayScreen: roles by tag.
        layer.setHintView(image(layer, "tip"));
        layer.setCameraView(image(layer, "camera"));
        layer.setScaleView(image(layer, "focus_bg"));
        layer.setFadeView(image(layer, "focus_box"));
        layer.setZoomView(image(layer, "focus_circle"));
        layer.setListener(listener);
        return layer;
    }

    @Test
    public void ry3c() throws Exception {
        assertEquals(List.of(0), ry3c(40, 300, 320, 300));
    }

    @Test
    public void ry3cCameraItemDraggedUpOpensTheCamera() throws Exception {
        assertEquals(List.of(4), ry3c(180, 504, 180, 200));
    }

    private List<Integer> ry3c(float... finger) throws Exception {
        SildeFullScreenRY3CDragLayer layer = build(new SildeFullScreenRY3CDragLayer(activity, theme, PKG), "ry3c");
        // BothWayScreen3: the "tip" images take turns, the "camera" one is dragged.
        for (int i = 0; i < layer.getChildCount(); i++) {
            if ("tip".equals(layer.getChildAt(i).getTag())) {
                layer.addItem((DragListener) layer.getChildAt(i));
            }
        }
        layer.setDragItem(image(layer, "camera"));
        layer.setListener(listener);
        drag(show(layer), finger);
        return indexes;
    }

    private List<Integer> ios7(float... finger) throws Exception {
        IOS7Draglayer layer = build(new IOS7Draglayer(activity, theme, PKG), "wallpaper");
        layer.setDragListener(listener);
        drag(show(layer), finger);
        return indexes;
    }

    @Test
    public void ios7SwipeRightUnlocks() throws Exception {
        assertEquals(List.of(0), ios7(40, 300, 320, 300));
    }

    @Test
    public void ios7CornerPulledUpOpensTheCamera() throws Exception {
        assertEquals(List.of(4), ios7(330, 600, 330, 100));
    }

    @Test
    public void ios7SwipedRightThenCancelledDoesNotUnlock() throws Exception {
        IOS7Draglayer layer = build(new IOS7Draglayer(activity, theme, PKG), "wallpaper");
        layer.setDragListener(listener);
        show(layer);
        touch(layer, MotionEvent.ACTION_DOWN, 40, 300);
        touch(layer, MotionEvent.ACTION_MOVE, 320, 300);
        touch(layer, MotionEvent.ACTION_CANCEL, 320, 300);
        idle(1500);
        assertEquals(List.of(), indexes);
    }

    private List<Integer> sharp(int dy, int column) throws Exception {
        SharpDragLayer layer = build(new SharpDragLayer(activity, theme, PKG), "wallpaper");
        layer.setDragListener(listener);
        show(layer);
        int[] button = centre(layer, layer.findViewById(R.id.bt_unlock));
        int x = column == 0 ? button[0] : centre(layer, layer.findViewById(column))[0];
        drag(layer, button[0], button[1], x, button[1] + dy);
        return indexes;
    }

    @Test
    public void sharpButtonPulledDownUnlocks() throws Exception {
        assertEquals(List.of(0), sharp(H, 0));
    }

    @Test
    public void sharpButtonPushedUpOverThePhoneCalls() throws Exception {
        assertEquals(List.of(1), sharp(-H, R.id.unlock_phone));
    }

    @Test
    public void sharpButtonPulledDownThenCancelledDoesNotUnlock() throws Exception {
        SharpDragLayer layer = build(new SharpDragLayer(activity, theme, PKG), "wallpaper");
        layer.setDragListener(listener);
        show(layer);
        int[] button = centre(layer, layer.findViewById(R.id.bt_unlock));
        touch(layer, MotionEvent.ACTION_DOWN, button[0], button[1]);
        touch(layer, MotionEvent.ACTION_MOVE, button[0], H);
        touch(layer, MotionEvent.ACTION_CANCEL, button[0], H);
        idle(1500);
        assertEquals(List.of(), indexes);
    }

    private KeyDragLayer keyLayer() throws Exception {
        KeyDragLayer layer = new KeyDragLayer(activity, theme, PKG);
        layer.setCallback(listener);
        build(layer, "key");
        // KeyScene: the images tagged "key", then their animations and sounds.
        for (int i = 0; i < layer.getChildCount(); i++) {
            if ("key".equals(layer.getChildAt(i).getTag())) {
                layer.keyViews.add((DragListener) layer.getChildAt(i));
            }
        }
        layer.loadAnimations();
        layer.resolveBackground();
        return layer;
    }

    @Test
    public void keysSlidAcrossUnlock() throws Exception {
        KeyDragLayer layer = keyLayer();
        drag(show(layer), 20, 320, 340, 320);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void keysOfACancelledGestureDoNotCountTowardsTheNext() throws Exception {
        KeyDragLayer layer = keyLayer();
        // KeyScene: a key's lockerNumber 5 asks for five key entries in one gesture.
        layer.keyLimit = 5;
        show(layer);
        // Three keys, then the system takes the gesture away.
        touch(layer, MotionEvent.ACTION_DOWN, 84, 320);
        touch(layer, MotionEvent.ACTION_MOVE, 144, 320);
        touch(layer, MotionEvent.ACTION_MOVE, 204, 320);
        touch(layer, MotionEvent.ACTION_CANCEL, 204, 320);
        // Two keys are not five.
        drag(layer, 84, 320, 144, 320);
        assertEquals(List.of(), indexes);
    }

    @Test
    public void loveManDraggedToTheWomanUnlocks() throws Exception {
        LoveDragLayer layer = new LoveDragLayer(activity, theme, PKG);
        layer.setListener(listener);
        build(layer, "love");
        // ManWomanScene: roles by tag, offsets from their dp_offset.
        layer.leftPerson = image(layer, "man_above");
        layer.manBody = image(layer, "man_below");
        layer.manHead = image(layer, "man_eye");
        layer.womanFigure = image(layer, "women_below");
        layer.rightPerson = image(layer, "women_above");
        layer.glow1 = image(layer, "love_1");
        layer.glow2 = image(layer, "love_2");
        layer.glow3 = image(layer, "love_3");
        layer.glow4 = image(layer, "love_4");
        layer.glow5 = image(layer, "love_5");
        layer.hintLeft = image(layer, "women_face_red");
        layer.hintRight = image(layer, "man_face_red");
        layer.leftHeart = image(layer, "man_loves");
        layer.rightHeart = image(layer, "women_loves");
        layer.leftPersonOffset = x(layer.leftPerson);
        layer.manBodyOffset = x(layer.manBody);
        layer.heartLeftOffset = x(layer.manHead);
        layer.womanFigureOffset = x(layer.womanFigure);
        layer.rightPersonOffset = x(layer.rightPerson);
        layer.hintRightOffset = x(layer.hintLeft);
        layer.heartRightOffset = x(layer.hintRight);
        drag(show(layer), 20, 400, 320, 400);
        assertEquals(List.of(0), indexes);
    }

    private int x(android.widget.ImageView v) {
        return ThemeHelper.parseDpToPx(activity, ((DragListener) v).config.dpOffset);
    }
}
