package com.eltelin.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideMenuBroadcastReceiverTest {

    @Test
    public void wifiStateChangeAsksTheMenuToRefreshItsToggles() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] handled = {0};
        Handler menuHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled[0] = msg.what;
            }
        };
        context.registerReceiver(new SideMenuBroadcastReceiver(menuHandler),
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.switcher_refresh, handled[0]);
    }
}
