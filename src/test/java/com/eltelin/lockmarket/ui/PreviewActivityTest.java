package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The local preview of the installed stand-in theme (stubs/theme), opened as the local tab opens
 * it: its preview pages, apply, share and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        StubTheme.install(app);
        StoragePaths.createDownloadDirs();
    }

    private static PreviewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("pkgName", StubTheme.PACKAGE);
        intent.putExtra("isActivityExist", true);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheThemesPreviewPagesAndDetails() {
        PreviewActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.preview_viewpager);
        assertEquals(new File("stubs/theme/assets/chinese/preview").list().length, pager.getAdapter().getCount());
        assertEquals("Stand-in theme", ((TextView) activity.findViewById(R.id.preview_tv_title)).getText().toString());
        assertEquals("Placeholder theme for tests and the start",
                ((TextView) activity.findViewById(R.id.preview_tv_description)).getText().toString());
    }

    @Test
    public void applyMakesItTheChosenThemeAndStartsTheLockService() {
        UnlockSettings.setUnlockEnabled(app, false);
        PreviewActivity activity = open();

        activity.findViewById(R.id.preview_btn_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StubTheme.PACKAGE, ThemeHelper.loadPackageName(app));
        assertTrue(UnlockSettings.isUnlockEnabled(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockerDaemonService.class.getName(), service.getComponent().getClassName());
        assertEquals(activity.getString(R.string.setUnlock_success),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheShareImage() {
        PreviewActivity activity = open();

        activity.findViewById(R.id.preview_iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File image = new File(StoragePaths.sharedImagePath);
        assertTrue(image.length() > 0);
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_download_url)));
    }

    @Test
    public void deleteStartsTheUninstall() {
        PreviewActivity activity = open();

        activity.findViewById(R.id.preview_btn_delete).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + StubTheme.PACKAGE), delete.getData());
        assertTrue(activity.isFinishing());
    }
}
