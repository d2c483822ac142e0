/*
 * Shows a boutique page of lock-screen apps: an auto-scrolling carousel on top and a grid below,
 * each filled first from a cached list and then from a fresh network list. loadData runs on a
 * worker thread and posts lists to handler as message 7 (carousel) or 8 (grid). handler filters
 * the grid against lockerList, switches the progress, hint and error views, and drives carousel
 * auto-scroll through message 1000. BoutiqueReceiver refilters when a new local locker list is
 * broadcast, and reloads when the network comes back after the first load. handler relies on the
 * views and adapters that onActivityCreated sets up before it calls loadData.
 */
package com.eltelin.lockmarket.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allarel.bean.AppInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.online.AdapterCycle;
import com.eltelin.lockmarket.online.AppListAdapter;
import com.eltelin.lockmarket.online.LockMarketDataManager;
import com.eltelin.lockmarket.online.MyDotView;
import com.eltelin.lockmarket.online.MyGridView;
import com.eltelin.lockmarket.online.MyViewPager;
import com.eltelin.lockmarket.online.OnlinePreviewActivity;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentBoutique extends Fragment{
	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause.
	 */
	private static final String TAG = FragmentBoutique.class.getSimpleName() ;
	private Context context;
	private LockMarketDataManager loader = null;
	private View rootView = null;
	private MyViewPager viewPager = null;
	private MyGridView gridView = null;
	private AdapterCycle cycleAdapter = null;
	private AppListAdapter gridAdapter = null;
	private LinearLayout progressBar = null;
	
	//自动滚动
	private Timer timer;
	/**
	 * The single pending scroll task; BoutiqueCycleAutoScroll cancels it before scheduling
	 * another, so at most one is queued.
	 */
	private TimerTask timerTask;
	
	//联网接收变量
	private List<AppInfo> appList = null ;
	/**
	 * Last carousel list received as message 7, kept for the same refiltering.
	 */
	private List<AppInfo> localAppList = null;
	/**
	 * Entries of the form "package#versionCode", taken from the fragment arguments or from the
	 * filterlocal broadcast.
	 */
	private ArrayList<String> lockerList ;
	private BoutiqueReceiver receiver = null;
	private ScrollView rootScroll;
	private RelativeLayout hintView;			//提示页
	private ImageView hintImage;
	private TextView hintText;
	private TextView connectErrorText;
	/**
	 * Cleared after the first onActivityCreated; until then connectivity broadcasts do not start a
	 * reload.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Stores the locker list under "lockerlist", where onActivityCreated reads it if no broadcast
	 * has set lockerList yet.
	 */
	public static FragmentBoutique newInstance(ArrayList<String> lockerlist){
		FragmentBoutique fb = new FragmentBoutique();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("lockerlist", lockerlist);
		fb.setArguments(bundle);
		return fb;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated once and returned again when the fragment's view is recreated, so
		// later lookups hit the same layout.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_boutique, null);
		}
		return rootView ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		loader = new LockMarketDataManager(context, handler);
		// A previous timer is cancelled before it is replaced, so its pending tasks cannot fire
		// against the new views.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		
		if(lockerList==null){
			Bundle bundle = getArguments();
			lockerList = bundle.getStringArrayList("lockerlist");
		}
		progressBar = (LinearLayout)rootView.findViewById(R.id.boutique_progressbar);
		rootScroll = (ScrollView)rootView.findViewById(R.id.boutique_root);
		
		hintView = (RelativeLayout)rootView.findViewById(R.id.hint_view);
		hintImage = (ImageView)rootView.findViewById(R.id.hint_image);
		hintText = (TextView)rootView.findViewById(R.id.hint_text);
		connectErrorText = (TextView)rootView.findViewById(R.id.hint_connect_error); 
		
		viewPager = (MyViewPager)rootView.findViewById(R.id.boutique_vp_cycle);
		MyDotView dot = (MyDotView)rootView.findViewById(R.id.boutique_dot_cycle);
		// cycleListener is passed to the carousel adapter so that each page change restarts the
		// 3-second auto-scroll countdown.
		cycleAdapter = new AdapterCycle(context, dot, viewPager, cycleListener, lockerList);
		viewPager.setOnTapListener(cycleAdapter);
		viewPager.setOnPageChangeListener(cycleAdapter);
		viewPager.setAdapter(cycleAdapter);
		
		gridAdapter = new AppListAdapter(context);
		gridView = (MyGridView)rootView.findViewById(R.id.boutique_gv_unlock);
		gridView.setOnItemClickListener(new ItemClickListener(gridAdapter));
		gridView.setAdapter(gridAdapter);
		
		// Loading starts only after every view and adapter exists, because handler uses all of
		// them.
		loadData(context);
		firstLoad = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(receiver==null){
			receiver = new BoutiqueReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eltelin.locker.filterlocal");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only senders that hold this permission can deliver these broadcasts; the receiver is
		// unregistered in onDestroy.
		getActivity().registerReceiver(receiver, filter, "com.eltelin.unlock.babaqunaer.independent.permission.BROADCAST", null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Teardown unregisters the receiver, releases both adapters and stops the timer, so no
		// further scroll message 1000 is scheduled.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		if(cycleAdapter!=null){
			cycleAdapter.recycle();
		}
		if(gridAdapter!=null){
			gridAdapter.recycle();
		}
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * The worker can post up to three lists per section (cached, network, and again after icon
	 * downloads), so handler may redraw the same section several times.
	 */
	private void loadData(final Context context){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(loader==null){
					loader = new LockMarketDataManager(context, handler);
				}
				//先读取已有的轮播列表，再获取新的列表
				List<AppInfo> list = loader.readAppList(StoragePaths.cycleDir+5, "crc_cycle5", "last_time_cycle5");
				// The cached carousel is posted first, so the page has content before the network
				// call returns.
				if (list !=null ) {
					Message message = new Message();
					message.what = 7;
					message.obj = list;
					handler.sendMessage(message);
				}
				List<AppInfo> list7 = loader.getCycleList(5, list);
				if(list7!=null){
					Message message = new Message();
					message.what = 7;
					message.obj = list7;
					handler.sendMessage(message);
				}else{
					// When the network list is null, icons are downloaded for the cached list
					// instead.
					list7 = list;
				}
				saveCycleIcons(list7);
				
				//等待本地锁屏列表
				while(lockerList==null){
				}
				
				//先读取已有的分类列表，再获取新的列表
				List<AppInfo> list8 = loader.readAppList(StoragePaths.typeDir+1, "crc_type1", "last_time_type1");
				if(list8!=null){
					Message message = new Message();
					message.what = 8;
					message.obj = list8;
					handler.sendMessage(message);
				}
				List<AppInfo> list1 = loader.getListByType(1, list8);
				if(list1!=null){
					Message message1 = new Message();
					message1.what = 8;
					message1.obj = list1;
					handler.sendMessage(message1);
				}else{
					list1 = list8;
					// Message 9 (connection error) is sent only when the network list is null and
					// the handler has stored neither a grid nor a carousel list yet.
					if(appList==null && localAppList==null){
						handler.sendEmptyMessage(9);
					}
				}
				saveIcons(list1);
			}
			
			// Downloads each icon keyed by app name, then posts the list again as message 8 so the
			// grid can redraw.
			private void saveIcons(List<AppInfo> list){
				if(list!=null){
					for (AppInfo appInfo : list) {
						//下载图标
						String key = appInfo.getName();
						String urlicon = appInfo.getIconUrl();
						loader.downloadIconByUrl(key, urlicon);
					}
					Message message = new Message();
					message.what = 8;
					message.obj = list;
					handler.sendMessage(message);
				}
			}
			
			// Carousel icons are keyed by name plus 'c' (app "Foo" becomes "Fooc"), separate from
			// the grid icon of the same app; the list is then posted again as message 7.
			private void saveCycleIcons(List<AppInfo> list){
				if(list!=null){
					for (AppInfo appInfo : list) {
						//下载图标
						String key = appInfo.getName()+'c';
						String urlicon = appInfo.getIconUrl();
						loader.downloadIconByUrl(key, urlicon);
					}
					Message message = new Message();
					message.what = 7;
					message.obj = list;
					handler.sendMessage(message);
				}
			}
		});
		thread.start();
		
	}
	
	/**
	 * This Handler binds to the looper of the thread that constructs the fragment, and all view
	 * changes in handleMessage run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the carousel list and shows the pager when it is non-empty. With more than
			// one page it moves to item 1 and starts auto-scroll.
			case 7:
				@SuppressWarnings("unchecked")
				List<AppInfo> list1 = (List<AppInfo>)msg.obj;
				localAppList = list1;
				cycleAdapter.setData(list1,lockerList);
				if(list1!=null && list1.size()>0){
					viewPager.setVisibility(View.VISIBLE);
				}
				
				if(cycleAdapter.getCount()>1){
					viewPager.setCurrentItem(1);
					(new BoutiqueCycleAutoScroll()).run();
				}
				break;
			case 8:
				@SuppressWarnings("unchecked")
				List<AppInfo> list = (List<AppInfo>)msg.obj;
				appList = list;
				if(gridAdapter!=null){
					if(lockerList==null){
						gridAdapter.setApps(list);
					}else{
						List<AppInfo> unlockList = new LinkedList<AppInfo>();
						// An app is dropped only if the first lockerList entry matching its
						// package has a code no greater than the app's versionCode. For example,
						// "com.a#3" drops com.a at version 3 or 5 and keeps it at version 2;
						// entries without exactly one '#' are ignored.
						for (AppInfo appInfo : list) {
							boolean flag = true;
							for (String lokcer : lockerList) {
								String[] lock = lokcer.split("#");
								if(lock.length==2 && lock[0].equals(appInfo.getApkPackage())){
									if(Integer.parseInt(lock[1])<=appInfo.getVersionCode()){
										flag = false ;
										break ;
									}else{
										break ;
									}
								}
							}
							if(flag){
								unlockList.add(appInfo);
							}
						}
						gridAdapter.setApps(unlockList);
						// An empty filtered grid shows a hint instead: the list-empty image when a
						// network is available, and the network-off image otherwise.
						if(unlockList.size()==0 && PackageUtils.isNetworkAvailable(context)){
							hintImage.setImageResource(R.drawable.hint_listempty);
							hintText.setText(R.string.hint_empty);
							hintView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						}else if(unlockList.size()==0 && !PackageUtils.isNetworkAvailable(context)){
							hintImage.setImageResource(R.drawable.hint_networkoff);
							hintText.setText(R.string.hint_networkoff);
							hintView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						}else{
							hintView.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);							
						}
					}
				}
				break;
			// The next page is cur % (count-2) + 1, which stays within 1..count-2. For count 5
			// this gives 1→2, 2→3 and 3→1.
			case 1000:
				int count = cycleAdapter.getCount(); 
				if(count>2){
					int cur = viewPager.getCurrentItem();
					cur%=(count - 2);
					viewPager.setCurrentItem(cur + 1, true);
				}
				break;
			// Hides the progress bar and the scroll content and shows only the connection error
			// text.
			case 9:
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				if(rootScroll!=null){
					rootScroll.setVisibility(View.GONE);
				}
				connectErrorText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				break;
			}
			
			// After every message, any stored data or carousel page switches the view back to the
			// content, which also undoes message 9.
			if(appList!=null || localAppList!=null || cycleAdapter.getCount()>0){
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				if(rootScroll!=null){
					rootScroll.setVisibility(View.VISIBLE);
				}
				connectErrorText.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Each page change re-arms auto-scroll, so a manual swipe pushes the next automatic move 3
	 * seconds later.
	 */
	private AdapterCycle.PageChangeListener cycleListener = new AdapterCycle.PageChangeListener() {
		@Override
		public void onPageChanged() {
			(new BoutiqueCycleAutoScroll()).run();
		}
	};
	
	/**
	 * This runs on the calling thread, because run() is invoked directly. Each call schedules a
	 * single message 1000, and another follows only when run() is called again.
	 */
	private final class BoutiqueCycleAutoScroll implements Runnable{
		@Override
		public void run() {
			try {
				if (timerTask != null){
					timerTask.cancel();
					timerTask = null;
					// purge removes the cancelled task from the timer's queue.
					timer.purge();
				}
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1000);
					}
				};
				timer.schedule(timerTask, 3000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private final class BoutiqueReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.eltelin.locker.filterlocal".equals(action)){
				// Replaces lockerList, then posts the stored lists again so that handler filters
				// them with the new entries.
				lockerList = intent.getStringArrayListExtra("list");
				
				//重新过滤网格列表
				if(appList!=null){
					Message message = new Message();
					message.what = 8;
					message.obj = appList;
					handler.sendMessage(message);
				}
				
				//重新过滤轮播列表
				if(localAppList!=null){
					Message message = new Message();
					message.what = 7;
					message.obj = localAppList;
					handler.sendMessage(message);
				}
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if(networkInfo == null||!networkInfo.isAvailable()){
					AppUtils.showToastResource(FragmentBoutique.this.context, R.string.network_error);
				}else{
					// The receiver is registered in onCreate, before the first load, and firstLoad
					// stops an early connectivity broadcast from starting a second load.
					if(!firstLoad){
						loadData(getActivity());
					}
				}
			}
			
		}
	}
	
	/**
	 * Opens OnlinePreviewActivity with the clicked AppInfo under "appInfo" and logs a "clkOnline"
	 * event with its id and package; a null item is ignored.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		private BaseAdapter adapter ;
		ItemClickListener(BaseAdapter a){
			adapter = a;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			AppInfo appInfo = (AppInfo)adapter.getItem(position);
			if(appInfo!=null){
				Intent intent = new Intent(context, OnlinePreviewActivity.class);
				intent.putExtra("appInfo", appInfo);
				getActivity().startActivity(intent);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("aid", appInfo.getId().toString());
				map.put("pkg", appInfo.getApkPackage());
				MobclickAgent.onEvent(context, "clkOnline", map);
			}
		}
	}
	
}
