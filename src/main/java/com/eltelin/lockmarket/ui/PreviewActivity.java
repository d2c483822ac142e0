/*
 * Shows a preview screen for one lock-screen theme package, read from launch extras or from the
 * stored theme name, and lets the user apply, share, uninstall or update that theme. onCreate
 * fills the views and the screenshot pager, and doClick routes each button. Applying passes
 * through the handler: STATUS_IDLE saves the theme, then STATUS_DONE enables unlocking and closes
 * the screen. Updating runs a background download whose progress and errors come back through
 * downloadHandler into the shared DownloadTaskManager. The isActivityExist flag decides whether
 * each exit path starts MainActivity first.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LinePageIndicator;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.adapter.PreviewAdapter;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.online.DownloadNotifier;
import com.eltelin.lockmarket.online.DownloadTaskManager;
import com.eltelin.lockmarket.online.LockMarketDataManager;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockRemover;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.widget.custom.WaitingDialog;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.HashMap;

public class PreviewActivity extends Activity {
	final String TAG = PreviewActivity.class.getSimpleName();
	
	/**
	 * These act as Message.what codes for handler and are not a stored state. Only IDLE and DONE
	 * are posted in the code shown here.
	 */
	private final int STATUS_IDLE = 0;
	private final int STATUS_LOADING = 1;
	private final int STATUS_DONE = 2;
	private final int STATUS_FAILED = 3;
	
	private TextView titleView;
	private TextView authorView;
	private TextView fileSizeView;
	private TextView descriptionView;
	private Button deleteButton= null;
	private Button updateButton= null;
	
	private Toast toast = null;

	private WaitingDialog loadingDialog;
	
	private String packageName;
	private Resources resources;
	private UnlockRemover uninstaller;
	/**
	 * This is true when the previewed package is already the saved theme, so "set" only re-enables
	 * unlocking and does not save it again.
	 */
	private boolean isSelfInstalled = false;
	private boolean showDeleteButton = true;
	private boolean hasNewVersion = false;
	
	/**
	 * IndicatorRefresher reads this flag, and onDestroy clears it so that bitmap-load callbacks
	 * arriving after destruction are ignored.
	 */
	boolean isActive = true;
	/**
	 * This is true when the launcher already has MainActivity underneath. When false, each exit
	 * path starts MainActivity so the user does not fall out of the app.
	 */
	private boolean isActivityExist = false;
	 
	private DownloadTaskManager downloadManager = null;
	AppInfo appInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		
		// The extras are read before super.onCreate, and any of them may be absent. Null text
		// extras fall back to values from the theme's own resources below.
		isActivityExist = getIntent().getBooleanExtra("isActivityExist", false);
		packageName = getIntent().getStringExtra("pkgName");
		String apkSize = getIntent().getStringExtra("apkSize");
		String appName = getIntent().getStringExtra("appName");
		String description = getIntent().getStringExtra("description");
		String author = getIntent().getStringExtra("author");
		showDeleteButton = getIntent().getBooleanExtra("isShowDelBtn", true);
		hasNewVersion = getIntent().getBooleanExtra("hasNewVersion",false);
		appInfo = (AppInfo) getIntent().getSerializableExtra("appInfo");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview);

		loadingDialog = new WaitingDialog(PreviewActivity.this);
		downloadManager = DownloadTaskManager.getInstance(this);
		
		if (TextUtils.isEmpty(packageName)) {
			// With no package extra, the currently saved theme is previewed.
			packageName = ThemeHelper.loadPackageName(this);
		}
		// This may be null when the package is not installed. It is passed as-is to the string
		// lookups and to the adapter.
		resources = ThemeHelper.getResourcesOrNull(getPackageManager(),
				packageName);
		isSelfInstalled = packageName.equals(ThemeHelper
				.loadPackageName(this));

		descriptionView = (TextView) findViewById(R.id.preview_tv_description);
		titleView = (TextView) findViewById(R.id.preview_tv_title);
		authorView = (TextView) findViewById(R.id.preview_tv_author);
		fileSizeView = (TextView) findViewById(R.id.preview_tv_file_size);
		deleteButton = (Button) findViewById(R.id.preview_btn_delete);
		updateButton = (Button) findViewById(R.id.preview_btn_update_single_locker);
		

		// The host app's own package, or a caller that asked to hide deletion, never gets an
		// uninstaller. In that case the delete case in doClick only logs its event.
		if(!packageName.equals("com.eltelin.unlock.babaqunaer.independent") && showDeleteButton){
			uninstaller = new UnlockRemover(this, packageName);
			uninstaller.setCallback(new UninstallResultCallback(this));
		}else{
			deleteButton.setVisibility(View.GONE);
		}

		
		if(TextUtils.isEmpty(description)){
			description = ThemeHelper.getStringByName(resources, packageName,
					"description");
		}
		descriptionView.setText(description);

		if(TextUtils.isEmpty(appName)){
			appName = ThemeHelper.getStringByName(resources, packageName,
					"app_name");
		}
		titleView.setText(appName);
		
		if(TextUtils.isEmpty(author)){
			author = getString(R.string.author);
		}
		authorView.setText(getString(R.string.author_) + author);
		
		if(apkSize != null){
			// The extra is shown verbatim with an "M" suffix, so the caller must already give
			// megabytes.
			fileSizeView.setText(getString(R.string.size_) + apkSize + "M");
		}else{
			// This default stays at 1 when the package lookup or size read throws, so the view
			// shows "1.00M".
			double packageSizeSum = 1;

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(packageName,
						0);
				ApplicationInfo aInfo = pInfo.applicationInfo;
				long fileSize = AppUtils.getFileSizeByPath(aInfo.publicSourceDir);
				// The byte count is divided by 1048576. For example, 3145728 bytes gives 3.0,
				// shown as "3.00M".
				packageSizeSum = fileSize / (1024f * 1024f);
			} catch (Exception e) {
			}
			fileSizeView.setText(getString(R.string.size_)
					+ String.format("%.2f", packageSizeSum) + "M");
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
		final LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.preview_indicator);
		// The refresher lets the pager indicator redraw once the adapter has decoded the
		// screenshots from the theme's resources.
		adapter = new PreviewAdapter(PreviewActivity.this, new IndicatorRefresher(this, indicator),
				resources);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
	}

	/**
	 * A single click handler for the layout's buttons, dispatched by view id. An empty packageName
	 * makes "set" do nothing.
	 */
	public void doClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.preview_btn_set:
				if (!TextUtils.isEmpty(packageName)) {
					if (isSelfInstalled) {
						AppUtils.showToast(this,
								getString(R.string.setUnlock_apply));
						returnToMain(this);
						UnlockSettings.setUnlockEnabled(this, true);
	
						finish();
					} else {
						// The cached wallpaper file and its in-memory copy are cleared so that the
						// newly applied theme does not reuse the previous theme's image.
						File oldFile = new File(StoragePaths.wallpaperDir);
						if (oldFile.exists()) {
							oldFile.delete();
							BaseDragLayer.cachedWallpaper = null;
						}
						
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("pkg", packageName);
						MobclickAgent.onEvent(this, "apply", map);
						// The theme may declare a minimum host versionCode in "rely_version". If
						// the string cannot be parsed, 1600 is assumed. If it is absent, the check
						// is skipped.
						int version_require = 1600;
						String version_require_str = ThemeHelper.getStringByName(
								resources, packageName, "rely_version");
						if (version_require_str != null) {
	
							{
								try {
									version_require = Integer
											.parseInt(version_require_str);
								} catch (Exception e) {
									/* ignore */
								}
							}
							PackageInfo info = null;
							try {
	
								info = getPackageManager().getPackageInfo(
										getPackageName(), 0);
	
							} catch (PackageManager.NameNotFoundException e) {
								/* None. */
							}
	
							// For example, with rely_version "1700" and an installed versionCode
							// of 1650, a toast asks the user to update and nothing is applied. If
							// the host's own package info cannot be read, the theme is applied.
							if (info != null && version_require > info.versionCode) {
	
								AppUtils.showToast(
										getApplicationContext(),
										getString(R.string.update_version_promp,
												version_require));
	
							} else {
								handler.sendEmptyMessage(STATUS_IDLE);
							}
	
						} else {
							handler.sendEmptyMessage(STATUS_IDLE);
						}
					}
				}
				break;
			case R.id.preview_iv_share:
				File f = new File(StoragePaths.sharedImagePath);
				// The share image is written once from a bundled drawable. If saving fails, the
				// intent falls back to text/plain but still carries the file URI.
				if (!f.exists()) {
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							R.drawable.share_image);
					AppUtils.saveBitmap(b, StoragePaths.sharedImagePath);
					f = new File(StoragePaths.sharedImagePath);
				}
				Intent it = new Intent(Intent.ACTION_SEND);
				if (!f.exists()) {
					it.setType("text/plain");
				} else {
					it.setType("image/*");
				}
				// 设置分享含有短信的内容的Intent
				String shareSMS = getString(R.string.share_content)
						+ Uri.parse(getString(R.string.share_download_url));
				// 设置和邮件发送相同的内容
				it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.apk_name));
	
				it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	
				it.putExtra("sms_body", shareSMS);
				it.putExtra(Intent.EXTRA_TEXT, shareSMS);
	
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				startActivity(Intent.createChooser(it,
						getString(R.string.setting_share)
								+ getString(R.string.apk_name)));
				break;
			case R.id.preview_iv_back:
				if (!isActivityExist) {
					startActivity(new Intent(this, MainActivity.class));
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("pkg", packageName);
					MobclickAgent.onEvent(PreviewActivity.this, "independence", map);
				}
				finish();
			break;
			case R.id.preview_btn_delete:
			{
				// uninstall() only starts removal. Its outcome arrives later through
				// UninstallResultCallback. The one-second sleep blocks the UI thread before this
				// screen finishes.
				if (uninstaller != null) {
					uninstaller.uninstall();
					if (!isActivityExist) {
						startActivity(new Intent(PreviewActivity.this,
								MainActivity.class));
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
		
					}
					finish();
				}
				// The delete event is logged even when no uninstaller exists.
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("pkg", packageName);
				MobclickAgent.onEvent(PreviewActivity.this, "delete", map);
			}
			break;
			case R.id.preview_btn_update_single_locker:
			{
				// Without an AppInfo extra, the update button only logs its event.
				if(appInfo != null){
				// 启动下载
					if (!PackageUtils.isNetworkAvailable(this)) {
						toast = StoragePaths.showToast(toast, PreviewActivity.this,
												R.string.network_error);
					} else {
						final LockMarketDataManager dataManager = new LockMarketDataManager(PreviewActivity.this,
														downloadHandler);
						// 下载
						if (!downloadManager.contains(appInfo.getApkPackage())) {
							// The network download runs off the UI thread. LockMarketDataManager
							// reports back through downloadHandler on the main looper.
							new Thread(new ThemeDownloadTask(this, dataManager)).start();
						} else {
							AppUtils.showToastResource(PreviewActivity.this,
											R.string.please_waiting);
						}
					}
				}
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("pkg", packageName);
				MobclickAgent.onEvent(PreviewActivity.this, "singleUpdate", map);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//更新在预览的情况下
		if(hasNewVersion){
			updateButton.setVisibility(View.VISIBLE);
		}else{
			updateButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		isActive = false;
		// The adapter's bitmaps are recycled here. Any later onBitmapsLoaded call is already
		// blocked by isActive being false.
		adapter.recycleBitmaps();
		adapter = null;
		loadingDialog = null;
		uninstaller = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, then MainActivity is started if needed.
		super.onBackPressed();
		returnToMain(this);
	}

	/**
	 * The context is used only for the analytics event. The intent always uses this activity.
	 */
	private void returnToMain(Context context) {
		if (!isActivityExist) {
			startActivity(new Intent(PreviewActivity.this, MainActivity.class));
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("pkg", packageName);
			MobclickAgent.onEvent(context, "independence", map);
		}
	}

	private PreviewAdapter adapter = null;
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				// The theme package is stored, and the slide-draw setting is reset to 0. The
				// daemon service is started only outside debug builds. STATUS_DONE is then posted
				// so the UI work runs in a later message.
				case STATUS_IDLE:
					if (!AppUtils.debug) {
						startService(new Intent(PreviewActivity.this,
								LockerDaemonService.class));
					}
	
					{
						ThemeHelper.savePackageName(PreviewActivity.this, packageName);
						ThemeHelper.saveSlideDraw(PreviewActivity.this, 0);
					}
	
					handler.sendEmptyMessage(STATUS_DONE);
					break;
				case STATUS_DONE:
					// Any extra queued STATUS_DONE is dropped so that the success toast and finish
					// run once.
					handler.removeMessages(STATUS_DONE);
					AppUtils.showToast(PreviewActivity.this,
							getString(R.string.setUnlock_success));
	
					returnToMain(PreviewActivity.this);
	
					File oldFile = new File(StoragePaths.wallpaperDir);
					if (oldFile.exists()) {
						oldFile.delete();
					}
					UnlockSettings.setUnlockEnabled(PreviewActivity.this, true);
					finish();
					break;
				case STATUS_FAILED:
					AppUtils.showToast(PreviewActivity.this,
							getString(R.string.setUnlock_failed));
					break;
				// This code shows the storage-error toast.
				case STATUS_LOADING:
					AppUtils.showToast(PreviewActivity.this,
							getString(R.string.sdcarderror));
					break;
			}
			// After every message, including unknown codes, the waiting dialog is closed if it is
			// showing.
			if (loadingDialog !=null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};
	
	/**
	 * Receives LockMarketDataManager results on the main thread. Each failure shows a toast and
	 * drops the download task for the failing AppInfo, taken from message.obj.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(final Message message) {
			switch (message.what) {
			case LockMarketDataManager.MSG_CONNECT_ERROR:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
										R.string.network_error);
				cancelDownload(((AppInfo) message.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_NO_SPACE:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
										R.string.nospace_error);
				cancelDownload(((AppInfo) message.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_FILE_NOT_FOUND:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
										R.string.file_error);
				cancelDownload(((AppInfo) message.obj).getApkPackage());
				break;
			case LockMarketDataManager.MSG_DOWNLOAD_FAILED:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
										R.string.download_error);
				cancelDownload(((AppInfo) message.obj).getApkPackage());
				break;
			// The code 121, like 120 and 122 below, cancels the task keyed by the previewed
			// packageName, not by a message payload.
			case 121:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
										R.string.install_failure);
				cancelDownload(packageName);
				break;
			case LockMarketDataManager.MSG_CONNECT_SCUESSED:
				{
					toast = StoragePaths.showToast(toast, PreviewActivity.this,
							R.string.download_start);
					LockMarketDataManager.ProgressInfo proInfo = (LockMarketDataManager.ProgressInfo) message.obj;
					// The notifier is created only once the connection succeeds. Progress messages
					// that arrive with no task are ignored.
					DownloadNotifier notifier = downloadManager.createTask(appInfo);
					if (notifier != null) {
						notifier.begin(proInfo.progress);
					}
				}
				break;
			case LockMarketDataManager.MSG_DOWNLOAD_PROGRESS: {
				LockMarketDataManager.ProgressInfo proInfo = (LockMarketDataManager.ProgressInfo) message.obj;
				//upadte progress
				DownloadNotifier notifier = downloadManager
						.getTask((AppInfo) proInfo.target);
				if (notifier != null) {
					notifier.updateProgress(proInfo.progress);
				}
			}
				break;
			// The downloaded APK is present. Its notifier switches to the installing state, and
			// the system installer is opened on the file.
			case LockMarketDataManager.MSG_FILE_EXIST: {
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
						R.string.install_start);
				LockMarketDataManager.ProgressInfo proInfo = (LockMarketDataManager.ProgressInfo) message.obj;
				AppInfo target = (AppInfo) proInfo.target;
				final DownloadNotifier notifier = downloadManager
						.getTask(target);
				if (notifier != null) {
					notifier.showInstalling();
				}
				// The path is built from the activity's appInfo, while the notifier lookup above
				// uses proInfo.target.
				String apkPath = StoragePaths.getApkSavePath(appInfo);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(apkPath));
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
				// Code 122 is posted after the installer is launched, which cancels the task and
				// finishes this screen.
				downloadHandler.sendEmptyMessage(122);
				{
					final HashMap<String,String> map = new HashMap<String, String>();
					map.put("aid", target.getId().toString());
					map.put("pkg", target.getApkPackage());
					MobclickAgent.onEvent(PreviewActivity.this, "downloadLockOk", map);
				}
			}
				break;
			
			case 120:
				toast = StoragePaths.showToast(toast, PreviewActivity.this,
						R.string.install_finish);
				cancelDownload(packageName);
				break;
			case 122:
				cancelDownload(packageName);
				finish();
				break;
			default:
				break;
			}
		}

		// removeTask returns null when no task exists for the package. In that case there is no
		// notifier to cancel.
		private void cancelDownload(String pkg) {
			DownloadNotifier notifier = downloadManager.removeTask(pkg);
			if (notifier != null) {
				notifier.cancel();
			}
		}
	};

	/**
	 * Receives the outcome of UnlockRemover.uninstall(). On success it shows a toast and closes
	 * the preview. On failure it only shows a toast.
	 */
	static final class UninstallResultCallback implements UnlockRemover.RemoveCallback {
		final PreviewActivity activity;
	
		UninstallResultCallback(PreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onRemoveResult(boolean success) {
			if (success) {
				Toast.makeText(activity,
						R.string.uninstall_success, Toast.LENGTH_LONG)
						.show();
				activity.finish();
			} else {
				Toast.makeText(activity,
						R.string.uninstall_fail, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Refreshes the page indicator once PreviewAdapter reports that its bitmaps are loaded, as
	 * long as the activity is still active.
	 */
	static final class IndicatorRefresher implements PreviewAdapter.Callback {
		final PreviewActivity activity;
		private final LinePageIndicator indicator;
	
		IndicatorRefresher(PreviewActivity activity, LinePageIndicator indicator) {
			this.activity = activity;
			this.indicator = indicator;
		}

		@Override
		public final void onBitmapsLoaded() {
			if (activity.isActive) {
				indicator.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs on a worker thread and starts the download only when the theme has both a name and a
	 * URL.
	 */
	static final class ThemeDownloadTask implements Runnable {
		final PreviewActivity activity;
		private final LockMarketDataManager dataManager;
	
		ThemeDownloadTask(PreviewActivity activity, LockMarketDataManager dataManager) {
			this.activity = activity;
			this.dataManager = dataManager;
		}

		@Override
		public final void run() {
			String name = activity.appInfo.getName();
			String url = activity.appInfo.getApkUrl();
			boolean downloadAble = (name != null) & (url != null);
			if (downloadAble) {
				// The download is named from the theme name and version. For example, name "Cat"
				// with versionCode 3 gives "Cat_V3".
				dataManager.downloadAppByUrl(name+"_V"+activity.appInfo.getVersionCode(), url, activity.appInfo);
			}
		}
	}
}
