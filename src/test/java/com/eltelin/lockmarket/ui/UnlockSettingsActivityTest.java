package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.Device;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.LockerDaemonServiceTest;
import com.eltelin.lockmarket.SideMenuLayout;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Each setting changes what the lock reads the next time it shows (the lock service
 * runs with the stand-in theme chosen); version, update check and About.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockerDaemonServiceTest.NotForeground.class)
public class UnlockSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockerDaemonService> service;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Before
    public void startService() throws Exception {
        // statics of the last test's process
        BaseDragLayer.cachedWallpaper = null;
        ReflectionHelpers.setStaticField(SoundPlayer.class, "isOn", false);

        Device.setUp(app);
        service = LockerDaemonServiceTest.startWithStubTheme(app);
    }

    @After
    public void stopService() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        new File(StoragePaths.wallpaperDir).delete();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        opened.add(controller);
        return controller.get();
    }

    private UnlockSettingsActivity openSettings() {
        return open(UnlockSettingsActivity.class, new Intent());
    }

    /** The lock the service shows on the next screen-off, or null when it shows none. */
    private YLLockScreenActivity nextLock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(YLLockScreenActivity.class.getName(), started.getComponent().getClassName());
        return open(YLLockScreenActivity.class, started);
    }

    private static View lockRoot(YLLockScreenActivity lock) {
        return ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static BaseDragLayer dragLayer(YLLockScreenActivity lock) {
        View root = lockRoot(lock);
        if (root instanceof SideMenuLayout) {
            root = ((SideMenuLayout) root).getChildAt(0);
        }
        return ((BaseScreen) root).dragLayer;
    }

    @Test
    public void lockSwitchTurnsTheLockOffAndOn() {
        UnlockSettingsActivity settings = openSettings();
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_lock_enable)).isChecked());

        settings.findViewById(R.id.setting_lock_enable).performClick();
        assertFalse(UnlockSettings.isUnlockEnabled(app));
        assertTrue(shadowOf(keyguardLock()).isEnabled());
        assertNull(nextLock());

        settings.findViewById(R.id.setting_lock_enable).performClick();
        assertTrue(UnlockSettings.isUnlockEnabled(app));
        assertFalse(shadowOf(keyguardLock()).isEnabled());
        assertEquals(LockerDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(nextLock());
    }

    private KeyguardManager.KeyguardLock keyguardLock() {
        return ReflectionHelpers.getField(KeyguardController.getInstance(app), "keyguardLock");
    }

    @Test
    public void soundSwitchSilencesSoundPlayer() throws Exception {
        // the stand-in theme has no lock sound of its own: the app's plays
        UnlockSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_lock_tone).performClick();
        nextLock();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.lock));

        settings.findViewById(R.id.setting_lock_tone).performClick();
        nextLock();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.lock));
    }

    private static SoundPool soundPool() {
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
        assertNotNull(pool);
        return pool;
    }

    @Test
    public void vibrationSwitchStopsTheVibration() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AppUtils.vibrate2(app, 100);
        assertTrue(shadowOf(vibrator).isVibrating());
        vibrator.cancel();

        openSettings().findViewById(R.id.setting_vibrate).performClick();
        AppUtils.vibrate2(app, 100);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void sideMenuSwitchRemovesTheSideMenuFromTheNextLock() {
        assertTrue(lockRoot(nextLock()) instanceof SideMenuLayout);

        openSettings().findViewById(R.id.setting_sidebar).performClick();
        View root = lockRoot(nextLock());
        assertFalse(root instanceof SideMenuLayout);
        assertTrue(root instanceof BaseScreen);
    }

    /** Drawn as the start draws (NATIVE graphics), where decoding the picked file needs java.io opened (pom). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperIsOfferedWhenTheThemeAllowsItAndReplacesTheThemesUntilReset() throws Exception {
        assertEquals(View.GONE, openSettings().findViewById(R.id.setting_wallpaper_group).getVisibility());
        int themeWidth = ((BitmapDrawable) dragLayer(nextLock()).getWallpaperDrawable()).getBitmap().getWidth();

        // the stand-in theme in use allows it: the market's settings button opens the settings with the rows
        MainActivity market = open(MainActivity.class, new Intent());
        market.findViewById(R.id.unlock_settings).performClick();
        UnlockSettingsActivity settings = open(UnlockSettingsActivity.class, shadowOf(market).getNextStartedActivity());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_wallpaper_group).getVisibility());
        settings.findViewById(R.id.setting_wallpaper_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(123, 77, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(123, ((BitmapDrawable) dragLayer(nextLock()).getWallpaperDrawable()).getBitmap().getWidth());

        settings.findViewById(R.id.setting_wallpaper_reset).performClick();
        assertFalse(new File(StoragePaths.wallpaperDir).exists());
        assertEquals(themeWidth, ((BitmapDrawable) dragLayer(nextLock()).getWallpaperDrawable()).getBitmap().getWidth());
    }

    @Test
    public void versionUpdateCheckAndAbout() throws Exception {
        UnlockSettingsActivity settings = open(UnlockSettingsActivity.class,
                new Intent().putExtra("versionCode", Integer.valueOf(1700)).putExtra("versionName", "1.7"));
        assertEquals(settings.getString(R.string.setting_version, "1.0"),
                ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        TextView newVersion = (TextView) settings.findViewById(R.id.setting_new_version);
        assertEquals(View.VISIBLE, newVersion.getVisibility());
        assertEquals(settings.getString(R.string.setting_new_version, "1.7"), newVersion.getText().toString());

        settings.findViewById(R.id.setting_check_update).performClick();
        MainLooper.waitFor("the update offer", 30000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull("no update offer", offer);
        assertTrue(offer.isShowing());

        settings.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockerAboutActivity.class.getName(), about.getComponent().getClassName());
        LockerAboutActivity aboutScreen = open(LockerAboutActivity.class, about);
        ImageView image = (ImageView) aboutScreen.findViewById(R.id.about_image);
        int expected = Math.round(aboutScreen.getResources().getDisplayMetrics().widthPixels
                - ThemeHelper.dpToPx(aboutScreen, 30));
        assertEquals(expected, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth(), 1);
    }
}
