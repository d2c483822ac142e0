/*
 * Shows the lock screens for one tag, taken from the "info" extra, in a grid. A background thread
 * first posts any cached list for the tag. When the network is up, it fetches the tag's list
 * online, posts it, downloads each item's icon and posts the list again. Every result reaches the
 * UI through the handler: message 0 fills the grid and message 1 shows the empty hint. When a
 * "localLockerList" extra is present, packages in it are dropped unless their downloaded version
 * code is higher. Tapping an item opens its online preview and logs an analytics event.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.bean.AppInfo;
import com.allarel.bean.TagInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.online.AppListAdapter;
import com.eltelin.lockmarket.online.LockMarketDataManager;
import com.eltelin.lockmarket.online.OnlinePreviewActivity;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ClassificationActivity extends Activity {
	static final String TAG = ClassificationActivity.class.getSimpleName();
	LockMarketDataManager appListLoader = null;
	private AppListAdapter appAdapter = null;
	private GridView gridView = null;
	private LinearLayout progressLayout = null;
	/**
	 * Null when the intent has no "info" extra. In that case onCreate shows the empty hint at once
	 * and starts no loading thread.
	 */
	TagInfo tagInfo = null;
	private String title = "";
	List<AppInfo> appList = null;
	private RelativeLayout hintView;
	private ImageView hintImage;
	private TextView hintText;
	/**
	 * Entries have the form "package#versionCode". When this is null, the handler shows the list
	 * without filtering.
	 */
	private ArrayList<String> localLockerList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tagInfo = (TagInfo) getIntent().getSerializableExtra("info");
		if (tagInfo != null) {
			String msg = "----tag.name" + tagInfo.getName() + ", tag.id=" + tagInfo.getId();
			title = tagInfo.getName();
		}

		localLockerList = getIntent().getStringArrayListExtra("localLockerList");
		
		setContentView(R.layout.classification_activity);
		appListLoader = new LockMarketDataManager(this, handler);

		progressLayout = (LinearLayout) findViewById(R.id.all_progressbar);
		hintView = (RelativeLayout) findViewById(R.id.hint_view);
		hintImage = (ImageView) findViewById(R.id.hint_image);
		hintText = (TextView) findViewById(R.id.hint_text);

		gridView = (GridView) findViewById(R.id.all_gridview);
		appAdapter = new AppListAdapter(this);
		// The listener holds the same adapter the grid displays, so a clicked position maps to the
		// possibly filtered list that is actually shown.
		gridView.setOnItemClickListener(new AppItemClickListener(appAdapter));
		gridView.setAdapter(appAdapter);
		TextView t = (TextView) findViewById(R.id.classification_title_text);
		t.setText(title);

		if (tagInfo == null) {
			handler.sendEmptyMessage(1);
			return;
		}
		new Thread (new Runnable() {
			@Override
			public void run() {

				// 读取已经下载好的推荐锁屏
				final int id = tagInfo.getId();
				// The cache for a tag is keyed by its id. For tag 7 that means listDir + "7", with
				// the keys "crc7" and "last_time7".
				ArrayList<AppInfo> localList = appListLoader.readAppList(StoragePaths.listDir + id, "crc" + id, "last_time" + id);
				if (localList != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = localList;
					handler.sendMessage(msg);
				}
				
				// 加载网络锁屏
				if (localList == null && !PackageUtils.isNetworkAvailable(ClassificationActivity.this)) {
					handler.sendEmptyMessage(1);
				}
				if (PackageUtils.isNetworkAvailable(ClassificationActivity.this)) {
					int id2 = tagInfo.getId();
					List<AppInfo> netList = appListLoader.getAppListByTagId(id2);
					if (netList != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = netList;
						handler.sendMessage(msg);
					} else {
						// A failed online fetch shows the empty hint only when no cached list was
						// posted before. Otherwise the cached grid stays on screen.
						if (localList == null) {
							handler.sendEmptyMessage(1);
						}
					}
					
					cacheAppIcons(netList);
					
				}
				
			}
			
			private void cacheAppIcons(List<AppInfo> netList) {
				if (netList == null) {
					return;
				}
				
				// 下载标签下的推荐锁屏缩略图
				for (AppInfo appInfo : netList) {
					String name = appInfo.getName();
					String iconUrl = appInfo.getIconUrl();
					appListLoader.downloadIconByUrl(name, iconUrl);
				}
				
				// TODO 显示没必要重加载
				Message msg = new Message();
				msg.what = 0;
				msg.obj = netList;
				handler.sendMessage(msg);
			}

		}).start();
		
	}

	public void doClick(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClassificationActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassificationActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 * That lets it update views from results posted by the loading thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 读取或获取锁屏数据
				List<AppInfo> list = (List<AppInfo>) msg.obj;
				if (localLockerList == null) {
					appAdapter.setApps(list);
					progressLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					break;
				} else {
					// 正常的分类页面需要屏蔽已下载锁屏					
					List<AppInfo> listTmp = filterLocalList(list);
					appAdapter.setApps(listTmp);
					// An empty filtered list shows the empty hint when the network is available
					// and the network-off hint when it is not.
					if (listTmp.size() == 0 && PackageUtils.isNetworkAvailable(ClassificationActivity.this)) {
						// 没有可显示的锁屏，且网络正常，则显示“列表为空”
						hintImage.setImageResource(R.drawable.hint_listempty);
						hintText.setText(R.string.hint_empty);
						hintView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					} else if (listTmp.size() == 0 && !PackageUtils.isNetworkAvailable(ClassificationActivity.this)) {
						// 没有可显示的锁屏，且网络不正常，则显示“网络不可用”
						hintImage.setImageResource(R.drawable.hint_networkoff);
						hintText.setText(R.string.hint_networkoff);
						hintView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					} else {
						hintView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
					}
					
					break;
				}
			// Posted when there is no tag, when there is no cache and no network, or when an
			// online fetch fails with no cache.
			case 1:				
				hintImage.setImageResource(R.drawable.hint_listempty);
				hintText.setText(R.string.hint_empty);
				hintView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	private final class AppItemClickListener implements AdapterView.OnItemClickListener {
		private BaseAdapter adapter;

		AppItemClickListener(BaseAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			AppInfo obj = null;
			obj = (AppInfo) adapter.getItem(pos);
			String countMsg = "---OnItemClickListener---getCount:" + adapter.getCount();
			// A null item ends the click without opening a preview or logging an event.
			if (obj == null) {
				return;
			}

			Intent intent = new Intent(ClassificationActivity.this, OnlinePreviewActivity.class);
			intent.putExtra("appInfo", obj);
			startActivity(intent);
			
			HashMap<String, String> map = new HashMap<String, String>();
			// getId() must be non-null here, because toString is called on it for the event map.
			map.put("aid", obj.getId().toString());
			map.put("pkg", obj.getApkPackage());
			MobclickAgent.onEvent(ClassificationActivity.this, "clkClassification", map);
		}

	}
	
	private List<AppInfo> filterLocalList(List<AppInfo> list) {
		// 已下载列表中第一个同包名项决定去留: 已下载版本高于目标版本则保留, 否则屏蔽;
		// 没有同包名项则保留
		List<AppInfo> listFiltered = new LinkedList<AppInfo>();
		boolean keep = false;
		String sizeMsg = "---filterLocalList---list.size:" + list.size() + ", localList.length:" + localLockerList.size();
		for (AppInfo appInfo : list) {
			keep = true; // Always keep by default
			for (String string : localLockerList) {
				String[] leftAndRightOfSharpSeparator = string.split("#");
				// An entry that does not split into exactly two parts, such as "a#b#c" or "a#", is
				// skipped. The part after '#' must parse as an int, or parseInt throws.
				if (leftAndRightOfSharpSeparator.length != 2) {
	                continue;
				}
				int localVersionCode = Integer.parseInt(leftAndRightOfSharpSeparator[1]);
				if (leftAndRightOfSharpSeparator[0].equals(appInfo.getApkPackage())) {
					// For the entry "pkg.a#5", an item of pkg.a with versionCode 3 is kept, while
					// versionCode 5 or 7 is dropped. The break means later entries for the same
					// package are never checked.
					keep = localVersionCode > appInfo.getVersionCode() ? true : false;
					break;
				}
			}
			if (keep) {
				listFiltered.add(appInfo);
			}
		}
		return listFiltered;
	}

}
