package com.eltelin.lockmarket.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.allarel.request.UploadDeviceInfo;
import com.eltelin.lockmarket.MainLooper;
import com.allarel.response.RespDeviceInfo;
import com.kyo.codec.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The device-info upload against the stand-in server (stubs/server) at the host the code names,
 * which the test run's JVM settings send to this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUploaderTest {

    private static final String URL = "http://device-info.example:54104/desktop/upload_device_info";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
    }

    private int nextMessage() throws InterruptedException {
        MainLooper.waitFor("a message from the uploader", 20000, () -> !messages.isEmpty());
        return messages.remove(0);
    }

    @Test
    public void firstRunUploadsAndStoresTheUuidThenReportsItIsDone() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("460001234567890");

        DeviceInfoUploader.uploadDeviceInfo(context, handler);
        assertEquals(0, nextMessage());

        SharedPreferences runLog = context.getSharedPreferences("RunLog", Context.MODE_PRIVATE);
        assertFalse(runLog.getBoolean("DeviceInfo", true));
        // the uuid stored is the one the server gives this device (its imei, imsi, MAC and package)
        UploadDeviceInfo sameDevice = new UploadDeviceInfo();
        sameDevice.setImei("356938035643809");
        sameDevice.setImsi("460001234567890");
        sameDevice.setClientMac(((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress());
        sameDevice.setPackageName(context.getPackageName());
        String uuid = HttpUtil.postData(URL, sameDevice, RespDeviceInfo.class).getUuId();
        assertNotNull(uuid);
        assertEquals(uuid, runLog.getString("uuid", null));

        DeviceInfoUploader.uploadDeviceInfo(context, handler);
        assertEquals(1, nextMessage());
        assertEquals(uuid, runLog.getString("uuid", null));
    }
}
