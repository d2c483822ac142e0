/*
 * Takes a one-time snapshot of hardware, telephony, network and package facts in the
 * package-private constructor, plus a few values read from two SharedPreferences files. Each probe
 * runs on its own, so one that throws leaves its field null while the later probes still run. Only
 * the uuid, imei, imsi, package name, version code and the three predefined device strings have
 * getters. The uuid getter reads preferences again whenever its cached value is empty.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备一般信息
 */
public final class DeviceInfo {
	/* package */DeviceInfo(Context context) {
		// The context must be stored before loadPrefs runs, because getUuid later calls loadPrefs
		// again through this field.
		this.context = context;
		loadPrefs(context);

		manufacturer = Build.MANUFACTURER; // manufacturer
		model = Build.MODEL; // model
		sdkInt = android.os.Build.VERSION.SDK_INT; // sdk

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels; // width
		screenHeight = dm.heightPixels; // height
		// Buckets the density scale: 0.75 and below gives 0, up to 1.25 gives 1, up to 1.75 gives
		// 2, and anything higher gives 3. For example, a scale of 2.0 lands in 3.
		if (dm.density <= 0.75f) { // dpi
			density = 0;
		} else if (dm.density <= 1.25f) {
			density = 1;
		} else if (dm.density <= 1.75f) {
			density = 2;
		} else {
			density = 3;
		}
		BufferedReader reader = null;
		try {
			// Reads only the first line of /proc/meminfo, whose second whitespace-separated token
			// is total memory in kB. For example, 2048000 kB divides down to 2000 MB.
			FileReader fileReader = new FileReader("/proc/meminfo"); // memory
			reader = new BufferedReader(fileReader);
			String s = reader.readLine();
			String[] parts = s.split("\\s+");
			memoryMb = Integer.valueOf(parts[1]).intValue() / 1024;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		File dataDir = Environment.getDataDirectory(); // storage
		StatFs statFs = new StatFs(dataDir.getPath());
		// The cast to long happens before the multiply, so block count times block size cannot
		// overflow an int. For example, 4,000,000 blocks of 4096 bytes gives 15,625 MB.
		long totalBytes = (long) statFs.getBlockCount() * statFs.getBlockSize();
		storageMb = (int) (totalBytes / 1024L / 1024L);
		
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// imei
			String deviceId = tm.getDeviceId();
			// A null id from the telephony service is replaced by a fixed string, so the field is
			// never null once this block completes.
			imei = deviceId == null ? "0123456789abcde" : deviceId;
			// imsi
			String subscriberId = tm.getSubscriberId();
			imsi = subscriberId == null ? "123456789abcdef" : subscriberId;
			Log.i("online.LocalInfo", "imei and imsi loaded");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The cast throws for a non-GSM location, and a null location throws when accessed; in
			// either case the catch leaves lac and cid null.
			GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation(); // lac, cid
			lac = Integer.valueOf(gsmCellLocation.getLac());
			cid = Integer.valueOf(gsmCellLocation.getCid());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Configuration configuration = context.getResources().getConfiguration();
		mcc = String.valueOf(configuration.mcc); // mcc
		mnc = String.valueOf(configuration.mnc); // mnc
		// The carrier code comes from mnc alone: 1 maps to 1, 3 maps to 2, and 2 or any other
		// value maps to 0.
		switch (configuration.mnc) { // carrier
		case 1:
			carrier = 1;
			break;
		case 2:
			carrier = 0;
			break;
		case 3:
			carrier = 2;
			break;
		default:
			carrier = 0;
			break;
		}

		osVersion = Build.VERSION.RELEASE; // os version

		// get mobile data connect status
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Set to 1 only when an active network exists, is connected and is of mobile type; Wi-Fi
		// or no network gives 0.
		mobileConnected = (networkInfo != null && networkInfo.isConnected() &&
				networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0);

		// mac address
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// macAddress stays null when the Wi-Fi service or its connection info is missing.
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		}

		packageName = context.getPackageName(); // package name
		
		// version code
		try {
			// versionCode stays null if the package lookup fails.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void loadPrefs(Context context) {
		// uuid comes from the RunLog preferences and may be null until something else writes it
		// there.
		SharedPreferences prefs = context.getSharedPreferences("RunLog", Context.MODE_PRIVATE);
		uuid = prefs.getString("uuid", null); // UUID
		
		prefs = context.getSharedPreferences("yl_plant_unlock_config", Context.MODE_PRIVATE);
		defManufacturer = prefs.getString("ylDefManufacturer", null);
		defPhoneType = prefs.getString("ylDefPhoneType", null);
		defRemark = prefs.getString("ylDefRemark", null);
	}

	private Context context;
	private String uuid; // UUID
	private String manufacturer; // 生产厂商
	private String model; // 机型
	private Integer sdkInt; // SDK版本
	private Integer screenWidth; // 屏幕宽度
	private Integer screenHeight; // 屏幕高度
	private Byte density; // 屏幕像素密度
	private Integer memoryMb; // 机器运存
	private Integer storageMb; // Storage Memory
	private String imei; // IMEI
	private String imsi; // IMSI
	private String mcc; // MCC
	private String mnc; // MNC
	private Integer lac; // LAC
	private Integer cid; // CID
	private Integer carrier; // ISP
	private String osVersion; // OS版本
	private Integer mobileConnected; // 是否通过移动网络连接(0:未连接; 1:已连接)
	private String macAddress; // MAC地址
	private String packageName; // 包名
	private Integer versionCode; // 应用版本号
	
	private String defManufacturer; // 预定义生产商
	private String defPhoneType;	// 预定义机型
	private String defRemark;		// 预定义备注

	public final String getUuid() {
		// A null or empty uuid triggers a fresh read, so a value stored after construction is
		// picked up. This depends on the context kept by the constructor.
		if (uuid == null || uuid.equalsIgnoreCase("")) {
			loadPrefs(context);
		}
		return uuid;
	}
	
	public final String getImsi() {
		return imsi;
	}
	
	public final String getImei() {
		return imei;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final Integer getVersionCode() {
		return versionCode;
	}
	
	public final String getDefManufacturer() {
		return defManufacturer;
	}

	public final String getDefPhoneType() {
		return defPhoneType;
	}

	public final String getDefRemark() {
		return defRemark;
	}
}
