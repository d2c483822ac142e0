/*
 * Shows a grid of lock-screen tags; tapping one opens ClassificationActivity with that tag and the
 * latest local locker list. loadTags runs on a worker thread and posts the cached tag list, the
 * network list, and the network list again after its icons are downloaded, each as message 8.
 * handler fills the adapter, or shows a text-only error hint on message 16. ClassificationReceiver
 * stores broadcast locker lists and, once the first load has started, reloads when the network
 * comes back.
 */
package com.eltelin.lockmarket.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.bean.TagInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.adapter.ClassificationAdapter;
import com.eltelin.lockmarket.online.LockMarketDataManager;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentClassification extends Fragment {
	private static final String TAG = FragmentClassification.class.getSimpleName();
	private Context context = null;
	private LockMarketDataManager loader = null;
	private View rootView = null;
	private GridView gridView = null;
	private LinearLayout progressBar = null;
	private ClassificationAdapter gridAdapter = null;
	private ClassificationReceiver receiver;
	/**
	 * Volatile because the worker thread in loadTags reads it while handler writes it on the
	 * handler's thread.
	 */
	private volatile List<TagInfo> tagList = null;
	/**
	 * Set only by the filterlocal broadcast and null until one arrives; it is forwarded to
	 * ClassificationActivity on every tap.
	 */
	private ArrayList<String> localLockerList = null;
	
	private RelativeLayout hintView;		//提示页
	private ImageView hintImage;
	private TextView hintText;
	/**
	 * Guards the single initial load, which is shared by onActivityCreated, setUserVisibleHint and
	 * the connectivity receiver.
	 */
	private boolean firstLoad = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(receiver==null){
			receiver = new ClassificationReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eltelin.locker.filterlocal");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only senders that hold this permission can deliver these broadcasts.
		getActivity().registerReceiver(receiver, filter, "com.eltelin.unlock.babaqunaer.independent.permission.BROADCAST", null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(rootView==null){
			// Inflated once and reused, so the views found in onActivityCreated stay the same
			// across view recreation.
			rootView = inflater.inflate(R.layout.fragment_classification, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is used for the adapter, analytics and activity launch, which is
		// why the tap intent adds FLAG_ACTIVITY_NEW_TASK.
		context = getActivity().getApplicationContext();
		loader = new LockMarketDataManager(context,handler);
		if(gridAdapter==null){
			gridAdapter = new ClassificationAdapter(context);
		}
		progressBar = (LinearLayout)rootView.findViewById(R.id.classification_progressbar);
		hintView = (RelativeLayout)rootView.findViewById(R.id.hint_view);
		hintImage = (ImageView)rootView.findViewById(R.id.hint_image);
		hintText = (TextView)rootView.findViewById(R.id.hint_text);
		gridView = (GridView)rootView.findViewById(R.id.fragment_classification_gview);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TagInfo tagInfo = (TagInfo)gridAdapter.getItem(position);
				Intent intent = new Intent(context, ClassificationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("info", tagInfo);
				intent.putExtra("localLockerList", localLockerList);
				context.startActivity(intent);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tagid", tagInfo.getId().toString());
				map.put("tagname", tagInfo.getName());
				MobclickAgent.onEvent(context, "clkTag", map);
			}
		});
		// The loader exists by this point, so a fragment that is already visible loads here
		// instead of in setUserVisibleHint.
		if(getUserVisibleHint() && firstLoad){
			loadTags();
			firstLoad = false;
		}
	}
	
	/**
	 * The cached tags are posted first, then the network list. Message 16 (error page) is sent
	 * only when the network returns null, no cached list was read and no tag list has reached the handler.
	 */
	private void loadTags(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<TagInfo> list = loader.readTagsList();
				if(list!=null){
					Message message = new Message();
					message.what = 8;
					message.obj = list;
					handler.sendMessage(message);
				}
				
				// The network list is fetched after the cached list is posted, so cached tags show
				// while this call runs.
				List<TagInfo> list1 = loader.getUnlockTagsList();
				if(list1!=null){
					Message message = new Message();
					message.what = 8;
					message.obj = list1;
					handler.sendMessage(message);
				}else{
					if(list == null && tagList == null){
						handler.sendEmptyMessage(16);
					}
				}
				saveIcons(list1);
			}
		
			// Downloads each tag icon keyed by tag name, then posts the list again as message 8 so
			// the grid redraws.
			private void saveIcons(List<TagInfo> list){
				if(list!=null){
					for (TagInfo tagInfo : list) {
						//下载图标
						String key = tagInfo.getName();
						String urlicon = tagInfo.getIconUrl();
						loader.downloadIconByUrl(key, urlicon);
					}
					Message message = new Message();
					message.what = 8;
					message.obj = list;
					handler.sendMessage(message);
				}
			}
		});
		thread.start();
		
	}
	
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// Hides the progress bar and shows the grid whenever any tag list arrives,
				// including the cached one.
				List<TagInfo> list = (List<TagInfo>)msg.obj;
				tagList = list;
				if(gridAdapter!=null){
					gridAdapter.setTags(tagList);
				}
				progressBar.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				break;
			// The error page hides the hint image and shows only the connection error text.
			case 16:
				progressBar.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				hintImage.setVisibility(View.GONE);
				hintText.setText(R.string.hint_connect_error);
				hintView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	private final class ClassificationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.eltelin.locker.filterlocal".equals(action)){
				// The stored list is used for the next tap that opens ClassificationActivity.
				localLockerList = intent.getStringArrayListExtra("list");
				
				if(tagList!=null){
					Message message = new Message();
					message.what = 7;
					message.obj = tagList;
					handler.sendMessage(message);
				}
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if(networkInfo == null||!networkInfo.isAvailable()){
					AppUtils.showToastResource(FragmentClassification.this.context, R.string.network_error);
				}else{
					// Reloads only after the first load has started, so a broadcast delivered
					// right after registration does not load twice.
					if(!firstLoad){
						loadTags();
					}
				}
			}
		}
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
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Tags load only on the first call with isVisibleToUser true once the loader exists; before that
	 * onActivityCreated starts them. Clearing firstLoad also lets
	 * connectivity broadcasts trigger reloads from then on.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if(firstLoad && loader != null){
				loadTags();
				firstLoad = false;
			}
		}
	}
}
