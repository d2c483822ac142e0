package com.eltelin.lockmarket.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.allarel.request.UploadDeviceInfo;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.allarel.response.RespDeviceInfo;
import com.kyo.codec.HttpUtil;
import com.kyo.codec.exception.RequestException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceInfoUploader {

    public static final void uploadDeviceInfo(Context context, Handler handler) {
        if (context.getSharedPreferences("RunLog", Context.MODE_PRIVATE)
                .getBoolean("DeviceInfo", true)) {
            if (PackageUtils.isNetworkAvailable(context)) {
                Thread thread = new Thread(new DeviceInfoTask(context, handler));
                thread.start();
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    private static final class DeviceInfoTask implements Runnable {

        private Context context;

        private Handler handler;

        public DeviceInfoTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public final void run() {
            UploadDeviceInfo deviceInfo = new UploadDeviceInfo();
            String[] deviceInfoParams = null;
            try {
                DeviceInfoConfig config = new DeviceInfoConfig(context);
                config.loadConfig();
                deviceInfoParams = new String[4];
                deviceInfoParams = config.getConfigValues();
                String debug = "------getDeviceInfo---" + deviceInfoParams[0] + "," + deviceInfoParams[1] + ","
                        + deviceInfoParams[2] + "," + deviceInfoParams[3];
            } catch (Exception e) {
            }
            deviceInfo.setUuId(context.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getString(
                    "uuid", null));
            deviceInfo.setYlDefManufacturer(deviceInfoParams[0]);
            deviceInfo.setYlDefPhoneType(deviceInfoParams[1]);
            deviceInfo.setYlDefRemark(deviceInfoParams[2]);
            deviceInfo.setIsPushTag(deviceInfoParams[3]);
            deviceInfo.setClientType(0);

            {
                String product = Build.PRODUCT;
                if (product.length() > 32) {
                    product = product.substring(0, 32);
                }
                deviceInfo.setManufacturer(product);
            }

            {
                String model = Build.MODEL;
                if (model.length() > 32) {
                    model = model.substring(0, 32);
                }
                deviceInfo.setModel(model);
            }

            deviceInfo.setSDKVersion(Build.VERSION.SDK_INT);

            {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                deviceInfo.setScreenWidth(dm.widthPixels);
                deviceInfo.setScreenHeight(dm.heightPixels);

                float density = dm.density;
                byte screenDpi;
                if (density <= 0.75F) {
                    screenDpi = 0;
                } else if (density <= 1.25F) {
                    screenDpi = 1;
                } else if (density <= 1.75F) {
                    screenDpi = 2;
                } else {
                    screenDpi = 3;
                }
                deviceInfo.setScreenDpi(screenDpi);
            }

            {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader("/proc/meminfo"));
                    // first line is "MemTotal: <kB> kB"
                    String line = reader.readLine();
                    String[] ramParams = line.split("\\s+");
                    deviceInfo.setRamSize(Integer.valueOf(ramParams[1]) / 1024);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                deviceInfo.setRomSize((int) (blockSize * blockCount / 1024L / 1024L));
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei == null) {
                imei = "0123456789abcde";
            }
            deviceInfo.setImei(imei);
            
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                imsi = "123456789abcdef";
            }
            deviceInfo.setImsi(imsi);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                GsmCellLocation location = (GsmCellLocation)((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
                deviceInfo.setLac(location.getLac());
                deviceInfo.setCellID(location.getCid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            {
                Configuration configuration = context.getResources().getConfiguration();
                int temp = 0;
                switch (configuration.mnc) {
                    case 0:
                    case 2:
                        temp = 0;
                        break;
                    case 1:
                        temp = 1;
                        break;
                    case 3:
                        temp = 2;
                        break;
                }

                deviceInfo.setMcc(String.valueOf(configuration.mcc));
                deviceInfo.setMnc(String.valueOf(configuration.mnc));
                deviceInfo.setOperator(temp);
            }

            deviceInfo.setRomVersion(getSystemInfo()[2]);

            {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                int netType = 0;

                // 1 only when connected over mobile data
                if (networkInfo != null && networkInfo.isConnected()
                        && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = 1;
                }
                deviceInfo.setNetType(netType);
            }

            {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        deviceInfo.setClientMac(connectionInfo.getMacAddress());
                    }
                }
            }

            deviceInfo.setPackageName(context.getPackageName());
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                deviceInfo.setVersionCode(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }

            try {
                RespDeviceInfo respDeviceInfo = HttpUtil.postData("http://device-info.example:54104/desktop/upload_device_info", deviceInfo, RespDeviceInfo.class);
                int result = 0;
                if (respDeviceInfo != null) {
                    result = respDeviceInfo.getResult();
                }

                if (result == RespDeviceInfo.RESULT_OK) {
                    SharedPreferences preferences = context.getSharedPreferences("RunLog", Context.MODE_PRIVATE);
                    String uuid = respDeviceInfo.getUuId();
                    String ylDefManufacturer = respDeviceInfo.getYlDefManufacturer();
                    String ylDefPhoneType = respDeviceInfo.getYlDefPhoneType();
                    String ylDefRemark = respDeviceInfo.getYlDefRemark();

                    preferences.edit().putString("uuid", uuid).commit();
                    preferences.edit().putString("ylDefRemark", ylDefRemark).commit();

                    if (!TextUtils.isEmpty(uuid)) {
                        preferences.edit().putBoolean("DeviceInfo", false).commit();
                    }

                    handler.sendEmptyMessage(0);
                }
            } catch (RequestException e) {
                String error = "ErrorCode: " + e.getErrorCode() + e;
            }
            context = null;
        }

        private final static String[] getSystemInfo() {
            String[] sysInfo = { "null", "null", "null", "null" };

            try {
                BufferedReader versionReader = new BufferedReader(new FileReader(
                        "/proc/version"), 8192);
                String[] versionParts = versionReader.readLine().split("\\s+");
                sysInfo[0] = versionParts[2];
                versionReader.close();
            } catch (IOException ex) {
            }

            sysInfo[1] = Build.VERSION.RELEASE;
            sysInfo[2] = Build.MODEL;
            sysInfo[3] = Build.DISPLAY;
            return sysInfo;
        }
    }
}
