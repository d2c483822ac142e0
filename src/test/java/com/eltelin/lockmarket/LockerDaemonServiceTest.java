package com.eltelin.lockmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.eltelin.lockmarket.receiver.PackageBroadcastReceiver;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.screen.AllRangeScreen2;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.ui.YLLockScreenPreviewActivity;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.sidemenu.SideMenuUtil;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The lock service started as the launcher starts it shows the lock on screen-off
 * with the chosen theme; calls close and restore it; theme packages come and go; the preview is no lock;
 * the side menu counts its screen-offs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockerDaemonServiceTest.NotForeground.class)
public class LockerDaemonServiceTest {
    /**
     * The platform takes startForeground(0, null), as the service calls it, for "not in the
     * foreground"; Robolectric's shadow wants a notification.
     */
    @Implements(Service.class)
    public static class NotForeground extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            if (notification != null) {
                super.startForeground(id, notification);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockerDaemonService> service;

    /**
     * The lock on with the stand-in theme chosen, and the lock service started as the launcher
     * starts it; the lock's statics that the last test's process left are cleared first.
     */
    public static ServiceController<LockerDaemonService> startWithStubTheme(Application app) throws Exception {
        LockerDaemonService.currentLockView = null;
        LockerDaemonService.currentPackageName = "";
        ThemeHelper.cachedResources = null;
        KeyguardController.instance = null;
        YLBaseLockActivity.clearLockShowing();
        ReflectionHelpers.setStaticField(SoundPlayer.class, "isOn", false);

        StubTheme.install(app);
        ThemeHelper.savePackageName(app, StubTheme.PACKAGE);
        UnlockSettings.setUnlockEnabled(app, true);
        return Robolectric.buildService(LockerDaemonService.class, new Intent(app, LockerDaemonService.class))
                .create().startCommand(0, 1);
    }

    @Before
    public void startService() throws Exception {
        service = startWithStubTheme(app);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock the service launched, built and shown. */
    private ActivityController<YLLockScreenActivity> nextLock() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertEquals(YLLockScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(YLLockScreenActivity.class, started).setup();
    }

    @Test
    public void screenOffShowsTheChosenThemesScreen() {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        YLLockScreenActivity lock = nextLock().get();

        assertEquals(StubTheme.PACKAGE, LockerDaemonService.currentPackageName);
        assertTrue(findScreen(lock) instanceof AllRangeScreen);
        // the theme's cursor, added only when its images were found in the theme's resources
        assertNotNull(lock.getWindow().getDecorView().findViewWithTag("cursor"));
        assertEquals(lock, YLBaseLockActivity.getInstance());
    }

    @Test
    public void afterBootTheServiceLocksAtOnce() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lockService = shadowOf(app).getNextStartedService();
        assertEquals(LockerDaemonService.class.getName(), lockService.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, lockService.getStringExtra("action"));

        Robolectric.buildService(LockerDaemonService.class, lockService).create().startCommand(0, 2);
        nextLock();
    }

    @Test
    public void aRingingCallClosesTheLockAndIdleBringsItBack() {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ActivityController<YLLockScreenActivity> lock = nextLock();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(lock.get().isFinishing());
        lock.destroy();
        assertNull(YLBaseLockActivity.getInstance());
        // screen-off during the call: no lock over the call
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        nextLock();
        // a second idle brings no second lock
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removingTheChosenThemeRestoresTheBuiltInThemeAndClosesTheLock() {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        YLLockScreenActivity lock = nextLock().get();

        shadowOf(app.getPackageManager()).removePackage(StubTheme.PACKAGE);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + StubTheme.PACKAGE));
        // Robolectric registers manifest receivers without their <data> scheme, so a broadcast
        // with a package URI misses them; the system's part: the receiver the manifest names gets it.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        assertEquals(1, receivers.size());
        assertEquals(PackageBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageBroadcastReceiver().onReceive(app, removed);
        assertEquals(app.getPackageName(), ThemeHelper.loadPackageName(app));
        assertTrue(lock.isFinishing());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(findScreen(nextLock().get()) instanceof AllRangeScreen2);
        assertEquals(app.getPackageName(), LockerDaemonService.currentPackageName);
    }

    @Test
    public void updatingTheChosenThemeKeepsIt() {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + StubTheme.PACKAGE))
                .putExtra(Intent.EXTRA_REPLACING, true);
        new PackageBroadcastReceiver().onReceive(app, removed);
        assertEquals(StubTheme.PACKAGE, ThemeHelper.loadPackageName(app));
    }

    @Test
    public void aThemeNamedByBroadcastIsTheNextLocksTheme() {
        ThemeHelper.savePackageName(app, app.getPackageName());
        broadcast(new Intent("android.app.action.GET_EXTERNAL_PACKAGENAME").putExtra("packageName", StubTheme.PACKAGE));
        assertEquals(StubTheme.PACKAGE, ThemeHelper.loadPackageName(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        nextLock();
        assertEquals(StubTheme.PACKAGE, LockerDaemonService.currentPackageName);
    }

    @Test
    public void thePreviewIsNoLockForACallOrTheNextLocksSound() {
        ActivityController<YLLockScreenPreviewActivity> preview = Robolectric.buildActivity(YLLockScreenPreviewActivity.class).setup();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        preview.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.destroy();

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        nextLock();
        SoundPool sounds = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.lock));
    }

    @Test
    public void fromTheTenthScreenOffTheSideMenuFlagFollowsWhetherTheAppExists() {
        SideMenuUtil.setSideMenuFlag(app, 1);
        for (int i = 1; i <= 9; i++) {
            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        }
        assertTrue(SideMenuUtil.getSideMenuFlag(app));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(10, SideMenuUtil.getBootCount(app));
        assertFalse(SideMenuUtil.getSideMenuFlag(app));
    }

    private static Object findScreen(YLLockScreenActivity lock) {
        android.view.ViewGroup content = lock.findViewById(android.R.id.content);
        android.view.View root = content.getChildAt(0);
        return root instanceof SideMenuLayout ? ((SideMenuLayout) root).getChildAt(0) : root;
    }
}
