package com.eltelin.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.allarel.bean.SideBarItemInfo;
import com.eltelin.lockmarket.online.SideBarManager;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The detail panel of a sidebar app (shown when the app can't be launched) with the detail the
 * stand-in server (stubs/server/market.json) gives, and the APK download from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailInfoViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Test
    public void showsTheDetailFromTheServerAndDownloadsItsApk() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        final List<Message> downloads = new ArrayList<Message>();
        SideBarManager manager = new SideBarManager(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                downloads.add(Message.obtain(msg));
            }
        });
        SideBarItemInfo reader = manager.fetchSideBarItems().get(0);
        SideBarManager.fetchSideBarDetail(reader);

        // as the side menu opens it: the detail stored under the item's name and id
        String name = reader.getName() + reader.getApkId();
        List<SideMenuItemDetailBean> stored = SideBarManager.readObjectArray(name);
        SideMenuItemDetailBean detail = stored.get(0);
        String apkPath = StoragePaths.getApkPath(name);
        new File(apkPath).delete();
        AppDetailInfoView view = new AppDetailInfoView(context);
        final int[] clicked = {0};
        view.setListener(new OnSideMenuItemListener() {
            @Override
            public void onItemClick(int position, SideMenuItemBean item) {
                clicked[0] = position;
            }
        });
        activity.setContentView(view);
        view.toggleMenu(detail, apkPath, StoragePaths.getSidebarIconPath(detail.getSavedName() + "_bg"));

        assertTrue(view.isDetailVisible());
        assertEquals("A book reader.", ((TextView) view.findViewById(R.id.app_detail_description)).getText().toString());
        TextView title = (TextView) view.findViewById(R.id.app_detail_title);
        assertEquals("Download", title.getText().toString());

        // the button asks for the download (-2), which the side menu hands to the manager
        view.actionButton.performClick();
        assertEquals(-2, clicked[0]);
        assertTrue(manager.downloadFile(apkPath, detail.getApkUrl(), detail));
        assertEquals(detail.getApkSize().longValue(), new File(apkPath).length());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Message done = downloads.get(downloads.size() - 1);
        assertEquals(106, done.what);
        SideBarManager.DownloadProgress progress = (SideBarManager.DownloadProgress) done.obj;
        view.updateDownloadUi(progress.progress, (SideMenuItemDetailBean) progress.payload, 106, true, true);
        assertEquals("Install", title.getText().toString());
    }
}
