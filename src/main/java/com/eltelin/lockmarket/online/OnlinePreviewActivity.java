/*
 * Shows the detail page for one item passed in the launching intent as an AppInfo, and drives a
 * single action button through buy, download, update, install and set states. onCreate fills the
 * text views and preview pager from that AppInfo, onStart fetches preview pictures on a background
 * thread and registers a broadcast receiver, and onResume picks the button state from the
 * installed package, the saved APK file and the stored payment record. The button's tag holds the
 * string resource id of its current state, and OnMiddleBtnClick switches on it to download,
 * install, launch, apply or start a payment. Background work reports back through messages to
 * uiHandler and payHandler, whose handleMessage runs on the thread that created the activity.
 */
package com.eltelin.lockmarket.online;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allarel.bean.AppInfo;
import com.allarel.request.UnlockPayRequest;
import com.allarel.response.UnlockPayResponse;
import com.kyo.codec.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LinePageIndicator;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.pay.PayMessageHandler;
import com.eltelin.lockmarket.pay.PayRecordStore;
import com.eltelin.lockmarket.pay.SkyPayLauncher;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.custom.WaitingDialog;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.HashMap;

public class OnlinePreviewActivity extends Activity {
	// 任务管理器
	private DownloadTaskManager downloadManager = null;

	// 下载器
	LockMarketDataManager downloader = null;

	// 启动此activity的启动意图
	AppInfo appInfo = null;

	/**
	 * Item id from the AppInfo; unlockId holds it as a decimal string, and both key the payment
	 * record and the income report after a purchase.
	 */
	int appId = 0;

	// 应用的价格
	Double price = 0.0;

	Context context;

	private ProgressDialog progressDialog = null;

	/**
	 * Download source for the APK; the worker thread in startDownload does nothing when this or
	 * appName is null.
	 */
	private String apkUrl;

	private TextView titleView;
	private TextView sizeView;
	private TextView authorView;
	private TextView downloadCountView;
	private TextView updateTimeView;
	private TextView descriptionView;
	/**
	 * OnMiddleBtnClick casts this button's tag to Integer, so each place that changes the label
	 * also sets the tag to the same string resource id.
	 */
	Button actionButton;
	private LinePageIndicator indicator;
	private AdapterPreview adapter;

	/**
	 * Shown while an install or set is pending; uiHandler dismisses it after any message that does
	 * not return early.
	 */
	private WaitingDialog loadingDialog;

	String[] mPicUrls;

	/**
	 * Price in hundredths as a decimal string, for example 2.5 becomes "250"; "0" marks a free
	 * item in onResume, and payHandler maps it to a pay type.
	 */
	String priceFen;

	private boolean needBuy = false;

	private Toast toast = null;

