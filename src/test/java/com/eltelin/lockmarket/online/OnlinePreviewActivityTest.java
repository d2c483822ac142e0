package com.eltelin.lockmarket.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarel.bean.AppInfo;
import com.eltelin.lockmarket.pay.PayRecordStore;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The online item preview with the items of the stand-in server (stubs/server/market.json):
 * details and pictures, download with its notification and the installer, apply, buy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlinePreviewActivityTest {

    private static final long WAIT_MS = 15000;

    private Application app;
    private List<AppInfo> items;

    @Before
    public void setUp() throws Exception {
        // started here unless it runs already (the machine's test runs share its port)
        StandInServer.startIfFree(StandInServer.PORT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // the two singletons keep the context of the run that made them
        Field tasks = DownloadTaskManager.class.getDeclaredField("instance");
        tasks.setAccessible(true);
        tasks.set(null, null);
        PayRecordStore.instance = null;
        items = new LockMarketDataManager(app, new Handler(Looper.getMainLooper())).getListByType(0, null);
        new File(StoragePaths.apkDir).mkdirs();
        for (AppInfo item : items) {
            new File(StoragePaths.getApkSavePath(item)).delete();
        }
    }

    private AppInfo item(int id) {
        for (AppInfo item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    private static ActivityController<OnlinePreviewActivity> open(AppInfo item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlinePreviewActivity.class);
        intent.putExtra("appInfo", item);
        return Robolectric.buildActivity(OnlinePreviewActivity.class, intent).setup();
    }

    private static String text(OnlinePreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void aFreeItemShowsItsDetailsAndPictures() throws Exception {
        OnlinePreviewActivity activity = open(item(101)).get();

        assertEquals("Autumn", text(activity, R.id.tv_title));
        assertEquals("Maple Studio", text(activity, R.id.tv_author));
        assertEquals("Falling leaves lock screen", text(activity, R.id.tv_desc));
        assertEquals("1520", text(activity, R.id.tv_dlcount));
        assertEquals("2013-09-02", text(activity, R.id.tv_ultime));
        assertEquals(String.format("%.2f", new File("stubs/server/files/autumn.apk").length() / (1024.0 * 1024)) + "M",
                text(activity, R.id.tv_size));
        Button button = (Button) activity.findViewById(R.id.btn_middle);
        assertEquals(activity.getString(R.string.download), button.getText().toString());

        // the pictures are fetched from the server and replace the placeholder pages
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        final File second = new File(StoragePaths.getIconPath("Autumn2"));
        waitFor("the pictures", () -> second.exists());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        Bitmap expected;
        try (FileInputStream in = new FileInputStream("stubs/server/files/preview_autumn_2.png")) {
            expected = BitmapFactory.decodeStream(in);
        }
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            shown |= ((BitmapDrawable) page.getDrawable()).getBitmap().sameAs(expected);
        }
        assertTrue(shown);
    }

    @Test
    public void downloadSavesTheApkWithANotificationThenOpensTheInstaller() throws Exception {
        AppInfo forest = item(103);
        OnlinePreviewActivity activity = open(forest).get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final File apk = new File(StoragePaths.getApkSavePath(forest));

        activity.findViewById(R.id.btn_middle).performClick();
        waitFor("the APK", () -> apk.exists());
        assertEquals(new File("stubs/server/files/forest.apk").length(), apk.length());
        // the progress reached so far shows in the notification of this item
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        Notification progress = shadowOf(nm).getNotification(forest.getId());
        assertNotNull(progress);
        assertEquals(R.layout.download_process, progress.contentView.getLayoutId());

        waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.install_start), ShadowToast.getTextOfLatestToast());
        // handed to the installer: the task and its notification are gone
        assertNull(shadowOf(nm).getNotification(forest.getId()));
        assertFalse(DownloadTaskManager.getInstance(activity).contains(forest.getApkPackage()));
    }

    @Test
    public void aDownloadTheServerRefusesEndsWithTheFailureMessage() throws Exception {
        AppInfo gone = item(105);
        gone.setApkUrl(gone.getApkUrl().replace("classic.apk", "missing.apk"));
        OnlinePreviewActivity activity = open(gone).get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        activity.findViewById(R.id.btn_middle).performClick();
        final String failed = activity.getString(R.string.download_error);
        waitFor("the message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(StoragePaths.getApkSavePath(gone)).exists());
        assertNull(shadowOf(nm).getNotification(gone.getId()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstalledItemIsApplied() {
        AppInfo neon = item(104);
        PackageInfo installed = new PackageInfo();
        installed.packageName = neon.getApkPackage();
        installed.versionCode = neon.getVersionCode();
        shadowOf(app.getPackageManager()).installPackage(installed);
        OnlinePreviewActivity activity = open(neon).get();
        Button button = (Button) activity.findViewById(R.id.btn_middle);
        assertEquals(activity.getString(R.string.set), button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(neon.getApkPackage(), ThemeHelper.loadPackageName(app));
        assertEquals(activity.getString(R.string.setUnlock_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPricedItemStaysToBuyWhenBillingAnswersUnpaid() throws Exception {
        AppInfo ocean = item(102);
        OnlinePreviewActivity activity = open(ocean).get();
        final Button button = (Button) activity.findViewById(R.id.btn_middle);
        final String buy = activity.getString(R.string.buy_unlock, "2.0");
        assertEquals(buy, button.getText().toString());

        // the order comes from the server, then billing answers unpaid
        button.performClick();
        waitFor("the order", () -> ShadowLooper.shadowMainLooper().isIdle() && !isShowing(activity));
        assertEquals(buy, button.getText().toString());
        assertEquals(R.string.buy_unlock, button.getTag());
        assertFalse(PayRecordStore.getInstance(activity).isPaid("102", ocean.getApkPackage()));
        assertFalse(activity.getString(R.string.server_busy).equals(ShadowToast.getTextOfLatestToast()));

        // the same flow with a paid answer (the test's own call) offers the download
        SkyPayServer.answerNextPaymentPaidForTest();
        button.performClick();
        final String download = activity.getString(R.string.download);
        waitFor("the paid answer", () -> download.equals(button.getText().toString()));
        assertTrue(PayRecordStore.getInstance(activity).isPaid("102", ocean.getApkPackage()));
    }

    private static boolean isShowing(OnlinePreviewActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
