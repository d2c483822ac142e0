package com.eltelin.lockmarket.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.allarel.bean.AppInfo;
import com.allarel.bean.TagInfo;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The market lists of the four tabs, asked of the stand-in server (stubs/server/market.json) at
 * the host the code names, which the test run's JVM settings send to this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LockMarketDataManagerTest {

    private LockMarketDataManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        manager = new LockMarketDataManager(context, new Handler(Looper.getMainLooper()));
    }

    private static Integer[] ids(List<? extends AppInfo> apps) {
        Integer[] ids = new Integer[apps.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = apps.get(i).getId();
        }
        return ids;
    }

    @Test
    public void eachTabGetsItsListFromTheServer() {
        // banner (category 5), boutique grid (type 1), all (type 0); Sunrise (106) needs host version 1600
        List<AppInfo> banner = manager.getCycleList(5, null);
        assertArrayEquals(new Integer[] {101, 102, 104}, ids(banner));
        assertArrayEquals(new Integer[] {101, 102, 104}, ids(manager.getListByType(1, null)));
        List<AppInfo> all = manager.getListByType(0, null);
        assertArrayEquals(new Integer[] {101, 102, 103, 104, 105}, ids(all));

        AppInfo ocean = all.get(1);
        assertEquals("Ocean", ocean.getName());
        assertEquals("com.example.locktheme.ocean", ocean.getApkPackage());
        assertEquals(Double.valueOf(2.0), ocean.getPrice());
        assertEquals(2, ocean.getDetailPictureUrls().length);

        List<TagInfo> tags = manager.getUnlockTagsList();
        assertEquals(3, tags.size());
        assertEquals("Blue", tags.get(1).getName());
        assertArrayEquals(new Integer[] {102, 103}, ids(manager.getAppListByTagId(tags.get(1).getId())));

        // the lists are kept for the next start, and the icons they name are fetched
        assertArrayEquals(new Integer[] {101, 102, 104}, ids(manager.readAppList(StoragePaths.cycleDir + 5,
                LockMarketDataManager.CRC_CYCLE + 5, LockMarketDataManager.LAST_TIME_CYCLE + 5)));
        assertEquals(3, manager.readTagsList().size());
        assertTrue(manager.downloadIconByUrl(ocean.getName(), ocean.getIconUrl()));
        File icon = new File(StoragePaths.getIconPath(ocean.getName()));
        assertEquals(new File("stubs/server/files/icon_ocean.png").length(), icon.length());
    }

    @Test
    public void askingAgainWithTheReturnedLastModifiedGetsNoNewList() {
        assertNotNull(manager.getListByType(0, null));
        assertNull(manager.getListByType(0, null));
        assertNotNull(manager.getUnlockTagsList());
        assertNull(manager.getUnlockTagsList());
        assertNotNull(manager.getAppListByTagId(3));
        assertNull(manager.getAppListByTagId(3));
    }

    @Test
    public void aRefusedRequestGivesNoListAndKeepsNoCache() {
        // a category and a tag the server does not have
        assertNull(manager.getCycleList(9, null));
        assertNull(manager.getAppListByTagId(77));
        assertNull(manager.readAppList(StoragePaths.cycleDir + 9, LockMarketDataManager.CRC_CYCLE + 9,
                LockMarketDataManager.LAST_TIME_CYCLE + 9));
        assertNull(manager.readAppList(StoragePaths.listDir + 77, LockMarketDataManager.CRC_ALL + 77,
                LockMarketDataManager.LAST_TIME_ALL + 77));
    }
}