	/**
	 * Receives results from LockMarketDataManager, from the preview thread and from this
	 * activity's own sendEmptyMessage calls. Failure cases show a toast and drop the download
	 * task; the two cases that return early also skip the loadingDialog dismissal at the end.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SETUNLOCK_SUCCESS: // 设置解锁成功
				// Clears any still-queued success message before finishing, since both the
				// receiver and the set action post this code.
				uiHandler.removeMessages(WHAT_SETUNLOCK_SUCCESS);
				toast = StoragePaths.showToast(toast, context, R.string.setUnlock_success);
				finish();
				break;
			case WHAT_SETUNLOCK_FAILURE: // 设置解锁失败
				toast = StoragePaths.showToast(toast, context, R.string.setUnlock_failed);
				break;
			// Posted by the onStart thread after every picture URL was requested; the adapter is
			// reloaded with the same appName and count it was built with.
			case 4: // 下载到了所有图片
				indicator.notifyDataSetChanged();
				int count = mPicUrls == null ? 0 : mPicUrls.length;
				adapter.reload(appName, count);
				break;
			case LockMarketDataManager.MSG_CONNECT_SCUESSED: // 已经提交下载请求
				toast = StoragePaths.showToast(toast, context, R.string.download_start);
				LockMarketDataManager.ProgressInfo progressInfo = (LockMarketDataManager.ProgressInfo) msg.obj;
				// Registers a notifier for this activity's appInfo and starts it at the reported
				// progress; later progress messages find it again by their target.
				DownloadNotifier currTask = downloadManager
						.createTask(appInfo);
				if (currTask != null) {
					currTask.begin(progressInfo.progress);
				}
				return;
			case LockMarketDataManager.MSG_CONNECT_ERROR: // 网络异常,请重新下载”
				toast = StoragePaths.showToast(toast, context, R.string.network_error);
				// Removing the task lets startDownload accept a new request, since it refuses
				// while the manager still contains the package.
				cancelTask(((AppInfo) msg.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_FILE_NOT_FOUND: // “文件错误,请重新下载”
				toast = StoragePaths.showToast(toast, context, R.string.file_error);
				cancelTask(((AppInfo) msg.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_DOWNLOAD_PROGRESS: // 下载进度
				LockMarketDataManager.ProgressInfo pi = (LockMarketDataManager.ProgressInfo) msg.obj;
				DownloadNotifier notifier = downloadManager
						.getTask(((AppInfo) pi.target));
				if (notifier != null) {
					notifier.updateProgress(pi.progress);
				}
				return;
			case LockMarketDataManager.MSG_FILE_EXIST: // 下载完成，准备安装
				LockMarketDataManager.ProgressInfo progressInfo2 = (LockMarketDataManager.ProgressInfo) msg.obj;
				// This local AppInfo comes from the message; the file path below is built from the
				// activity's appInfo field instead.
				AppInfo appInfo = (AppInfo) progressInfo2.target;
				DownloadNotifier currTask2 = downloadManager.getTask(appInfo);
				if (currTask2 != null) {
					currTask2.showInstalling();
				}
				toast = StoragePaths.showToast(toast, context, R.string.install_start);
				installApk(StoragePaths.getApkSavePath(OnlinePreviewActivity.this.appInfo), appInfo.getApkPackage());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("aid", appInfo.getId().toString());
				map.put("pkg", appInfo.getApkPackage());
				MobclickAgent.onEvent(context, "downloadLockOk", map);
				break;
			// Codes 120 to 122 act on packageName, the item shown on this page; success switches
			// the button to the set state.
			case 120: // 已经安装完成
				toast = StoragePaths.showToast(toast, context, R.string.install_finish);
				actionButton.setText(R.string.set);
				actionButton.setTag(R.string.set);
				cancelTask(packageName);
				break;
			case 121: // 安装失败
				toast = StoragePaths.showToast(toast, context, R.string.install_failure);
				cancelTask(packageName);
				break;
			// Posted by installApk just before the system installer opens, so the download task is
			// dropped once installation is handed over.
			case 122: // 安装完成检查失败，强制安装
				cancelTask(packageName);
				break;
			case 130: // 启动失败
				toast = StoragePaths.showToast(toast, context, R.string.start_failure);
				break;
			case WHAT_ADD_DOWNTASK_ERROR: // 添加下载任务错误，存储空间不足
				toast = StoragePaths.showToast(toast, context, R.string.nospace_error);
				cancelTask(((AppInfo) msg.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_DOWNLOAD_FAILED: // 下载失败
				toast = StoragePaths.showToast(toast, context, R.string.download_error);
				cancelTask(((AppInfo) msg.obj).getApkPackage());
				break;
			default:
				break;
			}
			// Any handled reply ends the waiting state, whether it reports success or failure.
			if (loadingDialog.isShowing()) { // 提示收到了返回消息
				loadingDialog.dismiss();
			}
		}

		// Removes the task by package name and cancels its notifier; a package with no task
		// changes nothing.
		private void cancelTask(String pkgName) {
			DownloadNotifier notifier = downloadManager.removeTask(pkgName);
			if (notifier != null) {
				notifier.cancel();
			}
		}
	};

	String packageName;

	String appName;
	private int versionCode = 0;

	String unlockId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry an AppInfo under "appInfo"; every field below is derived
		// from it before super.onCreate runs.
		appInfo = (AppInfo) getIntent().getSerializableExtra("appInfo");
		appId = appInfo.getId();
		unlockId = Integer.toString(appId);
		
		String name = null;
		String desc = null;
		String author = null;
		// Locale tags containing zh-CN show the primary name, description and author, all others
		// the second set; appName keeps the primary name because it prefixes picture downloads and
		// the adapter.
		if(ThemeHelper.currentLocaleTag().contains("zh-CN")) {
			name = appInfo.getName();
			desc = appInfo.getDescription();
			author = appInfo.getAuthor();
		} else {
			name = appInfo.getName2();
			desc = appInfo.getDescription2();
			author = appInfo.getAuthor2();
		}
		appName = appInfo.getName();
		packageName = appInfo.getApkPackage();

		apkUrl = appInfo.getApkUrl();

		mPicUrls = appInfo.getDetailPictureUrls();

		price = appInfo.getPrice();
		// Scales to hundredths and truncates toward zero; a null price gives "0", which onResume
		// treats as free.
		priceFen = Integer.toString(price == null ? 0
				: (int) (price.doubleValue() * 100));

		if (appInfo.getVersionCode() != null) {
			versionCode = appInfo.getVersionCode();
		}

		// The theme is applied before super.onCreate, and the no-title feature must be requested
		// before setContentView.
		setTheme(R.style.AppTheme);

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview);

		context = this;

		loadingDialog = new WaitingDialog(this);
		
		downloadManager = DownloadTaskManager.getInstance(this);

		// The data manager posts download progress and results to uiHandler.
		downloader = new LockMarketDataManager(this, uiHandler);

		titleView = (TextView) findViewById(R.id.tv_title);
		sizeView = (TextView) findViewById(R.id.tv_size);
		authorView = (TextView) findViewById(R.id.tv_author);
		downloadCountView = (TextView) findViewById(R.id.tv_dlcount);
		updateTimeView = (TextView) findViewById(R.id.tv_ultime);
		descriptionView = (TextView) findViewById(R.id.tv_desc);
		actionButton = (Button) findViewById(R.id.btn_middle);

		indicator = (LinePageIndicator) findViewById(R.id.indicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

		int count = mPicUrls == null ? 0 : mPicUrls.length;
		adapter = new AdapterPreview(this, appName, count);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		if (name != null)
			titleView.setText(name);

		String appSize = appInfo.getApkSize().toString();
		if (appSize != null && sizeView != null) {
			double size = 0;
			try {
				// Converts bytes to megabytes, for example 3145728 gives "3.00M"; a size that
				// fails to parse stays 0 and shows "0.00M".
				size = Double.parseDouble(appSize) / (1024 * 1024);
			} catch (Exception e) {
			}
			sizeView.setText(String.format("%.2f", size) + "M");
		}
		
		if (authorView != null) {
			authorView.setText(author);
		}

		if (appInfo.getDownloadNum() != null && downloadCountView != null)
			downloadCountView.setText(appInfo.getDownloadNum().toString());
		String uploadDate = appInfo.getUploadDate();
		if (uploadDate != null && updateTimeView != null)
			updateTimeView.setText(uploadDate);
		descriptionView.setText(desc);
	}

	protected void onStart() {
		super.onStart();
		// donwload image
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 下载名称与预览图片
				if ((appName != null) & (mPicUrls != null)) {
					// Pictures are requested under appName plus a 1-based index, such as appName1
					// then appName2, in the order of mPicUrls.
					int idx = 1;
					for (String url : mPicUrls) {
						downloader.downloadIconByUrl(appName + idx, url);
						idx++;
					}
					// Sent only after the loop and only when both names and URLs were present.
					uiHandler.sendEmptyMessage(4);
				}
			}
		});
		t.start();

		// Created on every onStart and unregistered in onStop, so each registration is paired; the
		// broadcast is handled as a successful set, which finishes the page.
		installReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				uiHandler.sendEmptyMessage(WHAT_SETUNLOCK_SUCCESS);
			}
		};

		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction("com.eltelin.unlock.ACTION_INITRES_FINISH");
		if (installReceiver != null) {
			registerReceiver(installReceiver, installFilter);
		}
	}

	/**
	 * Recomputes the button each time the page returns to the front. Order of checks: an installed
	 * package gives update or set, a saved APK gives set, otherwise an unpaid priced item gives
	 * buy and anything else gives download.
	 */
	protected void onResume() {
		// set button and text
		if ((appName != null) & (packageName != null)) {
			PackageManager pm = getPackageManager();
			PackageInfo info = null;
	        try {
	        	// getPackageInfo throws when the package is absent; the empty catch leaves info
	        	// null to mean not installed.
	        	info = pm.getPackageInfo(packageName, 0);
	        } catch (Exception e) {
	        }
			if (info == null) { // 不是安装包
				String apkFile = StoragePaths.getApkSavePath(appInfo);
				File f = new File(apkFile);
				boolean exists = f.exists();
				if (!exists) { // 文件已删除
					// Free items, with priceFen "0", never need buying; priced items need it until
					// PayRecordStore reports this id and package as paid.
					if (!priceFen.equals("0")) {
						boolean isPaid = PayRecordStore.getInstance(context)
								.isPaid(unlockId, packageName);
						if (!isPaid) {
							needBuy = true;
						} else {
							needBuy = false;
						}
					} else {
						needBuy = false;
					}
					if (needBuy) {
						// The label shows the price with Double.toString, for example 2.0 for
						// priceFen "200".
						String priceText = Double.toString(price.doubleValue());
						String buyText = String.format(getResources().getString(R.string.buy_unlock),
								priceText);
						actionButton.setText(buyText);
						actionButton.setTag(R.string.buy_unlock);
					} else {
						actionButton.setText(R.string.download);
						actionButton.setTag(R.string.download);
					}
				} else { // 文件还在
					actionButton.setText(R.string.set);
					actionButton.setTag(R.string.set);
				}
			} else {
				// For example a server versionCode of 5 against installed 4 offers update; equal
				// or lower offers set, and a missing server versionCode stays 0 so it never offers
				// update.
				if (versionCode > info.versionCode) {
					actionButton.setText(R.string.update);
					actionButton.setTag(R.string.update);
				} else {
					actionButton.setText(R.string.set);
					actionButton.setTag(R.string.set); 
				}
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
		// Unregisters the receiver that onStart registered.
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
	}

	protected void onDestroy() {
		// The adapter is released before the activity is torn down.
		adapter.recycle();
		super.onDestroy();

	}

	/** 执行下载动作 **/
	private void startDownload() {
		// Checks the network first, then shows a wait toast instead of starting a second download
		// for a package that still has a task.
		if (!PackageUtils.isNetworkAvailable(this)) {
			// 提示网络问题
			toast = StoragePaths.showToast(toast, context, R.string.network_error);
			return;
		}
		if (downloadManager.contains(appInfo.getApkPackage())) {
			toast = StoragePaths.showToast(toast, context, R.string.please_waiting);
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if ((appName != null) & (apkUrl != null)) {
					// Runs off the main thread; progress and results come back as uiHandler
					// messages.
					downloader.downloadAppByUrl(appName, apkUrl, appInfo);
				}
			}
		});
		t.start();
	}

