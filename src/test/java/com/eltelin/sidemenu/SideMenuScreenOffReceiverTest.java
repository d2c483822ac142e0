package com.eltelin.sidemenu;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.eltelin.lockmarket.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SideMenuScreenOffReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    @Test
    public void geturlBroadcastStoresTheUrlTheServerAnswersForTheBrowserItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("RunLog", Context.MODE_PRIVATE).edit().putString("uuid", "u-7").commit();
        context.sendBroadcast(new Intent("com.eltelin.action.geturl"));
        // the receiver asks the server on a thread of its own
        MainLooper.waitFor("the url", 10000, () -> SideMenuUtil.getSideMenuText(context) != null);
        String url = SideMenuUtil.getSideMenuText(context);
        assertTrue(url, url != null && url.endsWith("/files/start.html?uuid=u-7"));
    }
}
