/*
 * Checks a remote server for a newer build of this app and downloads the APK to external storage.
 * checkUpdate builds a device-profile request with buildRequest and posts it on a worker thread
 * when the stored timestamp is more than a week old. The reply comes back as message 100 to a
 * handler on the calling thread, which copies the APK details into fields. It then either
 * downloads silently (strategy 1) or asks the user first (strategy 0). startDownload runs
 * downloadTask on another thread, which reports progress and completion through the instance
 * handler; in strategy 0 its finish branch opens the package installer, and the static fields
 * idle, updateStrategy, apkFilePath and apkInfo are shared by all instances.
 */
package com.eltelin.lockmarket.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allarel.bean.ApkInfo;
import com.allarel.request.UnlockUpdateRequest;
import com.allarel.response.UnlockUpdateResponse;
import com.kyo.codec.HttpUtil;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.widget.custom.CustomDialog;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public final class UpdateChecker {

	private final String tag = "UpdateCheck";

	/**
	 * Computed once per instance from the external storage root; downloadTask creates the
	 * directory on demand and appends Unlock_<versionName>.apk to it.
	 */
	private String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltelinUnlockdownload/Update/";
	/**
	 * Set from the server reply: 0 shows dialogs and launches the installer, 1 downloads with no
	 * UI. Being static, it is read by every instance and handler.
	 */
	public static int updateStrategy = 0;

	ProgressBar progressBar;
	Dialog progressDialog;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler on message 1.
	 */
	private int progress;
	private boolean cancelled = false;
	private Context context;
	private String apkUrl = "";

	/**
	 * Stays empty until downloadTask runs with storage mounted; an empty value makes downloadTask
	 * send message 0.
	 */
	public static String apkFilePath = "";
	private String description = "";
	private long apkSize = 0L;
	private String versionName = null;
	public static ApkInfo apkInfo = null;
	/**
	 * The widgetupdate preferences, holding the lastest timestamp that gates the weekly check.
	 */
	private SharedPreferences prefs;
	/**
	 * Built when the instance is constructed, so it posts to that thread's looper and lets the
	 * download thread hand UI work back to it. Codes: 0 storage error, 1 progress, 2 finished, 3
	 * launch the package named in obj.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				if (updateStrategy == 0) {
					// progressBar only exists after the user accepted the dialog, which is why
					// strategy is checked first.
					progressBar.setProgress(progress);
				}
				break;

			case 2:
				idle = true;
				if (updateStrategy == 1) {

				} else if (updateStrategy == 0) {
					progressDialog.dismiss();
					Log.i("install", "install");
					idle = true;
					final File file = new File(apkFilePath);

					if (file.exists()) {
						final Intent install = new Intent(Intent.ACTION_VIEW);
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
						context.startActivity(install);
					}
					// Written after the installer intent, whether or not the file was found.
					context.getSharedPreferences("RunLog", Context.MODE_PRIVATE).edit().putBoolean("DeviceInfo", true).commit();
				}
				break;

			case 0:
				if (updateStrategy == 0) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
				break;

			case 3:
				try {
					final PackageManager pckManager = context.getPackageManager();
					final String pakageName = ((String) message.obj);
					Log.i("pakageName aaaa", " =" + pakageName);

					// getLaunchIntentForPackage gives null for a package that is missing or has no
					// launcher activity; the resulting exception is caught below and only logged.
					final Intent startApp = pckManager.getLaunchIntentForPackage(pakageName);

					startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(startApp);
				} catch (Exception localException) {
					localException.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * False from startDownload until message 2, or the reuse of a complete file, sets it back.
	 */
	public static boolean idle = true;

	public UpdateChecker(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("widgetupdate", Context.MODE_PRIVATE);
	}

	public final void checkUpdate(final Context context) {
		// The request is built on the calling thread before the worker starts, so the worker only
		// performs the network post.
		final UnlockUpdateRequest request = buildRequest(context);

		// Bound to the caller's looper; only code 100 carries a server reply.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					int serverVersionCode = 0;
					UnlockUpdateResponse response = (UnlockUpdateResponse) msg.obj;
					String packageName = "";
					long lastest = 0;

					if (response != null && response.getLastest() != null) {
						lastest = response.getLastest();
						// The server-supplied time, not the device clock, becomes the next gate
						// value.
						saveCurrentTime(lastest);
					}

					if (response != null && response.getRespCode() != null && response.getRespCode() == 200) {
						ApkInfo info = response.getUnlockInfo();
						if (info != null) {
							apkInfo = info;

							apkUrl = info.getApkUrl();
							// A missing version code counts as 1000, so the offer wins over any
							// lower local code.
							serverVersionCode = info.getVersionCode() == null ? 1000 : info.getVersionCode();
							versionName = info.getVersionName();
							packageName = info.getApkPackage();
							updateStrategy = info.getUpdateStrategy() == null ? 0 : info.getUpdateStrategy();
							apkSize = info.getApkSize() == null ? 0 : info.getApkSize();
							description = info.getDescription();
						}

						String respCodeString = "respcode============" + response.getRespCode();
						// The update path runs only when a network is available and the server
						// code is strictly greater; equal codes do nothing.
						if (PackageUtils.isNetworkAvailable(context) && serverVersionCode > getLocalVersionCode(context)) {
							String logString2 = "localversioncode==" + getLocalVersionCode(context);
							if (updateStrategy == 1) {
								// Any file at the previous static path is removed before a silent
								// download.
								File file = new File(apkFilePath);
								if (file.exists()) {
									file.delete();
								}
								startDownload();
							} else if (updateStrategy == 0) {
								// The dialog needs an Activity window; with any other context,
								// strategy 0 ends here with no prompt.
								if (context == null || !(context instanceof Activity)) {
									return;
								}

								String message = context.getString(R.string.has_new_version);
								if (description != null && !"".equals(description)) {
									message = message + "\n" + description;
								}

								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setTitle(R.string.update_version);
								builder.setMessage(message);

								builder.setPositiveButton(new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// The progress dialog is shown before startDownload so
										// that progressBar and progressDialog are set when
										// messages 1 and 2 arrive.
										CustomDialog.Builder builder = new CustomDialog.Builder(context);
										builder.setTitle(R.string.downloading_the_new_version);
										View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
										progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
										builder.setCustomView(view);
										progressDialog = builder.create();
										// Not cancelable, so it stays until the handler or
										// downloadTask dismisses it.
										progressDialog.setCancelable(false);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.show();

										startDownload();
									}
								});
								builder.setNegativeButton(new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								});

								builder.create().show();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A stored 0 passes
		// on any current clock, and Math.abs also lets a stored time ahead of the device clock
		// count as elapsed.
		long now = Calendar.getInstance().getTimeInMillis();
		// Ask the server at most once a week
		if (Math.abs(now - prefs.getLong("lastest", 0)) > 7 * 24 * 60 * 60 * 1000) {
			String sdCardStatus = Environment.getExternalStorageState();
			// The whole check is skipped when external storage is not mounted, since the APK would
			// be saved there.
			if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				new Thread() {
					@Override
					public void run() {
						// If the post or toString throws, what stays 0 and the handler's default
						// branch ignores the message.
						Message msg = new Message();
						try {
							String url = "http://update.example:54104/desktop/unlock_lastest";
							UnlockUpdateResponse response = HttpUtil.postData(url, request, UnlockUpdateResponse.class);
							String logString = "response===" + response.toString();
							msg.what = 100;
							msg.obj = response;
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}

	}

	/**
	 * commit writes synchronously, so the value is stored before the handler goes on.
	 */
	private void saveCurrentTime(final long time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("lastest", time);
		edit.commit();
	}

	private static String[] readSystemInfo() {
		// 获取内核版本，系统版本，手机型号，ROM版本。
		String[] various_information = { "null", "null", "null", "null" };
		try {
			FileReader fr = new FileReader("/proc/version");
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// The third whitespace token of /proc/version is taken; for example "Linux version
			// 3.4.0 (...)" gives "3.4.0". Any element that fails to load keeps the text "null".
			String[] array = localBufferedReader.readLine().split("\\s+");
			various_information[0] = array[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}

		various_information[1] = Build.VERSION.RELEASE;
		various_information[2] = Build.MODEL;
		various_information[3] = Build.DISPLAY;
		return various_information;
	}

	/**
	 * Builds the update request from device, config and stored preference data.
	 */
	private UnlockUpdateRequest buildRequest(final Context context) {

		UnlockUpdateRequest request = new UnlockUpdateRequest();

		// These RunLog preferences and the config come from this.context, while the display,
		// telephony and package lookups below use the parameter.
		SharedPreferences prefs = this.context.getSharedPreferences("RunLog", Context.MODE_PRIVATE);

		Log.i(tag, "uuid-------" + prefs.getString("uuid", null));
		request.setUuId(prefs.getString("uuid", null));
		String[] configInfos = new String[4];
		try {
			DeviceInfoConfig config = new DeviceInfoConfig(this.context);
			config.loadConfig();
			configInfos = new String[4];
			// If DeviceInfoConfig throws, configInfos stays an array of four nulls, so all four
			// config-derived fields below become null.
			configInfos = config.getConfigValues();
		} catch (Exception e) {
			e.printStackTrace();
		}

		request.setIsPushTag(configInfos[3]);

		String ylDefManufacturer = prefs.getString("ylDefManufacturer", null);
		String ylDefPhoneType = prefs.getString("ylDefPhoneType", null);
		String ylDefRemark = prefs.getString("ylDefRemark", null);

		// Values saved in RunLog override the config defaults one field at a time.
		if (ylDefManufacturer == null) {
			request.setYlDefManufacturer(configInfos[0]);
		} else {
			request.setYlDefManufacturer(ylDefManufacturer);
		}
		if (ylDefPhoneType == null) {
			request.setYlDefPhoneType(configInfos[1]);
		} else {
			request.setYlDefPhoneType(ylDefPhoneType);
		}
		if (ylDefRemark == null) {
			request.setYlDefRemark(configInfos[2]);
		} else {
			request.setYlDefRemark(ylDefRemark);
		}
		String ylLauncherVerCode = "ylDefRemark==" + ylDefRemark + "   " + "ylDefManufacturer==" + ylDefManufacturer + " "
				+ "ylDefPhoneType== " + ylDefPhoneType;
		request.setClientType(0);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		request.setScreenWidth(dm.widthPixels);
		request.setScreenHeight(dm.heightPixels);

		float density = dm.density;
		Byte screenDpi = 0;
		// For example density 1.5 is above 1.25 and at most 1.75, giving 2; 3.0 falls through to
		// 3.
		if (density <= 0.75f) {
			screenDpi = 0;
		} else if (density <= 1.25f) {
			screenDpi = 1;
		} else if (density <= 1.75f) {
			screenDpi = 2;
		} else {
			screenDpi = 3;
		}
		request.setScreenDpi(screenDpi);

		String manufacturer = Build.BRAND;
		// Brand and model are cut to their first 32 characters.
		if (manufacturer.length() > 32) {
			manufacturer = manufacturer.substring(0, 32);
		}
		request.setManufacturer(manufacturer);

		String model = Build.MODEL;
		if (model.length() > 32) {
			model = model.substring(0, 32);
		}
		request.setModel(model);

		request.setSDKVersion(Build.VERSION.SDK_INT);

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"));
			// The first line reads like "MemTotal: 2048000 kB"; token 1 divided by 1024 gives
			// 2000, the RAM size in MB.
			String[] memTotal = br.readLine().split("\\s+");
			request.setRamSize(Integer.valueOf(memTotal[1]) / 1024);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		File root = Environment.getDataDirectory();
		StatFs fsroot = new StatFs(root.getPath());
		// The factors are widened to long so large partitions do not overflow int: 1,000,000
		// blocks of 4096 bytes is 4,096,000,000 bytes, reported as 3906 MB.
		request.setRomSize((int) (((long) fsroot.getBlockCount() * (long) fsroot.getBlockSize() / 1024 / 1024)));

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null id is replaced by a fixed string so the field is never null; any exception
			// leaves both fields unset.
			request.setImei(imei == null ? "0123456789abcde" : imei);

			String imsi = tm.getSubscriberId();
			request.setImsi(imsi == null ? "123456789abcdef" : imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The cast fails for non-GSM locations and getCellLocation can return null; either way
			// the exception is logged and lac and cellID stay unset.
			GsmCellLocation location = (GsmCellLocation) ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
			request.setLac(location.getLac());
			request.setCellID(location.getCid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Configuration config = context.getResources().getConfiguration();
		Byte operator = 0;
		// Maps mnc 1 to operator 1 and mnc 3 to 2; every other mnc gives 0.
		switch (config.mnc) {
		case 0:
			operator = 0;
			break;
		case 1:
			operator = 1;
			break;
		case 2:
			operator = 0;
			break;
		case 3:
			operator = 2;
			break;
		default:
			operator = 0;
			break;
		}

		request.setMcc(String.valueOf(config.mcc));
		request.setMnc(String.valueOf(config.mnc));
		request.setOperator(operator);

		// Only element 2 of readSystemInfo, Build.MODEL, is sent, as the ROM version.
		request.setRomVersion(readSystemInfo()[2]);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Byte type = 0;
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		// A connected mobile network gives 1; Wi-Fi, other types or no connection give 0.
		if (netWorkInfo != null && netWorkInfo.isConnected()) {
			if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = 1;
			}
		}
		request.setNetType(type);

		try {
			// The version code stays unset if the package lookup fails.
			request.setVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return request;
	}

	final void startDownload() {
		final Thread downloadThread = new Thread(downloadTask);
		downloadThread.start();
		idle = false;
	}

	private Runnable downloadTask = new Runnable() {
		public final void run() {
			try {
				// Uses versionName from the last reply, so a null name yields Unlock_null.apk.
				final String fileName = "Unlock_" + versionName + ".apk";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					final File file = new File(downloadDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = downloadDir + fileName;

				}

				// apkFilePath is only assigned when storage is mounted; while it still holds its
				// initial empty literal, the handler shows the storage error toast.
				if (apkFilePath == null || apkFilePath == "") {
					handler.sendEmptyMessage(0);
				} else {
					final File file = new File(apkFilePath);
					// A file whose length equals the server's apkSize is reused without
					// downloading; with strategy 0 the installer is started from this thread.
					if (file.exists() && file.length() == apkSize) {
						if (updateStrategy != 0) {
						} else if (updateStrategy == 0) {
							progressDialog.dismiss();
							idle = true;
							final File apkfile = new File(apkFilePath);
							if (apkfile.exists()) {
								final Intent install = new Intent(Intent.ACTION_VIEW);
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								install.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
								context.startActivity(install);
							}
						}
					} else {
						if (file.exists()) {
							{
								file.delete();
							}
						}

						FileOutputStream fos = new FileOutputStream(file);
						HttpURLConnection conn = null;
						InputStream is = null;
						boolean finished = false;
						try {
							URL url = new URL(apkUrl);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							// getContentLength returns -1 when the server sends no length, which
							// keeps progress at 0.
							int length = conn.getContentLength();

							is = conn.getInputStream();
							byte[] buffer = new byte[1024];

							int count = 0;
							do {
								int len = is.read(buffer);
								count += Math.max(len, 0);
								// For example, 512 of 2048 bytes gives 25.
								progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
								handler.sendEmptyMessage(1);
								// read returns -1 at end of stream, which marks the download
								// finished and sends message 2.
								if (len > 0) {
									fos.write(buffer, 0, len);
								} else {
									finished = true;
									handler.sendEmptyMessage(2);
									break;
								}
								if (cancelled) {
									break;
								}

							} while (true);
						} finally {
							fos.close();
							// A partial download is deleted so a later run cannot take it for a
							// complete file by its length.
							if (!finished) {
								file.delete();
							}
							if (is != null) {
								is.close();
							}
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取本地软件版本号
	 */
	public static int getLocalVersionCode(Context ctx) {
		// Returns -1 when the fixed package name is not installed; checkUpdate compares this value
		// against the server's code.
		int versionCode = -1;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo("com.eltelin.unlock.babaqunaer.independent", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		}
		return versionCode;
	}
}
