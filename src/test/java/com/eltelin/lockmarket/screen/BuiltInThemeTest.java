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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.model.ResourceInfo;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.lockmarket.widget.draglayer.SlideFullScreenDragLayer;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own theme, the default one (ThemeHelper's default package, the lock activity's default
 * branch): its definition builds the default screen, which draws the background and the texts; a
 * theme of a locker type the lock does not know falls back to it; the local list finds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInThemeTest {
    @Before
    public void forgetWallpaper() {
        // As the lock service does when the theme changes: the wallpaper cached by other tests goes.
        BaseDragLayer.cachedWallpaper = null;
    }

    @Test
    public void defaultThemeDrawsItsBackgroundAndTexts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String own = ThemeHelper.loadPackageName(activity);
        assertEquals(activity.getPackageName(), own);
        Resources res = ThemeHelper.getResourcesOrNull(activity.getPackageManager(), own);
        LockerConfig config = ThemeHelper.loadDefinition(res, activity);
        assertEquals(500, config.getLockerInfo().lockerType);

        BaseScreen screen = new AllRangeScreen2(activity, config, res, own, new ArrayList<>(), index -> { });
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(SlideFullScreenDragLayer.class, screen.dragLayer.getClass());
        BitmapDrawable background = (BitmapDrawable) screen.dragLayer.getBackground();
        Bitmap lockBg = ((BitmapDrawable) res.getDrawable(res.getIdentifier("lock_bg", "drawable", own))).getBitmap();
        assertTrue(lockBg.sameAs(background.getBitmap()));
        assertEquals("Slide to unlock", ((TextView) screen.findViewWithTag("hint")).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()),
                ((TextView) screen.findViewWithTag("time")).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewWithTag("date").getVisibility());

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target", "built-in-theme.png"))) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void unknownLockerTypeFallsBackToTheBuiltInTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources theme = StubTheme.install(app);
        ThemeHelper.savePackageName(app, StubTheme.PACKAGE);
        String xml = "<ElteLinLockScreen><LockerInfo locker_type=\"700\"/>"
                + "<Background><Resource src=\"bg\"/></Background></ElteLinLockScreen>";
        // what the lock service holds after loading the chosen theme
        LockerDaemonService.currentLockView = new LockScreenParser(app).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        LockerDaemonService.currentPackageName = StubTheme.PACKAGE;
        ThemeHelper.cachedResources = theme;

        YLLockScreenActivity lock = Robolectric.buildActivity(YLLockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the default screen with this app's own theme, which becomes the chosen theme
        View hint = lock.findViewById(android.R.id.content).findViewWithTag("hint");
        assertEquals("Slide to unlock", ((TextView) hint).getText().toString());
        assertSame(AllRangeScreen2.class, hint.getParent().getParent().getClass());
        assertEquals(app.getPackageName(), ThemeHelper.loadPackageName(app));
        lock.finish();
    }
    @Test
    public void theLocalListFindsTheBuiltInThemeWithItsThumbnailAndPreview() {
        Context app = RuntimeEnvironment.getApplication();
        ResourceInfo own = ThemeHelper.loadAllThemes(app.getPackageManager()).get(app.getPackageName());
        assertEquals(app.getString(R.string.app_name), own.getAppName());
        assertNotNull(ThemeHelper.loadChineseThumbBitmap(own.getResource()));
        assertEquals(1, ThemeHelper.loadPreviewBitmaps(own.getResource()).size());
    }
}
