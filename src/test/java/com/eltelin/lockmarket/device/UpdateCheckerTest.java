package com.eltelin.lockmarket.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.allarel.bean.ApkInfo;
import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The update check against the stand-in server (stubs/server), whose data file offers a version
 * above the one this build installs; drawn as the start draws (NATIVE graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckerTest {

    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the dialogs are 80% of the screen width the app measures
        ThemeHelper.updateScreenMetrics(activity);
    }

    private long lastAsked() {
        return activity.getSharedPreferences("widgetupdate", Context.MODE_PRIVATE).getLong("lastest", 0);
    }

    @Test
    public void newerVersionIsOfferedAndUpdateNowDownloadsAndInstallsIt() throws Exception {
        new UpdateChecker(activity).checkUpdate(activity);
        MainLooper.waitFor("the offer", 20000, () -> ShadowDialog.getLatestDialog() != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.update_version),
                ((TextView) offer.findViewById(R.id.custom_dialog_title)).getText().toString());
        ApkInfo newer = UpdateChecker.apkInfo;
        assertTrue(((TextView) offer.findViewById(R.id.custom_dialog_message)).getText().toString()
                .endsWith(newer.getDescription()));
        assertNotEquals(0, lastAsked());

        offer.findViewById(R.id.custom_dialog_ok).performClick();
        assertFalse(offer.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.update_progress));
        assertTrue(progress.isShowing());

        MainLooper.waitFor("the installer", 20000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("Unlock_" + newer.getVersionName() + ".apk", apk.getName());
        assertEquals(newer.getApkSize().longValue(), apk.length());
        assertFalse(progress.isShowing());
        // laid out before the download closed it: the bar spans the dialog
        assertEquals(progress.findViewById(R.id.custom_dialog_content).getWidth(),
                progress.findViewById(R.id.update_progress).getWidth());
        // after an update the device info goes up again
        assertTrue(activity.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getBoolean("DeviceInfo", false));
    }

    @Test
    public void noDialogWhenTheServerHasNoNewerVersion() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionCode = Integer.MAX_VALUE;

        new UpdateChecker(activity).checkUpdate(activity);
        MainLooper.waitFor("the check", 20000, () -> lastAsked() != 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
