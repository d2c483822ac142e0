package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.LockerDaemonServiceTest;
import com.eltelin.lockmarket.SideMenuLayout;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.screen.AllRangeScreen2;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.draglayer.SlideFullScreenDragLayer;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock the service shows on screen-off unlocks and opens each index's target,
 * unlocks on Home, offers the bundled reader, and opens the side menu whose items reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockerDaemonServiceTest.NotForeground.class)
public class YLLockScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockerDaemonService> service;
    private YLLockScreenActivity lock;

    @Before
    public void showLock() throws Exception {
        DragActionView.browserUrl = null;
        service = LockerDaemonServiceTest.startWithStubTheme(app);
        lock = lockOnScreenOff();
    }

    private YLLockScreenActivity lockOnScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(YLLockScreenActivity.class, started).setup().get();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SideMenuLayout sideMenuLayout() {
        ViewGroup content = lock.findViewById(android.R.id.content);
        return (SideMenuLayout) content.getChildAt(0);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theBuiltInThemesSlideUnlocks() {
        lock.finish();
        ThemeHelper.savePackageName(app, app.getPackageName());
        lock = lockOnScreenOff();
        BaseScreen screen = (BaseScreen) sideMenuLayout().getChildAt(0);
        assertTrue(screen instanceof AllRangeScreen2);
        assertTrue(screen.dragLayer instanceof SlideFullScreenDragLayer);

        int half = ThemeHelper.getPixelWidth() / 2;
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 200 + half - 2 } }) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 600, 0);
            screen.dragLayer.dispatchTouchEvent(event);
            event.recycle();
        }
        assertFalse(lock.isFinishing());
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + half, 600, 0);
        screen.dragLayer.dispatchTouchEvent(event);
        assertTrue(lock.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void eachIndexStartsTheTargetTheCodeNamesAndFinishes() {
        List<Intent> started = new ArrayList<Intent>();
        DragActionView.browserUrl = "http://navi.example/start";
        for (int index = 1; index <= 6; index++) {
            lock.onIndexChanged(index);
            started.add(nextStarted());
        }
        assertTrue(lock.isFinishing());
        assertEquals(Intent.ACTION_DIAL, started.get(0).getAction());
        assertEquals(Intent.ACTION_MAIN, started.get(1).getAction());
        assertEquals("vnd.android-dir/mms-sms", started.get(1).getType());
        assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
        assertEquals(Uri.parse("http://navi.example/start"), started.get(2).getData());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", started.get(3).getAction());
        assertEquals("android.intent.action.MUSIC_PLAYER", started.get(4).getAction());
        assertEquals(Intent.ACTION_PICK, started.get(5).getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, started.get(5).getData());
        for (Intent intent : started) {
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void readerIsOpenedWhenInstalledAndOfferedFromTheAssetsWhenNot() throws Exception {
        File copy = new File(StoragePaths.configDir + "reader.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        confirmReaderDialog();
        assertEquals(app.getString(R.string.sdcarderror), ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
        assertEquals(null, nextStarted());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        confirmReaderDialog();
        assertArrayEquals(readAll(app.getAssets().open("reader.apk")), readAll(new FileInputStream(copy)));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(copy), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.eltelin.yunreader",
                app.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0).packageName);

        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.eltelin.yunreader";
        shadowOf(app.getPackageManager()).installPackage(reader);
        ComponentName readerActivity = new ComponentName("com.eltelin.yunreader", "com.eltelin.yunreader.ReaderActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(readerActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(readerActivity, launcher);
        lock.onIndexChanged(7);
        assertEquals(readerActivity, nextStarted().getComponent());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void readerInstalledWithoutALauncherEntryStillUnlocks() {
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.eltelin.yunreader";
        shadowOf(app.getPackageManager()).installPackage(reader);
        lock.onIndexChanged(7);
        assertEquals(null, nextStarted());
        assertTrue(lock.isFinishing());
    }

    private void confirmReaderDialog() {
        lock.onIndexChanged(7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(lock.isFinishing());
        dialog.getWindow().findViewById(R.id.dialog_sidemenu_install_btn_comfirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void batteryMissedCallsAndUnreadSmsReachTheScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        TextView level = lock.getWindow().getDecorView().findViewWithTag("battery_level");
        assertEquals("42%", level.getText().toString());

        Rows calls = new Rows(2);
        Rows sms = new Rows(1);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, calls);
        ShadowContentResolver.registerProviderInternal("sms", sms);
        Robolectric.buildActivity(YLLockScreenActivity.class).setup();
        assertEquals(2, ThemeHelper.currentPage);
        assertEquals(1, ThemeHelper.pageCount);
        assertEquals(String.valueOf(CallLog.Calls.MISSED_TYPE), calls.args[0]);
        assertEquals("0", sms.args[0]);

        calls.count = 3;
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        idle();
        assertEquals(3, ThemeHelper.currentPage);
    }

    /** The call log's or the SMS store's part: as many rows as set. */
    private static final class Rows extends ContentProvider {
        int count;
        String[] args;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            args = selectionArgs;
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
            for (int i = 0; i < count; i++) {
                cursor.addRow(new Object[] { i });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void homeKeyUnlocks() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(lock.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void theSideMenuHintShowsAfterTheLockComesUpAndIsCounted() {
        View hint = sideMenuLayout().findViewById(R.id.side_menu_hint);
        assertEquals(View.GONE, hint.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, hint.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, ThemeHelper.loadSlideDraw(app));
    }

    @Test
    public void edgeSwipeOpensTheSideMenuAndItsDialerItemReachesTheLock() {
        SideMenuLayout layout = sideMenuLayout();
        BaseScreen screen = (BaseScreen) layout.getChildAt(0);
        float edge = 1;
        float far = edge + app.getResources().getDimensionPixelSize(R.dimen.side_menu_width) + 1;
        long now = SystemClock.uptimeMillis();
        for (Object[] step : new Object[][] { { MotionEvent.ACTION_DOWN, edge }, { MotionEvent.ACTION_MOVE, far }, { MotionEvent.ACTION_UP, far } }) {
            MotionEvent event = MotionEvent.obtain(now, now, (Integer) step[0], (Float) step[1], 300, 0);
            screen.dragLayer.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(layout.getSideMenuView().isMenuShown());

        layout.onItemClick(R.id.side_menu_phone, null);
        idle();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(lock.isFinishing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
