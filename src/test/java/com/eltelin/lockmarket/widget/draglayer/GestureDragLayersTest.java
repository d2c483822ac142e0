package com.eltelin.lockmarket.widget.draglayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.MaskedImageView;
import com.eltelin.lockmarket.widget.DragTrailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Fold, flip, shatter, scroll and the rest: each layer's own gesture, on the layer as its screen
 * builds it, reaches the activity with the layer's index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SystemWallpaper.class)
public class GestureDragLayersTest extends LayerGestures {

    @Test
    public void bothWayFold() throws Exception {
        BothWayFoldDragLayer layer = new BothWayFoldDragLayer(activity, theme, PKG, config("fold").getAxisSettings());
        build(layer, "fold");
        layer.setClickable(true);
        layer.setFoldListener(listener);
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void bothWayFoldShownAgainStillFoldsAndUnlocks() throws Exception {
        BothWayFoldDragLayer layer = new BothWayFoldDragLayer(activity, theme, PKG, config("fold").getAxisSettings());
        build(layer, "fold");
        layer.setClickable(true);
        layer.setFoldListener(listener);
        show(layer);
        // The lock screen is taken down and shown again, as after screen off and on.
        activity.setContentView(new View(activity));
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void glUnlockBroadcastUnlocksOnlyFromTheAppItself() throws Exception {
        YLOpenGLViewDragLayer layer = new YLOpenGLViewDragLayer(activity);
        layer.setCallback(listener);
        show(layer);
        activity.createPackageContext(PKG, 0).sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        idle(100);
        assertEquals(List.of(), indexes);
        // the theme's GL view runs in this app and sends it with the lock's context
        activity.sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        idle(100);
        assertEquals(List.of(0), indexes);
    }

    private MultiPointsDraglayer drums() throws Exception {
        MultiPointsDraglayer layer = build(new MultiPointsDraglayer(activity), "multipoint");
        // MultiPointScreen: the mode switches by tag.
        for (int i = 0; i < layer.getChildCount(); i++) {
            View v = layer.getChildAt(i);
            if (v instanceof DragActionView && "state_unlock".equals(((DragActionView) v).config.tag)) {
                layer.setUnlockView((DragActionView) v);
            } else if (v instanceof DragActionView && "state_game".equals(((DragActionView) v).config.tag)) {
                layer.setGameView((DragActionView) v);
            }
        }
        layer.setClickable(true);
        layer.setDragListener(listener);
        return show(layer);
    }

    private DragActionView drum(MultiPointsDraglayer layer, String tag) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View v = layer.getChildAt(i);
            if (v instanceof DragActionView && tag.equals(((DragActionView) v).config.tag)) {
                return (DragActionView) v;
            }
        }
        return null;
    }

    @Test
    public void multiPointsThreeDrumBeatsUnlock() throws Exception {
        MultiPointsDraglayer layer = drums();
        tap(layer, drum(layer, "gu_lt"));
        tap(layer, drum(layer, "gu_center"));
        tap(layer, drum(layer, "gu_rt"));
        idle(1000);
        assertEquals(List.of(0), indexes);
    }

    private FingerDraglayer finger() throws Exception {
        FingerDraglayer layer = new FingerDraglayer(activity, theme, PKG);
        build(layer, "finger");
        // FingerLayoutBuilder: the images by name, the progress view last.
        layer.setDoorBackground(image(layer, "door_bg"));
        layer.setLight(image(layer, "light"));
        layer.setCircleOut(image(layer, "circle_out"));
        layer.setCircleIn(image(layer, "circle_in"));
        FingerProgress progress = new FingerProgress(activity, theme, PKG);
        layer.addView(progress);
        layer.setProgressView(progress);
        layer.setCallback(listener);
        return show(layer);
    }

