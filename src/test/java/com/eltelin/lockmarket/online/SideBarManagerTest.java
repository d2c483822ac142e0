package com.eltelin.lockmarket.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.allarel.bean.SideBarItemInfo;
import com.eltelin.sidemenu.SideMenuItemDetailBean;
import com.eltelin.sidemenu.SideMenuUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The side menu's app list from the stand-in server (stubs/server/market.json), fetched and stored
 * in the order the side menu's loader thread does it.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Test
    public void loadsTheSidebarListAndStoresItsItemsAndIcons() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        SideBarManager manager = new SideBarManager(context, new Handler(Looper.getMainLooper()));
        assertTrue(manager.isRequestDue());

        List<SideBarItemInfo> items = manager.fetchSideBarItems();
        assertEquals(2, items.size());
        assertEquals("Reader", items.get(0).getName());
        assertEquals("com.example.music.MainActivity", items.get(1).getStartParam());
        for (SideBarItemInfo item : items) {
            String iconName = item.getName() + item.getType();
            assertTrue(manager.downloadIcon(iconName, item.getIconUrl()));
            assertNotNull(SideMenuUtil.loadBitmap(StoragePaths.getSidebarIconPath(iconName)));
            SideMenuItemDetailBean detail = SideBarManager.fetchSideBarDetail(item);
            assertEquals(item.getApkPackage(), detail.getApkPackage());
            assertTrue(manager.downloadIcon(detail.getSavedName() + "_bg", detail.getPictureUrl()));
        }

        // kept for the next lock screens, which read it before asking again a day later
        List<SideBarItemInfo> stored = SideBarManager.readObjectArray("sidebar");
        assertEquals(2, stored.size());
        assertEquals("com.example.music", stored.get(1).getApkPackage());
        List<SideMenuItemDetailBean> detail = SideBarManager.readObjectArray("Music202");
        assertEquals("A music player.", detail.get(0).getDescription());
        assertFalse(manager.isRequestDue());
    }

    @Test
    public void aCacheFileHoldingAnotherTypeIsNotReadBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(StoragePaths.getListPath("sidebar"));
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new Date[] { new Date() });
        }
        assertNull(SideBarManager.readObjectArray("sidebar"));
    }
}
