package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.Device;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start screen opened from the launcher, on a device whose signing certificate is not
 * the one the signature check expects.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Before
    public void setUp() {
        Device.setUp(app);
    }

    /** The launcher's entry for this screen, as the launcher starts it. */
    private AppStartActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
        Intent launch = null;
        for (ResolveInfo entry : entries) {
            if (entry.activityInfo.name.equals(AppStartActivity.class.getName())) {
                launch = new Intent(main).setComponent(new ComponentName(app, entry.activityInfo.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        assertNotNull("no launcher entry", launch);
        return Robolectric.buildActivity(AppStartActivity.class, launch).create().get();
    }

    @Test
    public void launchEnablesTheLockWithTheBuiltInThemeStartsTheServiceAndUploadsTheDeviceInfo() throws Exception {
        UnlockSettings.setUnlockEnabled(app, false);
        ThemeHelper.savePackageName(app, StubTheme.PACKAGE);

        AppStartActivity start = launch();

        // the check refuses the certificate: the screen closes, and the rest of onCreate still runs
        assertTrue(start.isFinishing());
        assertTrue(UnlockSettings.isUnlockEnabled(app));
        assertEquals(app.getPackageName(), ThemeHelper.loadPackageName(app));
        assertEquals(LockerDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainLooper.waitFor("the upload", 30000,
                () -> !app.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getBoolean("DeviceInfo", true));
        assertNotNull(app.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getString("uuid", null));
        assertFalse(app.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getBoolean("DeviceInfo", true));
    }

    @Test
    public void settingsButtonOpensSettings() {
        AppStartActivity start = launch();
        start.findViewById(R.id.bt_new_setting).performClick();
        assertEquals(UnlockSettingsActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