    @Test
    public void fingerHeldOnTheCircleUnlocks() throws Exception {
        FingerDraglayer layer = finger();
        int[] c = centre(layer, image(layer, "circle_out"));
        hold(layer, c[0], c[1], FingerDraglayer.HOLD_MS + 200);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void fingerLiftedEarlyDoesNotUnlock() throws Exception {
        FingerDraglayer layer = finger();
        int[] c = centre(layer, image(layer, "circle_out"));
        hold(layer, c[0], c[1], FingerDraglayer.HOLD_MS / 2);
        assertEquals(List.of(), indexes);
    }

    /** Stand-in for a 3-D plugin view: a long drag on it broadcasts the plugin's unlock. */
    static final class PluginView extends View {
        private float downX;

        PluginView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > 200) {
                getContext().sendBroadcast(new Intent("com.eltelin.gl.unlock"));
            }
            return true;
        }
    }

    @Test
    public void openGlPluginUnlockBroadcastUnlocks() throws Exception {
        YLOpenGLViewDragLayer layer = build(new YLOpenGLViewDragLayer(activity), "wallpaper");
        // PluginScreen: the plugin's view fills the layer and gets its touches.
        PluginView plugin = new PluginView(activity);
        layer.addView(plugin, 0);
        layer.touchTarget = plugin;
        layer.setClickable(true);
        layer.setCallback(listener);
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void gloriousVoiceSwipeTurnsTheChairAndUnlocks() throws Exception {
        GloriousVoiceDraglayer layer = build(new GloriousVoiceDraglayer(activity, theme, PKG), "glorious");
        // GloriousVoiceLockScreen: roles by tag.
        layer.rightHandView = image(layer, "chair");
        layer.baseView = image(layer, "base");
        layer.faceView = image(layer, "face");
        layer.hintView = image(layer, "piston");
        layer.setCallback(listener);
        drag(show(layer), 100, 370, 300, 370);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void plainLayerTrailDrawnAcrossUnlocks() throws Exception {
        BaseDragLayer layer = build(new BaseDragLayer(activity), "trail");
        // BaseScreen2: the trail bar passes every touch on to the layer.
        for (LockerConfig.BaseElement e : elements("trail")) {
            if (e instanceof LockerConfig.ActionElement2) {
                DragTrailView trail = new DragTrailView(activity, (LockerConfig.ActionElement2) e, theme, PKG);
                trail.setClickable(true);
                trail.setDragLayer(layer);
                layer.addView(trail);
                trail.setCallback(listener);
            }
        }
        drag(show(layer), 20, 620, 340, 620);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void scroll() throws Exception {
        ScrollDragLayer layer = new ScrollDragLayer(activity, theme, PKG);
        // DragScreen: the "rainbow_move" image is revealed to the finger, "rainbow" hints.
        for (LockerConfig.BaseElement e : elements("scroll")) {
            if ("rainbow_move".equals(e.tag)) {
                MaskedImageView rainbow = new MaskedImageView(activity, (LockerConfig.ActionElement) e, theme, PKG);
                layer.addView(rainbow);
                layer.setScrollTarget(rainbow);
            } else if (e instanceof LockerConfig.ActionElement) {
                DragListener hint = new DragListener(activity, (LockerConfig.ActionElement) e, theme, PKG);
                layer.addView(hint);
                layer.addDragListener(hint);
                layer.setIndicator(hint);
            } else {
                layer.loadWallpaper((LockerConfig.CountElement) e, theme, PKG);
            }
        }
        layer.setCallback(listener);
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void bitmap() throws Exception {
        BitmapDragLayer layer = build(new BitmapDragLayer(activity), "wallpaper");
        layer.setCallback(listener);
        drag(show(layer), 40, 300, 320, 300);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void shatter() throws Exception {
        ShatterDragLayer layer = build(new ShatterDragLayer(activity, PKG, theme), "wallpaper");
        layer.setCallback(listener);
        // Corner to corner: the threshold is a share of the display width, fixed when the class loads.
        drag(show(layer), 20, 20, 340, 620);
        assertEquals(List.of(0), indexes);
    }

    @Test
    public void shatter2() throws Exception {
        ShatterDragLayer2 layer = build(new ShatterDragLayer2(activity, PKG, theme), "wallpaper");
        layer.setListener(listener);
        // Corner to corner: the threshold is a share of the display width, fixed when the class loads.
        drag(show(layer), 20, 20, 340, 620);
        assertEquals(List.of(0), indexes);
    }
}
