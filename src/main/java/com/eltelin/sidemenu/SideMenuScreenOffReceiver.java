/*
 * On screen-off it counts the event and, once SideMenuUtil reports frequent boots, stores the
 * app's presence as the side-menu flag if it changed; on the custom "geturl" action it fetches a
 * URL from a remote service on a new thread and saves it as the side-menu text.
 */
package com.eltelin.sidemenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allarel.request.UnlockNaviRequest;
import com.allarel.response.UnlockNaviResponse;
import com.kyo.codec.HttpUtil;

public class SideMenuScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("screenoff", "onReceive ===start");
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            SideMenuUtil.incrementBootCount(context);

            if (SideMenuUtil.isFrequentBoot(context)) {
                final Boolean getexist = SideMenuUtil.isAppExisting(context);
                // The flag is rewritten only when it differs, stored as 1 or 0.
                if (getexist != Boolean.valueOf(SideMenuUtil.getSideMenuFlag(context))) {
                    SideMenuUtil.setSideMenuFlag(context, getexist.booleanValue() ? 1 : 0);
                }
            }
            Log.i("screenoff", "onReceive ===bootnumber =" + SideMenuUtil.getBootCount(context));
        } else if (intent.getAction().equals("com.eltelin.action.geturl")) {
            // The network call runs on its own thread because onReceive runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAndOpenUrl(context);
                }
            }).start();
        }
    }

    /**
     * Posts the device uuid and stops on a null response, a result other than 200 or a null url;
     * any exception is printed and swallowed, so nothing is saved.
     */
    public static void fetchAndOpenUrl(Context context) {
        try {
            DeviceConfig config = new DeviceConfig(context);
            UnlockNaviRequest request = new UnlockNaviRequest();
            request.setUuId(config.getUuid());
            UnlockNaviResponse response = HttpUtil.postData("http://203.0.113.122:54104/desktop/unlock_navi",
                    request, UnlockNaviResponse.class);
            Log.i("url_receiver", "response == " + response);
            if (response == null || response.getResult() != 200) {
                return;
            }
            String browserURL = response.getUrl();
            Log.i("url_receiver", "browserURL == " + browserURL);
            if (browserURL == null) {
                return;
            }
            SideMenuUtil.setSideMenuText(context, browserURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
