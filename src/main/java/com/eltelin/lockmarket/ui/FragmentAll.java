/*
 * Shows a grid of online lock-screen apps and hides any app whose package appears in the local
 * locker list with a version that is not greater. loadApps runs a background thread that reads a
 * cached list and then a list by type from LockMarketDataManager. It posts each result to the
 * main-thread handler as message 6, or message 9 when neither list is returned. The handler
 * filters each list against localLockers, which comes from the fragment arguments or a broadcast,
 * and switches between the grid, progress bar and hint views. Loading starts the first time the
 * page becomes visible, and it relies on onActivityCreated having already set loader and the
 * views.
 */
package com.eltelin.lockmarket.ui;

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

import com.allarel.bean.AppInfo;
import com.umeng.analytics.a_2;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.online.AppListAdapter;
import com.eltelin.lockmarket.online.LockMarketDataManager;
import com.eltelin.lockmarket.online.OnlinePreviewActivity;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FragmentAll extends Fragment {
    private static final String TAG = FragmentAll.class.getSimpleName();
    private View rootView;
    private LinearLayout progressBar;
    private RelativeLayout hintView;
    private ImageView hintImage;
    private TextView hintText;
    private Context context;
    private GridView gridView;
    private AppListAdapter adapter;
    private LockerActionReceiver receiver;
    /**
     * Built in onActivityCreated with this fragment's handler, so the manager and the loader
     * thread post to the same queue.
     */
    private LockMarketDataManager loader = null;
    /**
     * Entries have the form "package#versionCode". While this is null, the loader thread spins and
     * does not fetch anything.
     */
    private ArrayList<String> localLockers = null;
    /**
     * Holds the last list delivered by message 6, so a later filterlocal broadcast can filter it
     * again without reloading.
     */
    private List<AppInfo> appList = null;
    /**
     * With no Looper argument, the Handler binds to the looper of the thread that constructs the
     * fragment, which is normally the main thread, so every view update below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 6 carries a List of AppInfo. Every post from loadApps and the receiver
                // lands here, and the same list may arrive up to three times per load.
                case 6:
                    FragmentAll.this.appList = (List) msg.obj;
                    if (FragmentAll.this.localLockers != null) {
                        FragmentAll fragmentAll = FragmentAll.this;
                        List linkedList = new LinkedList();
                        // Local entries are "package#versionCode"; an app is dropped when a matching
                        // local entry's version is not greater than the app's version.
                        for (AppInfo appInfo : fragmentAll.appList) {
                            boolean keep = true;
                            Iterator it = fragmentAll.localLockers.iterator();
                            while (it.hasNext()) {
                                String[] split = ((String) it.next()).split("#");
                                if (split.length == 2 && split[0].equals(appInfo.getApkPackage())) {
                                    // With the local entry "com.x#5", an app at versionCode 5
                                    // gives 5 > 5, which is false, so the app is dropped. An app
                                    // at versionCode 4 gives 5 > 4, so it is kept. A non-numeric
                                    // part after "#" throws NumberFormatException on the main
                                    // thread.
                                    keep = Integer.parseInt(split[1]) > appInfo.getVersionCode().intValue();
                                    break;
                                }
                            }
                            if (keep) {
                                linkedList.add(appInfo);
                            }
                        }
                        FragmentAll.this.adapter.setApps(linkedList);
                        // Re-shown on every list because case 9 hides the image.
                        FragmentAll.this.hintImage.setVisibility(View.VISIBLE);
                        // An empty filtered list shows one of two hints, depending on whether a
                        // network is available when the message is handled.
                        if (linkedList.size() == 0 && PackageUtils.isNetworkAvailable(FragmentAll.this.context)) {
                            FragmentAll.this.hintImage.setImageResource(R.drawable.hint_listempty);
                            FragmentAll.this.hintText.setText(R.string.hint_empty);
                            FragmentAll.this.hintView.setVisibility(View.VISIBLE);
                            FragmentAll.this.gridView.setVisibility(View.GONE);
                            FragmentAll.this.progressBar.setVisibility(View.GONE);
                            break;
                        } else if (linkedList.size() == 0 && !PackageUtils.isNetworkAvailable(FragmentAll.this.context)) {
                            FragmentAll.this.hintImage.setImageResource(R.drawable.hint_networkoff);
                            FragmentAll.this.hintText.setText(R.string.hint_networkoff);
                            FragmentAll.this.hintView.setVisibility(View.VISIBLE);
                            FragmentAll.this.gridView.setVisibility(View.GONE);
                            FragmentAll.this.progressBar.setVisibility(View.GONE);
                            break;
                        } else {
                            FragmentAll.this.hintView.setVisibility(View.GONE);
                            FragmentAll.this.gridView.setVisibility(View.VISIBLE);
                            FragmentAll.this.progressBar.setVisibility(View.GONE);
                            break;
                        }
                    }
                    // Reached only when localLockers is null, so the list is shown unfiltered and
                    // the hint view keeps whatever visibility it had.
                    FragmentAll.this.adapter.setApps((List) msg.obj);
                    FragmentAll.this.gridView.setVisibility(View.VISIBLE);
                    FragmentAll.this.progressBar.setVisibility(View.GONE);
                    break;
                // Sent by loadApps when both the cached and the fetched lists are null. The text
                // hint is shown without an image.
                case 9:
                    FragmentAll.this.hintImage.setVisibility(View.GONE);
                    FragmentAll.this.hintText.setText(R.string.hint_connect_error);
                    FragmentAll.this.hintView.setVisibility(View.VISIBLE);
                    FragmentAll.this.gridView.setVisibility(View.GONE);
                    FragmentAll.this.progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays true until the first visible load starts. The connectivity branch of the receiver
     * reloads only after this becomes false.
     */
    private boolean needsLoad = true;

    private final class LockerActionReceiver extends BroadcastReceiver {
        private LockerActionReceiver() {
        }

        LockerActionReceiver(byte b) {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replaces the local list and, when a list has already arrived, sends it through
            // message 6 again so the filter is reapplied. Otherwise the new list is used when data
            // arrives.
            if ("com.eltelin.locker.filterlocal".equals(action)) {
                FragmentAll.this.localLockers = intent.getStringArrayListExtra("list");
                if (FragmentAll.this.appList == null) {
                } else {
                    // A fresh Message is built for each send because a Message that has already
                    // been sent cannot be sent again.
                    Message message = new Message();
                    message.what = 6;
                    message.obj = FragmentAll.this.appList;
                    FragmentAll.this.handler.sendMessage(message);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    AppUtils.showToastResource(FragmentAll.this.context, R.string.network_error);
                } else if (!FragmentAll.this.needsLoad) {
                    FragmentAll.this.loadApps();
                }
            } else if (action.equals("com.eltelin.locker.REQUEST_DATA")) {
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {
        }

        ItemClickListener(byte b) {
            this();
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A null item is ignored, so the click does nothing.
            AppInfo appInfo = (AppInfo) FragmentAll.this.adapter.getItem(position);
            if (appInfo == null) {
                return;
            }
            Intent intent = new Intent(FragmentAll.this.context, OnlinePreviewActivity.class);
            // The whole AppInfo travels as an extra, so its type must be Serializable or
            // Parcelable for this overload.
            intent.putExtra("appInfo", appInfo);
            FragmentAll.this.getActivity().startActivity(intent);
            HashMap<String, String> hashMap = new HashMap<>();
            // getId() must be non-null here, or toString throws after the preview activity has
            // already been started.
            hashMap.put("aid", appInfo.getId().toString());
            hashMap.put("pkg", appInfo.getApkPackage());
            // Passes the "clkOnline" event name with the aid and pkg map to a_2.a.
            a_2.a(FragmentAll.this.context, "clkOnline", hashMap);
        }
    }

    public static FragmentAll newInstance(ArrayList<String> arrayList) {
        FragmentAll fragmentAll = new FragmentAll();
        Bundle bundle = new Bundle();
        // Read back under the same "lockerlist" key in onActivityCreated, unless a broadcast has
        // set localLockers first.
        bundle.putStringArrayList("lockerlist", arrayList);
        fragmentAll.setArguments(bundle);
        return fragmentAll;
    }

    private void loadApps() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Wait until the local locker list is known
                while (FragmentAll.this.localLockers == null) {
                }
                // The type is fixed at 0, so the cache path is typeDir + "0" and the keys are
                // "crc_type0" and "last_time_type0".
                Integer type = 0;
                int i = type == null ? 0 : type.intValue();
                String str = StoragePaths.typeDir + i;
                StringBuilder stringBuilder = new StringBuilder("crc_type");
                stringBuilder.append(i);
                String stringBuilder2 = stringBuilder.toString();
                StringBuilder stringBuilder3 = new StringBuilder("last_time_type");
                stringBuilder3.append(i);
                // Whatever is cached is shown first, so the grid fills before the type 0 list is
                // fetched.
                List<AppInfo> readAppList = FragmentAll.this.loader.readAppList(str, stringBuilder2, stringBuilder3.toString());
                if (readAppList != null) {
                    Message message = new Message();
                    message.what = 6;
                    message.obj = readAppList;
                    FragmentAll.this.handler.sendMessage(message);
                }
                Integer listType = 0;
                // The cached list is passed in as well. A null result leads to the fallback below.
                List<AppInfo> listByType = FragmentAll.this.loader.getListByType(listType, readAppList);
                if (listByType != null) {
                    Message message2 = new Message();
                    message2.what = 6;
                    message2.obj = listByType;
                    FragmentAll.this.handler.sendMessage(message2);
                } else {
                    // Both lists null sends message 9. A null fetched list with a non-null cached
                    // list falls back to the cached one.
                    if (readAppList == null) {
                        FragmentAll.this.handler.sendEmptyMessage(9);
                    } else {
                        listByType = readAppList;
                    }
                }
                if (listByType != null) {
                    // Icons are downloaded one after another on this worker thread, and the list
                    // is posted once more after all of them finish.
                    for (AppInfo appInfo : listByType) {
                        FragmentAll.this.loader.downloadIconByUrl(appInfo.getName(), appInfo.getIconUrl());
                    }
                    Message message3 = new Message();
                    message3.what = 6;
                    message3.obj = listByType;
                    FragmentAll.this.handler.sendMessage(message3);
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is kept and returned on later calls. It is inflated with no parent, so
        // it is not attached here.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_all, null);
        }
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The application context is kept so that toasts, network checks and the adapter do not
        // hold on to the activity.
        this.context = getActivity().getApplicationContext();
        this.loader = new LockMarketDataManager(this.context, this.handler);
        // A list that arrived by broadcast before this point takes priority over the arguments.
        if (this.localLockers == null) {
            this.localLockers = getArguments().getStringArrayList("lockerlist");
        }
        this.progressBar = (LinearLayout) this.rootView.findViewById(R.id.all_progressbar);
        this.hintView = (RelativeLayout) this.rootView.findViewById(R.id.hint_view);
        this.hintImage = (ImageView) this.rootView.findViewById(R.id.hint_image);
        this.hintText = (TextView) this.rootView.findViewById(R.id.hint_text);
        this.gridView = (GridView) this.rootView.findViewById(R.id.all_gridview);
        this.adapter = new AppListAdapter(this.context);
        // The byte argument only selects the package-visible constructor.
        this.gridView.setOnItemClickListener(new ItemClickListener((byte) 0));
        this.gridView.setAdapter(this.adapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The receiver is registered with a broadcast permission, so only senders holding that
        // permission reach it. It stays registered until onDestroy.
        if (this.receiver == null) {
            this.receiver = new LockerActionReceiver((byte) 0);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.eltelin.locker.filterlocal");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.eltelin.locker.REQUEST_DATA");
        getActivity().registerReceiver(this.receiver, intentFilter, "com.eltelin.unlock.babaqunaer.independent.permission.BROADCAST", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        a_2.a("FragmentAll");
        a_2.b(this.context, "FragmentAll");
        // The adapter is null if this runs before onActivityCreated. Each resume clears the apps
        // shown in the adapter.
        if (this.adapter != null) {
            this.adapter.setApps(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        a_2.b("FragmentAll");
        a_2.c(this.context, "FragmentAll");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The field is set to null after unregistering, so a repeated call does not unregister the
        // same receiver twice.
        if (this.receiver != null) {
            getActivity().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        if (this.adapter != null) {
            this.adapter.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call with needsLoad true starts a load. Later visibility changes
        // are ignored.
        if (isVisibleToUser && this.needsLoad) {
            loadApps();
            this.needsLoad = false;
        }
    }
}