	// 返回按钮处理
	public void OnBackClick(View v) {
		finish();
	}

	// 中间按钮处理
	public void OnMiddleBtnClick(View v) {
		
		// The tag set with the current label selects the action; analytics events are sent whether
		// or not the action succeeds.
		int btnStr = (Integer) v.getTag();
		switch (btnStr) {
		case R.string.download: // 下载
			startDownload();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("aid", appInfo.getId().toString());
			map.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(context, "downloadLock", map);
			break;
		case R.string.update: // 更新
			startDownload();
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("aid", appInfo.getId().toString());
			map2.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(context, "downloadLockUpdate", map2);
			break;
		case R.string.start: // 启动应用
			PackageManager pm = getPackageManager();
			Intent targetIntent = null;
			try {
				targetIntent = pm.getLaunchIntentForPackage(packageName);
			} catch (Exception e) {
			}
			// A package with no launch intent posts 130, which shows a start failure.
			if (targetIntent != null) {
				startActivity(targetIntent);
			} else {
				uiHandler.sendEmptyMessage(130);
			}
			HashMap<String, String> mapStart = new HashMap<String, String>();
			mapStart.put("aid", appInfo.getId().toString());
			mapStart.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(context, "clkStartApp", mapStart);
			break;
		case R.string.install: // 安装应用
			
			// Each failure path below dismisses the dialog itself, and installApk dismisses it
			// once the installer opens.
			loadingDialog.show();
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			
			String apkFile = StoragePaths.getApkSavePath(appInfo);
			if (apkFile == null || packageName == null) {
				loadingDialog.dismiss();
				uiHandler.sendEmptyMessage(121);
			} else {
				File f = new File(apkFile);
				if (!f.exists()) {
					loadingDialog.dismiss();
					uiHandler.sendEmptyMessage(121);
				} else {
					installApk(apkFile, packageName);
				}
			}
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("aid", appInfo.getId().toString());
			map1.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(context, "clkInstallApp", map1);
			break;
		case R.string.set: // 设置解锁
			// Checks in order: an empty package fails, the package already saved as current just
			// finishes, an installed package is saved and reported as success, otherwise a
			// downloaded APK goes to the installer and a missing one fails.
			if (TextUtils.isEmpty(packageName)) {
				uiHandler.sendEmptyMessage(WHAT_SETUNLOCK_FAILURE);
			} else if (packageName.equalsIgnoreCase(ThemeHelper.loadPackageName(this))) {
				toast = StoragePaths.showToast(toast, context, R.string.setUnlock_apply);
				finish();
			} else {
				PackageInfo info = null;
		        try {
		        	info = getPackageManager().getPackageInfo(packageName, 0);
		        } catch (Exception e) {
		        }
				if(info == null) { // 不是安装包，尝试寻找要安装的包
					String apkFile1 = StoragePaths.getApkSavePath(appInfo);
					if (apkFile1 == null || packageName == null) {
						loadingDialog.dismiss();
						uiHandler.sendEmptyMessage(WHAT_SETUNLOCK_FAILURE);
					} else {
						File f = new File(apkFile1);
						if (!f.exists()) {
							loadingDialog.dismiss();
							uiHandler.sendEmptyMessage(WHAT_SETUNLOCK_FAILURE);
						} else {
							installApk(apkFile1, packageName);
						}
					}
				} else if(info != null) {
					// Saves the chosen package, which ThemeHelper.loadPackageName returns for the
					// comparison above.
					ThemeHelper.savePackageName(this, packageName);
					uiHandler.sendEmptyMessage(WHAT_SETUNLOCK_SUCCESS);
				}
			}
			HashMap<String, String> map11 = new HashMap<String, String>();
			map11.put("aid", appInfo.getId().toString());
			map11.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(context, "apply", map11);
			break;
		case R.string.buy_unlock: // 购买解锁
			// Builds the payment request on the main thread, posts it on a worker thread and hands
			// the reply to payHandler; the progress dialog stays up until payHandler dismisses it.
			if (PackageUtils.isNetworkAvailable(context)) {
				final UnlockPayRequest request = new UnlockPayRequest();
				request.setAppVersion(PackageUtils.getVersionCode(context));
				request.setPayType("1");
				request.setPrice(priceFen);
				request.setUnlockId(unlockId);
				String uuid = LockMarketDataManager.getUuid();
				request.setUuId(uuid);
				SharedPreferences sp = context.getSharedPreferences(
						"yl_plant_unlock_config", Context.MODE_PRIVATE);
				request.setYlDefRemark(sp == null ? null : sp.getString("ylDefRemark", null));
				SharedPreferences sp1 = context.getSharedPreferences(
						"yl_plant_unlock_config", Context.MODE_PRIVATE);
				request.setYlDefManufacturer(sp1 == null ? null : sp1.getString("ylDefManufacturer", null));
				progressDialog = ProgressDialog.show(context, "Loading...",
						"Please wait...", true, false);
				new Thread() {
					public void run() {
						UnlockPayResponse response = null;
						// msg.what stays 0 unless the server returns RESULT_OK, so an exception, a
						// null response or any other result reaches payHandler as a failure and
						// shows the busy toast.
						Message msg = new Message();
						try {
							response = HttpUtil.postData(
									"http://pay-server.example:54104/desktop/unlock_pay", request,
									UnlockPayResponse.class);
							if (response != null
									&& response.getResult() == UnlockPayResponse.RESULT_OK) {
								msg.what = 100;
								msg.obj = response;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						payHandler.sendMessage(msg);
					}
				}.start();
			} else {
				toast = StoragePaths.showToast(toast, context, R.string.network_error);
			}
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("aid", appInfo.getId().toString());
			map3.put("pkg", appInfo.getApkPackage());
			MobclickAgent.onEvent(this, "buy", map3);
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes handled by uiHandler beside LockMarketDataManager's codes and the literal
	 * codes 4 and 120 to 130.
	 */
	private static final int WHAT_SETUNLOCK_SUCCESS = 2;
	private static final int WHAT_SETUNLOCK_FAILURE = 3;

	private static final int WHAT_ADD_DOWNTASK_ERROR = 107;

	/**
	 * Assigned in onStart and unregistered in onStop.
	 */
	private BroadcastReceiver installReceiver = null;

	private PayMessageHandler payHelper;

	/**
	 * Posts 122 first so the download task is dropped, then opens the file with the APK MIME type
	 * for the system installer. Installation finishes outside this activity, and onResume reads
	 * the package state again on return.
	 */
	private void installApk(String filePath, String packageName) {
		uiHandler.sendEmptyMessage(122);
		Intent manualIntent = new Intent(Intent.ACTION_VIEW);
		manualIntent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(manualIntent);
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Handles the server reply: code 100 carries the response whose sign string starts the
	 * payment, and anything else shows server busy. Either way the progress dialog opened by the
	 * buy click is closed.
	 */
	Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				UnlockPayResponse resp = (UnlockPayResponse) msg.obj;
				final String tradeMessage = resp.getYlSign();
				final String channel = PackageUtils.getMetaDataString(context, "ylpay_channel");
				final String priceTag = priceFen;
				String payType = "0";
				// Five prices map to a pay type, "200" to "1" and "400" to "2" up to "1000" to
				// "5"; any other price keeps "0".
				if (priceTag.equals("200")) {
					payType = "1";
				} else if (priceTag.equals("400")) {
					payType = "2";
				} else if (priceTag.equals("600")) {
					payType = "3";
				} else if (priceTag.equals("800")) {
					payType = "4";
				} else if (priceTag.equals("1000")) {
					payType = "5";
				}
				payHelper = new PayMessageHandler();
				payHelper
						.setListener(new PayMessageHandler.PayListener() {

							@Override
							public void onPaySuccess() {
								// Recording the payment first lets onResume find it paid later and
								// offer download instead of buy.
								PayRecordStore.getInstance(context)
										.savePayment(unlockId, packageName, priceFen);
								actionButton.setText(R.string.download);
								actionButton.setTag(R.string.download);
								// Copies the fields into finals for the reporting thread; a failed
								// report is only logged and leaves the local payment record in
								// place.
								final int dlAppId = appId;
								final double price1 = price;
								new Thread() {
									public void run() {
										try {
											LockMarketDataManager.sendAppIncome(dlAppId, price1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("aid", appInfo.getId().toString());
								map.put("pkg", appInfo.getApkPackage());
								MobclickAgent.onEvent(OnlinePreviewActivity.this, "buyOk", map);
							}
						});
				SkyPayLauncher.startPay(OnlinePreviewActivity.this,
						tradeMessage, channel,
						payType, payHelper);

			} else {
				toast = StoragePaths.showToast(toast, context, R.string.server_busy);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

}
