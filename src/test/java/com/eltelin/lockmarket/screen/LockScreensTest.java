package com.eltelin.lockmarket.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.MaskedImageView;
import com.eltelin.lockmarket.widget.RotatingView;
import com.eltelin.lockmarket.widget.draglayer.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every locker_type of the lock activity's table builds its screen from a theme of that type,
 * with the stand-in theme's resources, attaches its drag layer and the views its elements ask for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreensTest {
    /** The screens' common constructor, as the lock activity calls it. */
    interface ScreenFactory {
        BaseScreen create(Context context, LockerConfig config, Resources res, String pkg,
                ArrayList<RefreshListener> listeners, IndexListener index);
    }

    /** One row of the lock activity's locker_type table, with the elements a theme of that type holds. */
    static final class Type {
        final int lockerType;
        final ScreenFactory screen;
        final Class<?> layer;
        final String elements;

        Type(int lockerType, ScreenFactory screen, Class<?> layer, String elements) {
            this.lockerType = lockerType;
            this.screen = screen;
            this.layer = layer;
            this.elements = elements;
        }
    }

    private static final String TARGET = "<Target x=\"40\" y=\"400\" action=\"call\" tag=\"call\"><Resource src=\"target_call\"/></Target>";
    private static final String CURSOR = "<Cursor x=\"150\" y=\"400\" tag=\"cursor\"><Resource src=\"cursor\"/></Cursor>";
    private static final String WEATHER = "<Weather x=\"20\" y=\"240\" width=\"200\" height=\"60\"><City x=\"0\" y=\"0\" size=\"14\" color=\"FFFFFF\"/></Weather>";

    private static final String DATE_IMAGE = "<DateImage x=\"20\" y=\"120\" src=\"num\" format=\"MM-dd\" tag=\"date_image\"/>";
    private static final String TUDING = "<TuDing x=\"300\" y=\"20\" tuding_normal=\"tuding_normal\" tuding_pressed=\"tuding_pressed\" tag=\"tuding\"/>";
    private static final String ANALOG_CLOCK = "<SimulationClock x=\"100\" y=\"100\" width=\"80\" height=\"80\">"
            + "<Resource tag=\"hour\" src=\"cursor\"/><Resource tag=\"minute\" src=\"cursor\"/><Resource tag=\"second\" src=\"cursor\"/></SimulationClock>";

    private static String images(String... tags) {
        StringBuilder xml = new StringBuilder();
        for (String tag : tags) {
            xml.append("<Image x=\"10\" y=\"300\" tag=\"").append(tag).append("\"><Resource src=\"cursor\"/></Image>");
        }
        return xml.toString();
    }

    static final List<Type> TYPES = new ArrayList<>();
    static {
        TYPES.add(new Type(100, FourSlidingLockScreen2::new, SingleTrackDragLayer.class, TARGET + CURSOR + WEATHER + DATE_IMAGE + TUDING + ANALOG_CLOCK));
        TYPES.add(new Type(101, FourSlidingLockScreen::new, SingleMXDraglayer.class, TARGET + CURSOR));
        TYPES.add(new Type(102, ScreenLayoutBuilder::new, SingleTrackDragLayer.class, TARGET + CURSOR));
        TYPES.add(new Type(104, FourSlidingLockScreen4::new, SagittariusDraglayer.class, TARGET + CURSOR));
        TYPES.add(new Type(105, PowderBoxScreen::new, PowderBoxDragLayer.class, TARGET + CURSOR + images("image_unlock", "image_sms")));
        TYPES.add(new Type(106, ZipperLockScreen::new, RangedDragLayer.class, TARGET + CURSOR + images("zipper")));
        TYPES.add(new Type(107, ManWomanScene::new, LoveDragLayer.class, images("man_above", "man_below", "man_eye",
                "women_below", "women_above", "love_1", "love_2", "love_3", "love_4", "love_5", "women_face_red",
                "man_face_red", "man_loves", "women_loves")));
        TYPES.add(new Type(108, KeyScene::new, KeyDragLayer.class, images("key")));
        TYPES.add(new Type(109, IOS7LockScreen::new, IOS7Draglayer.class, TARGET + CURSOR));
        TYPES.add(new Type(110, DragScreen::new, ScrollDragLayer.class, images("rainbow")));
        TYPES.add(new Type(111, BothWayLockScreen::new, UpDownDragLayer.class, TARGET + CURSOR + images("main")));
        TYPES.add(new Type(200, BothWayScreen::new, BothWayDragLayer.class, TARGET + CURSOR));
        TYPES.add(new Type(201, BothWayFoldScreen::new, BothWayFoldDragLayer.class, DATE_IMAGE
                + "<MaskView x=\"0\" y=\"300\"><Resource src=\"cursor\"/></MaskView>"));
        TYPES.add(new Type(300, AllRangeScreen::new, AllRangeDragLayer.class, TARGET + CURSOR));
        TYPES.add(new Type(301, CardScreen::new, CardDragLayer.class, TARGET + CURSOR));
        TYPES.add(new Type(303, IronDoorScene::new, IronDoorDragLayer.class, TARGET + CURSOR
                + images("door_left", "door_right", "door_top", "round")));
        TYPES.add(new Type(400, FourSlidingLockScreen3::new, FourSlidingDragLayer.class, TARGET + CURSOR + WEATHER + DATE_IMAGE
                + "<CircleAnimation x=\"100\" y=\"100\" xcenter=\"160\" ycenter=\"160\" r=\"40\" period=\"1000\" drawable=\"cursor\" tag=\"smscircle\"/>"));
        TYPES.add(new Type(500, AllRangeScreen2::new, SlideFullScreenDragLayer.class, WEATHER + images("big_pinwheel", "small_pinwheel")
                + "<Mode x=\"300\" y=\"20\" width=\"40\" height=\"40\" background=\"cursor\" tag=\"mode\"/>"
                + TUDING + ANALOG_CLOCK + "<ClickView x=\"0\" y=\"500\" src=\"cursor\" click_package=\"com.android.camera\" click_class=\"com.android.camera.Camera\"/>"));
        TYPES.add(new Type(501, BothWayScreen3::new, SildeFullScreenRY3CDragLayer.class, images("tip", "tip", "tip", "tip", "camera")));
        TYPES.add(new Type(502, S5BothWayScreen::new, SildeFullScreenS5CDragLayer.class, WEATHER
                + images("tip", "camera", "focus_bg", "focus_box", "focus_circle")));
        TYPES.add(new Type(600, BaseScreen2::new, BaseDragLayer.class, TARGET + CURSOR
                + "<SlipeCursor x=\"0\" y=\"500\"><Resource src=\"cursor\"/></SlipeCursor>"));
        TYPES.add(new Type(800, GloriousVoiceLockScreen::new, GloriousVoiceDraglayer.class,
                images("chair", "face", "base", "piston", "call_image", "sms_image", "tip")));
        TYPES.add(new Type(900, PluginScreen::new, YLOpenGLViewDragLayer.class, TARGET + CURSOR
                + "<YLGLSURFACEView glpackname=\"com.eltelin.locker.stubtheme\" glclassname=\"com.eltelin.locker.stubtheme.Gl\"/>"));
        TYPES.add(new Type(1000, DivisionScreen::new, DivisionDraglayer.class, TARGET + CURSOR
                + "<DivisionImage x=\"0\" y=\"0\" row_number=\"2\" column_number=\"2\" background=\"bg\" frame=\"cursor\"/>"));
        TYPES.add(new Type(1001, DefaultLayoutBuilder::new, ShatterDragLayer.class, DATE_IMAGE + ANALOG_CLOCK));
        TYPES.add(new Type(1002, FlowLayoutBuilder::new, ShatterDragLayer2.class, DATE_IMAGE + ANALOG_CLOCK));
        TYPES.add(new Type(1100, MultiPointScreen::new, MultiPointsDraglayer.class,
                "<Target x=\"40\" y=\"400\" action=\"unlock\" tag=\"state_unlock\"><Resource src=\"target_call\"/></Target>"
                + "<Target x=\"200\" y=\"400\" action=\"sms\" tag=\"state_game\"><Resource src=\"target_sms\"/></Target>"));
        TYPES.add(new Type(1200, FingerLayoutBuilder::new, FingerDraglayer.class,
                images("circle_out", "circle_in", "circle1", "circle2", "circle3", "door_bg", "light")));
        TYPES.add(new Type(1300, BothWayScreen2::new, SharpDragLayer.class, ""));
        TYPES.add(new Type(1400, ListLayoutBuilder::new, BitmapDragLayer.class, TARGET + CURSOR));
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private Resources theme;

    @Before
    public void installTheme() throws Exception {
        theme = StubTheme.install(context);
        ThemeHelper.updateScreenMetrics(context);
        BaseDragLayer.cachedWallpaper = null;
        Settings.System.putString(context.getContentResolver(), "next_alarm_formatted", "Thu 07:30");
        // a missed call and an unread SMS, as the lock activity counts them
        ThemeHelper.currentPage = 1;
        ThemeHelper.pageCount = 1;
    }

    static String definition(int lockerType, String elements) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ElteLinLockScreen>"
                + "<LockerInfo locker_type=\"" + lockerType + "\" locker_version=\"1000\" locker_id=\"9999_" + lockerType + "\"/>"
                + "<Background><Resource state=\"normal\" src=\"bg\"/></Background>"
                + "<Time x=\"20\" y=\"40\" src=\"num\" color=\"FFFFFF\" tag=\"time\"/>"
                + "<Text x=\"20\" y=\"200\" size=\"16\" color=\"FFFFFF\" text=\"app_name\" tag=\"text\"/>"
                + "<Week x=\"20\" y=\"100\" size=\"16\" color=\"FFFFFF\" tag=\"week\"/>"
                + "<Alarm x=\"20\" y=\"150\" src=\"alarm\" size=\"14\" color=\"FFFFFF\" tag=\"alarm\"/>"
                + "<Battery x=\"200\" y=\"20\" tag=\"battery\"><Image x=\"0\" y=\"0\"><Resource src=\"battery\"/></Image>"
                + "<Text x=\"30\" y=\"0\" size=\"12\" color=\"FFFFFF\" format=\"battery_format\" paras=\"#battery_level\"/></Battery>"
                + elements + "</ElteLinLockScreen>";
    }

    private static <T extends View> int count(View view, Class<T> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += count(group.getChildAt(i), type);
            }
        }
        return n;
    }

    @Test
    public void everyLockerTypeBuildsItsScreenOnItsDragLayer() {
        for (Type type : TYPES) {
            String xml = definition(type.lockerType, type.elements);
            LockerConfig config = new LockScreenParser(context).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            assertEquals(type.lockerType, config.getLockerInfo().lockerType);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BaseScreen screen = type.screen.create(activity, config, theme, StubTheme.PACKAGE, new ArrayList<>(), index -> { });
            activity.setContentView(screen);
            shadowOf(Looper.getMainLooper()).idle();

            String name = type.lockerType + " " + screen.getClass().getSimpleName();
            assertSame(name, type.layer, screen.dragLayer.getClass());
            assertSame(name, screen, screen.dragLayer.getParent());
            // every tagged element but the frames (Resource) inside one and the circle animation,
            // whose tag is its role, not the view's
            Matcher tags = Pattern.compile("<(\\w+)[^>]* tag=\"([a-z_0-9]+)\"").matcher(xml);
            while (tags.find()) {
                if (!tags.group(1).equals("Resource") && !tags.group(1).equals("CircleAnimation")) {
                    assertNotNull(name + " view for " + tags.group(2), screen.dragLayer.findViewWithTag(tags.group(2)));
                }
            }
            // the battery badge goes to the activity's battery listeners
            assertEquals(name + " badges", 1, screen.getDynamicWidgets().size());
            if (type.elements.contains("<Weather")) {
                assertEquals(name + " weather", 1, count(screen.dragLayer, WeatherView.class));
            }
            activity.finish();
        }
    }

    private BaseScreen build(ScreenFactory factory, int lockerType, String elements) {
        String xml = definition(lockerType, elements);
        LockerConfig config = new LockScreenParser(context).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return factory.create(activity, config, theme, StubTheme.PACKAGE, new ArrayList<>(), index -> { });
    }

    @Test
    public void gloriousVoiceThemeWithAnUntaggedImageBuilds() {
        BaseScreen screen = build(GloriousVoiceLockScreen::new, 800,
                images("chair", "face") + "<Image x=\"10\" y=\"300\"><Resource src=\"cursor\"/></Image>");
        assertNotNull(((GloriousVoiceDraglayer) screen.dragLayer).faceView);
    }

    @Test
    public void baseScreen2ThemeWithoutTrailBuilds() {
        BaseScreen screen = build(BaseScreen2::new, 600, TARGET + CURSOR);
        assertSame(BaseDragLayer.class, screen.dragLayer.getClass());
    }

    @Test
    public void circleAnimationWithoutImageStillBuildsTheScreen() {
        String xml = definition(400, TARGET + CURSOR
                + "<CircleAnimation x=\"100\" y=\"100\" xcenter=\"160\" ycenter=\"160\" r=\"40\" period=\"1000\" tag=\"startcircle\"/>");
        LockerConfig config = new LockScreenParser(context).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<RefreshListener> listeners = new ArrayList<>();
        BaseScreen screen = new FourSlidingLockScreen3(activity, config, theme, StubTheme.PACKAGE, listeners, index -> { });
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // the lock activity refreshes them on resume
        for (RefreshListener listener : listeners) {
            listener.onRefresh();
        }
        assertEquals(1, count(screen.dragLayer, RotatingView.class));
    }

    @Test
    public void scrollImageWithoutMaskIsDrawn() {
        String xml = definition(110, images("rainbow", "rainbow_move"));
        LockerConfig config = new LockScreenParser(context).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseScreen screen = new DragScreen(activity, config, theme, StubTheme.PACKAGE, new ArrayList<>(), index -> { });
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        screen.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        assertEquals(1, count(screen.dragLayer, MaskedImageView.class));
    }
}
