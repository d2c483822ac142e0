/*
 * Shows the lock-screen themes installed on the device in a grid and keeps that grid current. On
 * activity creation a LoadAppsTask scans all themes through ThemeHelper in the background,
 * broadcasts their package names as a filter list, then fills the adapter and swaps the progress
 * layout for the grid. The package receiver registered in onCreate repeats the scan on a plain
 * thread when a package is added, removed or changed, then posts message 0 so mHandler refreshes
 * the adapter on its own thread. mAppInfos holds the latest scan result, and the adapter gets it
 * only when SignatureVerifier passes.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.adapter.ResourceGridAdapter;
import com.eltelin.lockmarket.model.ResourceInfo;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.SignatureVerifier;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.widget.custom.WaitingDialog;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentLocal extends Fragment {
	private static final String TAG = FragmentLocal.class.getSimpleName();

	/**
	 * Kept across view recreation, so the layout is inflated once and the same view is returned on
	 * later onCreateView calls.
	 */
	private View mRootView;
	private LinearLayout mProgressLayout;
	private GridView mGrid;
	private ResourceGridAdapter mAdapter;

	Context mContext;

	private WaitingDialog mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate runs after onAttach and relies on this being set to register the package
		// receiver; the worker threads also use it to send broadcasts.
		mContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_local, container,
					false);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mProgressDialog == null) {
			mProgressDialog = new WaitingDialog(getActivity());
		}

		mProgressLayout = (LinearLayout) mRootView
				.findViewById(R.id.local_progressbar);
		mGrid = (GridView) mRootView.findViewById(R.id.local_unlock_grid);

		// A retained adapter is reused, but the freshly looked-up grid is bound to it again each
		// time.
		if (mAdapter == null) {
			mAdapter = new ResourceGridAdapter(mContext);
		}
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(mItemClickListener);

		// Only a warning; the theme load below still runs when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AppUtils.showToastResource(getActivity(), R.string.sdcarderror);
		}

		// onPostExecute uses mProgressLayout and mGrid, so they must be looked up before the task
		// starts.
		new LoadAppsTask().execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter packageFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		// The field is only nulled in onDestroy, and onDestroy unregisters through this same
		// application context.
		if (mPackageReceiver != null) {
			mContext.registerReceiver(mPackageReceiver, packageFilter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		if (mAdapter != null) {
			// Passes the saved theme package name with a null map, whereas the load paths pass
			// mAppInfos.
			mAdapter.updateItems(ThemeHelper.loadPackageName(mContext), null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPackageReceiver != null) {
			mContext.unregisterReceiver(mPackageReceiver);
			mPackageReceiver = null;
		}
		if (mAdapter != null) {
			mAdapter.release();
		}
	}

	/**
	 * Set from setUserVisibleHint; the progress dialog is shown during a reload only while this is
	 * true.
	 */
	private boolean mVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mVisible = isVisibleToUser;
	}

	/**
	 * Each scan reassigns this field from a worker thread, and the main thread reads it when
	 * updating the adapter. It starts as an empty map.
	 */
	Map<String, ResourceInfo> mAppInfos = new HashMap<String, ResourceInfo>();
	/**
	 * Built with the looper of the thread that creates the fragment, so message 0 sent from worker
	 * threads runs the adapter update there. Message 2 starts the same rescan as the package
	 * receiver, and other values do nothing except the dismissal at the end.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// local themes reloaded
				if (SignatureVerifier.isSignatureValid(mContext)) {
					mAdapter.updateItems(ThemeHelper.loadPackageName(mContext), mAppInfos);
				}
				break;
			case 2:
				// reload local themes
				if (mVisible) {
					mProgressDialog.show();
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				new Thread(new Runnable() {
					public void run() {
						mAppInfos = ThemeHelper.loadAllThemes(mContext.getPackageManager());
						ArrayList<String> filterLocal = new ArrayList<String>();
						// A null or empty scan result leaves filterLocal as the empty list created
						// above.
						if(mAppInfos != null && mAppInfos.size() != 0){
							filterLocal = new ArrayList<String>();
							for (ResourceInfo rInfo : mAppInfos.values()) {
								filterLocal.add(rInfo.getPackageName() + "#1");
							}
						}
						Intent filterIntent = new Intent("com.eltelin.locker.filterlocal");
						filterIntent.putStringArrayListExtra("list", filterLocal);
						mContext.sendBroadcast(filterIntent);
						// Returns to the handler's thread for the adapter update, since the views
						// must not be touched from this worker thread.
						mHandler.sendEmptyMessage(0);
					}
				}).start();
				break;
			default:
				break;
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		};
	};

	/**
	 * Runs the first scan. It matches the reload paths, but its adapter update runs in
	 * onPostExecute on the main thread rather than through mHandler.
	 */
	final class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Each list entry has the form "<package>#1". With no themes the "list" extra is an
			// empty list, never null, as the other tabs wait while their list is null.
			mAppInfos = ThemeHelper.loadAllThemes(mContext.getPackageManager());
			// announce the locally installed themes so they can be filtered elsewhere
			ArrayList<String> filterLocal = new ArrayList<String>();
			if(mAppInfos != null && mAppInfos.size() != 0){
				filterLocal = new ArrayList<String>();
				for (ResourceInfo rInfo : mAppInfos.values()) {
					filterLocal.add(rInfo.getPackageName() + "#1");
				}
			}
			Intent filterIntent = new Intent("com.eltelin.locker.filterlocal");
			filterIntent.putStringArrayListExtra("list", filterLocal);
			mContext.sendBroadcast(filterIntent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (SignatureVerifier.isSignatureValid(mContext)) {
				mAdapter.updateItems(ThemeHelper.loadPackageName(mContext), mAppInfos);
			}
			// The grid is shown even when the signature check fails and the adapter never receives
			// the theme map.
			mProgressLayout.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			// After the first load, unlock is turned on if it is off: the system keyguard is
			// disabled and the setting is saved as enabled, so later loads skip this block.
			if (!UnlockSettings.isUnlockEnabled(getActivity())) {
				KeyguardController.getInstance(getActivity())
						.disableKeyguard(true);
				UnlockSettings.setUnlockEnabled(getActivity(), true);
			}
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The extras below carry the tapped theme's details to PreviewActivity;
			// isActivityExist is always true from this tab.
			ResourceInfo mInfo = (ResourceInfo) mAdapter.getItem(position);
			String pkgName = mInfo.getPackageName();
			String apkSize = mInfo.getApkSize();
			String appName = mInfo.getAppName();
			String description = mInfo.getDescription();
			String author = mInfo.getAuthor();
			Intent intent = new Intent(mContext, PreviewActivity.class);
			intent.putExtra("pkgName", pkgName);
			intent.putExtra("apkSize", apkSize);
			intent.putExtra("appName", appName);
			intent.putExtra("description", description);
			intent.putExtra("author", author);
			intent.putExtra("isActivityExist", true);
			startActivity(intent);
			
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("pkg", pkgName);
			MobclickAgent.onEvent(mContext, "clkLocal",map);
		}
	};

	private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checks the action again, although the filter registered in onCreate already limits
			// the receiver to these three actions.
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// Shows a non-cancellable dialog only when this tab is visible to the user.
				if (mVisible) {
					mProgressDialog.show();
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				new Thread(new Runnable() {
					public void run() {
						mAppInfos = ThemeHelper.loadAllThemes(mContext.getPackageManager());
						ArrayList<String> filterLocal = new ArrayList<String>();
						if(mAppInfos != null && mAppInfos.size() != 0){
							filterLocal = new ArrayList<String>();
							for (ResourceInfo rInfo : mAppInfos.values()) {
								filterLocal.add(rInfo.getPackageName() + "#1");
							}
						}
						Intent filterIntent = new Intent("com.eltelin.locker.filterlocal");
						filterIntent.putStringArrayListExtra("list", filterLocal);
						mContext.sendBroadcast(filterIntent);
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
	};

}
