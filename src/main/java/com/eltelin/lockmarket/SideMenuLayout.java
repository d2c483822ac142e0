/*
 * Hosts a lock-screen content view together with a slide-out side menu, a quick-settings switcher
 * panel and an app detail panel, stacking them as children of one FrameLayout. The constructor
 * builds the three panels and starts a background thread that reads cached sidebar entries, posts
 * those whose icons exist on disk to downloadHandler for display, and fetches fresh entries and
 * icons when the cache is empty or a refresh is due. Taps arrive through onItemClick: the negative
 * ids drive the detail panel's open, download and launch flow, 0 fires a delayed event, and other
 * ids are re-posted to menuHandler, which maps them onto eventHandler messages or system toggles.
 * Download codes come back through downloadHandler, which records them in DownloadStateCache,
 * mirrors them on a visible detail panel, and starts the package installer when a download ends.
 * The broadcast receiver is registered on attach and unregistered on detach, where the loader
 * thread is also interrupted and context cleared.
 */
package com.eltelin.lockmarket;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.allarel.bean.SideBarItemInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.online.SideBarManager;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.sidemenu.AirplaneModeToggle;
import com.eltelin.sidemenu.AppDetailInfoView;
import com.eltelin.sidemenu.AutoRotateController;
import com.eltelin.sidemenu.BluetoothController;
import com.eltelin.sidemenu.BrightnessController;
import com.eltelin.sidemenu.MobileDataController;
import com.eltelin.sidemenu.OnSideMenuItemListener;
import com.eltelin.sidemenu.SideMenuAction;
import com.eltelin.sidemenu.SideMenuBroadcastReceiver;
import com.eltelin.sidemenu.SideMenuItemBean;
import com.eltelin.sidemenu.SideMenuItemDetailBean;
import com.eltelin.sidemenu.SideMenuUtil;
import com.eltelin.sidemenu.SideMenuView;
import com.eltelin.sidemenu.SoundController;
import com.eltelin.sidemenu.SwitcherView;
import com.eltelin.sidemenu.SyncController;
import com.eltelin.sidemenu.WifiController;
import com.eltelin.sidemenu.cache.DownloadStateCache;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SideMenuLayout extends FrameLayout implements OnSideMenuItemListener {
    /**
     * Key under which SideBarManager keeps the cached sidebar list; the loader thread reads it
     * with readObjectArray.
     */
    private final String SIDEBAR_KEY = "sidebar";
    /**
     * Message code the loader thread uses to hand its built item list to downloadHandler; it
     * shares that handler's switch with the numeric download codes, so it must differ from all of
     * them.
     */
    private final int SIDEBAR_WHAT = 35;

    private View contentView = null;
    private SideMenuView sideMenuView = null;
    private SwitcherView switcherView = null;
    private AppDetailInfoView appDetailView = null;
    private final String TAG = "LockScreenSideMenuView";
    /**
     * Replaced with getContext() on attach and set to null on detach; the loader thread and the
     * click paths test it for null for that reason.
     */
    private Context context;
    private Handler eventHandler;
    private SidebarLoadThread sidebarThread;
    /**
     * Reads cached lists, decides whether a refresh is due, fetches entries, downloads icons and
     * APKs, and reports back through downloadHandler.
     */
    SideBarManager downloadManager;
    /**
     * Path of the APK currently being handled; deleteTempFile removes this path plus ".tmp". Codes
     * 106, 108 and 121 set it and code 120 clears it.
     */
    private String downloadPath = "";
    
    /**
     * contentView2 is cast to BaseScreen below to hook the side-menu gesture, so it has to be one;
     * eventHandler2 receives the app-launch and delayed messages.
     */
    public SideMenuLayout(Context context, View contentView2,
            Handler eventHandler2) {
        super(context);
        this.context = context;
        this.contentView = contentView2;
        this.eventHandler = eventHandler2;

        if (sidebarThread == null) {
            sidebarThread = new SidebarLoadThread();
        }
        
        // downloadHandler is a field initializer, so it already exists when the constructor body
        // runs and SideBarManager can be given it here.
        if (downloadManager == null) {
            Log.d(TAG, "mDownloadHandler:" + downloadHandler);

            downloadManager = new SideBarManager(this.context, downloadHandler);
        }

        // The panels are created now but only added as children in onAttachedToWindow, so they end
        // up stacked above the content view added below.
        sideMenuView = new SideMenuView(this.context);
        sideMenuView.setListener(this);
        sideMenuView.loadMenu();

        switcherView = new SwitcherView(this.context);
        switcherView.setListener(this);
        switcherView.loadItems();

        if (appDetailView == null) {
            appDetailView = new AppDetailInfoView(this.context);
            appDetailView.setListener(this);
        }
        // The loader starts before the layout is attached; its results go through downloadHandler,
        // which is bound to the thread that built this layout, so the menu items are added on that
        // thread.
        if (sidebarThread != null) {
            sidebarThread.start();
        }
        // Added first so it sits at the bottom of the FrameLayout and the panels added on attach
        // draw over it.
        if (this.contentView != null) {
            addView(this.contentView);
        }
        BaseScreen contentScreen = (BaseScreen) this.contentView;
        // The drag layer of the content screen opens the side menu through this callback, which
        // also logs a showMenu analytics event.
        contentScreen.dragLayer.setSideMenuAction(new SideMenuAction() {
            @Override
            public void perform() {
                // Show side menu
                sideMenuView.toggle();
                MobclickAgent.onEvent(SideMenuLayout.this.context, "showMenu");
            }
        });
        
        // Focusable in touch mode so the layout can receive onKeyDown for the back key.
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    /**
     * Posts message 100 to eventHandler after 200 ms; used after an install is started and for
     * item id 0. Does nothing without an eventHandler.
     */
    private void sendDelayedEvent() {
        if (eventHandler != null) {
            eventHandler.sendEmptyMessageDelayed(100, 200);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes every panel that is open, not only the top one, logs hideMenu even if none
        // was open, and still passes the event to the superclass instead of consuming it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (sideMenuView.isMenuShown()) {
                sideMenuView.hide();
            }
            if (switcherView.isMenuShown()) {
                switcherView.hide();
            }
            
            if (appDetailView.isDetailVisible()) {
                appDetailView.hideMenu();
            }
            MobclickAgent.onEvent(context, "hideMenu");
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes the context again from the view, since onDetachedFromWindow sets it to null and a
        // later attach needs it back.
        context = getContext();
        // The getParent checks keep a repeat attach from adding a child that already has a parent,
        // which addView would reject with an exception.
        if (sideMenuView != null && sideMenuView.getParent() == null) {
            addView(sideMenuView);
        }

        if (switcherView != null && switcherView.getParent() == null) {
            addView(switcherView);
        }

        if (appDetailView != null && appDetailView.getParent() == null) {
            addView(appDetailView);
        }
        
        // The receiver is built around menuHandler, so whatever it posts runs through the same
        // switch as switcher and menu taps.
        receiver = new SideMenuBroadcastReceiver(menuHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(receiver, intentFilter);
        // Flag read on detach so unregisterReceiver is only called after a matching registration.
        receiverRegistered = true;
    }
    

    @Override
    protected void onDetachedFromWindow() {
        // run checks the interrupt flag once at its start, so this stops the loader only if it has
        // not begun its work yet.
        if (!sidebarThread.isInterrupted()) {
            sidebarThread.interrupt();
        }
        // Detaches downloadHandler from SideBarManager before this view goes away.
        if (downloadManager != null) {
            downloadManager.clearHandler();
        }
        
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            if (null != receiver) {
              context.unregisterReceiver(receiver); 
              receiver = null;
            }
            receiverRegistered = false;
        }
        // Cleared last; the loader thread and click paths test context for null and skip the work
        // that needs it once detached.
        context = null;
    }
    
    /**
     * Removes the partial download for downloadPath, named by appending ".tmp"; with an empty path
     * there is nothing to delete.
     */
    public void deleteTempFile() {
        if (!TextUtils.isEmpty(downloadPath)) {
            File tempFile = new File(downloadPath + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
    
    /**
     * Runs once: converts the cached sidebar list into menu beans and posts them, then refreshes
     * from the network either when the cache is empty or when SideBarManager reports a refresh is
     * due.
     */
    private final class SidebarLoadThread extends Thread {
        public void run() {
            // A single check; an interrupt that arrives after this point does not stop the work
            // below.
            if (!Thread.currentThread().isInterrupted()) {
                List<SideBarItemInfo> sidebarInfos = downloadManager
                        .readObjectArray(SIDEBAR_KEY);
                Log.d(TAG, "getsidebardata---------->download.isTimeToGetData()="
                        + downloadManager.isRequestDue());
                // Non-empty cache: show cached items at once and refresh only if due. Empty or
                // missing cache: post nothing and fetch right away.
                if (sidebarInfos != null && sidebarInfos.size() > 0) {
                    ArrayList<SideMenuItemBean> items = new ArrayList<SideMenuItemBean>();
                    for (SideBarItemInfo item : sidebarInfos) {
                        SideMenuItemBean tempItem = new SideMenuItemBean();
                        
                        // Null ids and types become 0 rather than failing on unboxing.
                        Integer apkId = item.getApkId();
                        tempItem.setApkId(apkId == null ? 0 : apkId);
                        tempItem.setApkPackage(item.getApkPackage());
                        tempItem.setAppName(item.getName());
                        
                        Integer type = item.getType();
                        tempItem.setType(type == null ? 0 : type);
                        // The icon file key is the entry name followed by its type, e.g. name
                        // "Music" with type 2 gives "Music2"; the download code below builds the
                        // same key, so files it saves are found here.
                        String iconName = item.getName() + type;
                        String pathName = StoragePaths.getSidebarIconPath(iconName);
                        // Entries whose icon file is not on disk yet are left out, so newly
                        // fetched entries appear only when a later load finds their icons.
                        if (!TextUtils.isEmpty(pathName) && (new File(pathName).exists())) {
                            tempItem.setIconPath(pathName);
                            tempItem.setIconUrl(item.getIconUrl());
                            tempItem.setStartParam(item.getStartParam());
                            items.add(tempItem);
                        }
                    }
                    // Handed to downloadHandler so sideMenuView.addItems runs on the handler's
                    // thread rather than this background thread; sent even when no item passed the
                    // icon check.
                    Message sidebarDone = Message.obtain(downloadHandler);
                    sidebarDone.what = SIDEBAR_WHAT;
                    sidebarDone.obj = items;
                    downloadHandler.sendMessage(sidebarDone);  
                    if (downloadManager.isRequestDue()) {
                        if (downloadManager != null) {
                            // fetch the sidebar items and download their icons
                            List<SideBarItemInfo> items2 = downloadManager
                                    .fetchSideBarItems();
                            // For each fetched entry: flag the music entry, download its list
                            // icon, and for entries with an APK id fetch the detail and save an
                            // "_icon" and a "_bg" image under the detail's saved name.
                            if (items2 != null && items2.size() > 0) {
                                String iconNmae = "";
                                for (SideBarItemInfo item : items2) {
                                    // context is null once the layout is detached; then the music
                                    // check is skipped but the downloads go on.
                                    if (context != null && downloadManager != null) {
                                        // The music entry is recognised by comparing trimmed names
                                        // against the localized music string, not by id or type.
                                        if (item.getName().trim().equals(
                                                context.getString(R.string.sidebar_item_music)
                                                        .trim())) {
                                            downloadManager.markMusicExists();
                                        }
                                    }

                                    // Same name-plus-type key as the lookup above, so the next
                                    // load finds this icon.
                                    iconNmae = item.getName() + item.getType();
                                    downloadManager.downloadIcon(iconNmae,
                                            item.getIconUrl());
                                    if (item.getApkId() != null) {
                                        // Network fetch of the detail bean; its saved name
                                        // prefixes both extra images, e.g. saved name "abc" gives
                                        // "abc_icon" and "abc_bg", and the -1 click later loads
                                        // the "_bg" one.
                                        SideMenuItemDetailBean mSideMenuItemDetailBean = downloadManager
                                                .fetchSideBarDetail(item);
                                        String apkName = mSideMenuItemDetailBean
                                                .getSavedName();
                                        downloadManager.downloadIcon(apkName + "_icon",
                                                mSideMenuItemDetailBean.getIconUrl());
                                        downloadManager
                                                .downloadIcon(apkName + "_bg",
                                                        mSideMenuItemDetailBean
                                                                .getPictureUrl());
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // Same refresh as the due branch above, run unconditionally because there was
                    // nothing cached to show.
                    if (downloadManager != null) {

                        // fetch the sidebar items and download their icons
                        List<SideBarItemInfo> items2 = downloadManager
                                .fetchSideBarItems();

                        if (items2 != null && items2.size() > 0) {
                            String iconNmae = "";
                            for (SideBarItemInfo item : items2) {
                                if (context != null && downloadManager != null) {
                                    if (item.getName().trim().equals(
                                            context.getString(R.string.sidebar_item_music)
                                                    .trim())) {
                                        downloadManager.markMusicExists();
                                    }
                                }

                                iconNmae = item.getName() + item.getType();
                                downloadManager.downloadIcon(iconNmae,
                                        item.getIconUrl());
                                if (item.getApkId() != null) {
                                    SideMenuItemDetailBean mSideMenuItemDetailBean = downloadManager
                                            .fetchSideBarDetail(item);
                                    String apkName = mSideMenuItemDetailBean.getSavedName();
                                    downloadManager.downloadIcon(apkName + "_icon",
                                            mSideMenuItemDetailBean.getIconUrl());
                                    downloadManager.downloadIcon(apkName + "_bg",
                                            mSideMenuItemDetailBean.getPictureUrl());
                                }
                            }
                        }
                    }
                }
                Log.d(TAG, "LockSreenSideMenu---------->sidebarInfos="
                        + sidebarInfos);
                // run has no loop, so this only leaves the thread's interrupt flag set as it ends.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Opens the system package installer for the APK file, then posts 120 with the bean, which
     * clears downloadPath and drops the bean from DownloadStateCache. Needs a non-empty path and a
     * bean with a package name; otherwise nothing happens.
     */
    private void installApk(String apkPath, SideMenuItemDetailBean mDetailBean) {
        if (!TextUtils.isEmpty(apkPath) && mDetailBean != null
                && !TextUtils.isEmpty(mDetailBean.getApkPackage())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                    "application/vnd.android.package-archive");
            // NEW_TASK is required because context need not be an Activity when starting another
            // app's activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null) {
                context.startActivity(intent);
            }
            // The delayed event and the 120 message are sent even when context is null and no
            // installer was started.
            sendDelayedEvent();
            
            downloadHandler.sendMessage(Message.obtain(downloadHandler, 120, mDetailBean));
        }
    }
    
    
    /**
     * Handles the ids onItemClick passes on, plus the receiver's messages. msg.obj is cast to
     * SideMenuItemBean without a check, so senders must pass such a bean or null.
     */
    private final Handler menuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            SideMenuItemBean sideMenuBean = (SideMenuItemBean)msg.obj;
            
            if (sideMenuBean != null) {
                Log.d(TAG, "------------------->appName=" + sideMenuBean.getAppName());
            }

            // Menu shortcuts become eventHandler messages 201, 202, 203, 206 and 204; switcher ids
            // toggle a setting through singleton controllers taken from context.
            switch (msg.what) {
                case R.id.side_menu_phone:
                    Message tempMessage = eventHandler.obtainMessage();
                    tempMessage.what = 201;
                    eventHandler.sendMessage(tempMessage);
                    break;
                
                case R.id.side_menu_msg:
                    Message tempMessage2 = eventHandler.obtainMessage();
                    tempMessage2.what = 202;
                    eventHandler.sendMessage(tempMessage2);
                    break;
                
                case R.id.side_menu_camera:
                    Message tempMessage3 = eventHandler.obtainMessage();
                    tempMessage3.what = 203;
                    eventHandler.sendMessage(tempMessage3);
                    break;
                
                case R.id.side_menu_reader:
                    Message tempMessage4 = eventHandler.obtainMessage();
                    tempMessage4.what = 206;
                    eventHandler.sendMessage(tempMessage4);
                    break;
                    
                // The browser message carries its url under the "url" key of the data bundle,
                // built by SideMenuUtil from context.
                case R.id.side_menu_browser:
                    Message tempMessage5 = eventHandler.obtainMessage();
                    Bundle b5 = new Bundle();
                    b5.putString("url", SideMenuUtil.getSideMenuText(context));
                    tempMessage5.setData(b5);
                    tempMessage5.what = 204;
                    eventHandler.sendMessage(tempMessage5);
                    break;
                    
                // Opens or closes the switcher panel itself rather than a setting.
                case R.id.side_menu_switch:
                    switcherView.toggle();
                    break;

                // After ringer, rotation, volume, brightness, airplane mode and sync toggles the
                // switcher is refreshed at once; the Bluetooth, mobile data and Wi-Fi cases toggle
                // without refreshing here.
                case R.id.switcher_ringer:
                    SoundController soundController = SoundController.getInstance(context);
                    soundController.toggleRingerMode();
                    switcherView.refresh();
                    break;

                case R.id.switcher_screen_rotation:
                    AutoRotateController rotateController = AutoRotateController
                            .getInstance(context);
                    rotateController.toggleAutoRotate();
                    switcherView.refresh();
                    break;

                case R.id.switcher_bluetooth:
                    BluetoothController bluetoothController = BluetoothController
                            .getInstance(context);
                    bluetoothController.toggleBluetooth();
                    break;

                case R.id.switcher_audio_volume:
                    SoundController controller3 = SoundController.getInstance(context);
                    controller3.cycleVolume();
                    switcherView.refresh();
                    break;

                case R.id.switcher_data:
                    MobileDataController mobileDataController = MobileDataController
                            .getInstance(context);
                    mobileDataController.toggleMobileData();
                    break;

                case R.id.switcher_brightness:
                    BrightnessController brightnessController = BrightnessController
                            .getInstance(context);
                    brightnessController.toggleBrightness();
                    switcherView.refresh();
                    break;

                case R.id.switcher_flight_mode:
                    AirplaneModeToggle airPlaneModeToggle = AirplaneModeToggle
                            .getInstance(context);
                    airPlaneModeToggle.toggle();
                    switcherView.refresh();
                    break;
                    
                case R.id.switcher_wifi:
                    WifiController wifiController = WifiController
                            .getInstance(context);
                    wifiController.toggleWifi();
                    break;

                case R.id.switcher_sync:
                    SyncController syncController = SyncController.getInstance(context);
                    syncController.toggleSync();
                    switcherView.refresh();
                    break;

                // Explicit refresh request; ids not listed fall to default and are ignored.
                case R.id.switcher_refresh:
                    switcherView.refresh();
                    break;
                    
               default:
                   break;
            }
        }

    };
    private boolean receiverRegistered;
    private SideMenuBroadcastReceiver receiver;
    
    /**
     * Receives download codes from SideBarManager, the click paths and installApk, plus
     * SIDEBAR_WHAT from the loader thread. Each download case stores the bean's state and progress
     * in DownloadStateCache and, only while the detail panel is visible, passes the same values to
     * it.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mDownloadHandler:" + downloadHandler);
            switch (msg.what) {
                case 102:
                    SideMenuItemDetailBean stateBean = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().updateState(stateBean,
                            102, 100, false, true);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(100, stateBean, 102, false, true);
                    }

                    break;

                // 103 is also what the -2 click path posts when no network is available; it is
                // recorded with progress 100.
                case 103:
                    SideMenuItemDetailBean noNetworkBean = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().updateState(noNetworkBean,
                            103, 100, false, true);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(100, noNetworkBean, 103, false, true);
                    }

                    break;

                // 104 is logged as the download start and also reports a downloadSidemenuDetailApp
                // analytics event with the package name.
                case 104:

                    SideBarManager.DownloadProgress downProgress = (SideBarManager.DownloadProgress) msg.obj;

                    SideMenuItemDetailBean mDetailBean = (SideMenuItemDetailBean) downProgress.payload;

                    DownloadStateCache.getInstance().updateState(mDetailBean, 104,
                            downProgress.progress, false, false);

                    Log.d(TAG, "--------DL_APK_BEGIN---->pkg" + mDetailBean.getApkPackage()
                            + " progress" + downProgress.progress);

                    if (appDetailView != null && appDetailView.isDetailVisible() && mDetailBean != null) {
                        appDetailView.updateDownloadUi(downProgress.progress,
                                mDetailBean, 104, false, false);
                    }
                    
                    if (mDetailBean != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pkgName", mDetailBean.getApkPackage());
                        MobclickAgent.onEvent(context, "downloadSidemenuDetailApp", map);
                    }

                    break;

                // 105 carries intermediate progress in a SideBarManager.DownloadProgress; its
                // payload is cast to SideMenuItemDetailBean for both the cache and the panel.
                case 105:

                    SideBarManager.DownloadProgress downProgress2 = (SideBarManager.DownloadProgress) msg.obj;

                    Log.d(TAG,
                            "--------DL_APK_PROGRESS---->downProgress.pkg"
                                    + ((SideMenuItemDetailBean) downProgress2.payload)
                                            .getApkPackage() + " progress:"
                                    + downProgress2.progress);

                    DownloadStateCache.getInstance().updateState(
                            (SideMenuItemDetailBean) downProgress2.payload,
                            105, downProgress2.progress, false, false);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(downProgress2.progress,
                                (SideMenuItemDetailBean) downProgress2.payload,
                                105, false, false);
                    }
                    break;

                // 106 ends a download; the -2 click path also posts it with progress 0 when a
                // complete APK is already on disk, and either way it records the APK path and
                // opens the installer.
                case 106:

                    final SideBarManager.DownloadProgress downProgress3 = (SideBarManager.DownloadProgress) msg.obj;

                    SideMenuItemDetailBean mDetailBean3 = (SideMenuItemDetailBean) downProgress3.payload;

                    DownloadStateCache.getInstance().updateState(mDetailBean3,
                            106, downProgress3.progress, true, true);

                    Log.d(TAG, "--------DL_APK_END---->pkg"
                            + mDetailBean3.getApkPackage() + " progress:"
                            + downProgress3.progress);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(downProgress3.progress, mDetailBean3,
                                106, true, true);
                    }

                    if (mDetailBean3 != null) {

                        // Set before installApk, whose 120 message clears it again once
                        // downloadHandler handles it.
                        downloadPath = StoragePaths.getApkPath(mDetailBean3.getSavedName());

                        Log.d(TAG, "downAppPath:" + downloadPath);

                        installApk(downloadPath, mDetailBean3);
                    }

                    if (mDetailBean3 != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pkgName", mDetailBean3.getApkPackage());
                        MobclickAgent.onEvent(context, "downloadSidemenuDetailAppOK", map);
                    }
                    
                    break;
                    
                // 107 records progress 0 for the bean, both in the cache and on a visible panel.
                case 107:
                    SideMenuItemDetailBean mDetailBean4 = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().updateState(mDetailBean4,
                            107, 0, false, true);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(0,
                                (SideMenuItemDetailBean) msg.obj, 107, false, true);
                    }

                    break;

                case 108:


                    // 108 and 121 set downloadPath from the saved name first, because
                    // deleteTempFile reads that field to find the ".tmp" file to remove.
                    downloadPath = StoragePaths
                            .getApkPath(((SideMenuItemDetailBean) msg.obj).getSavedName());

                    SideMenuItemDetailBean mDetailBean2 = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().updateState(mDetailBean2,
                            108, 0, false, true);

                    deleteTempFile();


                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(100,
                                (SideMenuItemDetailBean) msg.obj, 108, false, true);
                    }

                    break;

                // 120 comes from installApk; the bean leaves DownloadStateCache entirely instead
                // of getting a new state.
                case 120:

                    downloadPath = "";
                    SideMenuItemDetailBean mDetailBean5 = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().remove(mDetailBean5);

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(100,
                                (SideMenuItemDetailBean) msg.obj, 120, true, true);
                    }

                    break;

                case 121:

                    downloadPath = StoragePaths
                            .getApkPath(((SideMenuItemDetailBean) msg.obj).getSavedName());

                    SideMenuItemDetailBean mDetailBean6 = (SideMenuItemDetailBean) msg.obj;

                    DownloadStateCache.getInstance().updateState(mDetailBean6,
                            121, 100, false, true);

                    deleteTempFile();

                    if (appDetailView != null && appDetailView.isDetailVisible()) {
                        appDetailView.updateDownloadUi(100,
                                (SideMenuItemDetailBean) msg.obj, 121, false, true);
                    }

                    break;
                    
                // List built by the loader thread; the first entry whose trimmed package equals
                // com.eltelin.yunreader is removed before the items go to the side menu.
                case SIDEBAR_WHAT:
                    ArrayList<SideMenuItemBean> menuItems2 = (ArrayList<SideMenuItemBean>) msg.obj;
                    if (menuItems2 != null)
                    {
                        for (SideMenuItemBean sideMenuItemBean : menuItems2) {
                            if (sideMenuItemBean.getApkPackage().trim().equals("com.eltelin.yunreader")) {
                                // Leaving the loop right after remove keeps the for-each iterator
                                // from advancing over the modified list.
                                menuItems2.remove(sideMenuItemBean);
                                break;
                            }
                        }
                    }
                    // Called even when the list is null.
                    sideMenuView.addItems(menuItems2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called by the side menu, switcher and detail panel. Every click with a bean logs its app
     * name; then -3 opens the app in the detail panel, -2 downloads or installs it, -1 opens the
     * detail panel, 0 fires the delayed event, and other ids go to menuHandler.
     */
    @Override
    public void onItemClick(int itemId, SideMenuItemBean sideMenuItem) {
        Log.d(TAG, "sam click menu item itemId =" + itemId + ", sideMenuItem=" + sideMenuItem);
        if (sideMenuItem != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sidemenuAppName", sideMenuItem.getAppName());
            MobclickAgent.onEvent(context, "RibbonMenuItemClick", map);
        }
        switch (itemId) {
            case -3:

                // try open this apk
                if (appDetailView != null && appDetailView.isDetailVisible()) {
                    // Tries to launch the installed package; getLaunchIntentForPackage returns
                    // null when none can be launched, so setFlags throws and the catch installs
                    // the downloaded APK instead.
                    SideMenuItemDetailBean mDetail = appDetailView.getDetailBean();

                    if (context != null && mDetail != null
                            && !TextUtils.isEmpty(mDetail.getApkPackage())) {
                        try {
                            final PackageManager pm = context.getPackageManager();
                            Intent intent = pm.getLaunchIntentForPackage(mDetail
                                    .getApkPackage());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("pkgName", mDetail.getApkPackage());
                            MobclickAgent.onEvent(context, "openSidemenuDetailApp", map);
                        } catch (Exception e) {

                            // not launchable, install the downloaded apk instead
                            String apkPath = StoragePaths
                                    .getApkPath(mDetail.getSavedName());
                            installApk(apkPath, mDetail);
                        }


                    }

                    // The detail panel is hidden whether or not a launch or install took place.
                    appDetailView.hideMenu();
                }

                break;

            case -2:
                
                // Unlike -3 this does not check isDetailVisible; it uses whatever bean the detail
                // panel currently holds.
                final SideMenuItemDetailBean tempDetail = appDetailView.getDetailBean();
                if (tempDetail != null) {
                    String apkName = tempDetail.getSavedName();
                    final String remoteUrl = tempDetail.getApkUrl();
                    if (apkName != null && remoteUrl != null) {
                        final String apkPath = StoragePaths
                                .getApkPath(apkName);
                        
                        // check if the apk has been downloaded locally
                        File localApk = new File(apkPath);
                        // A file counts as complete only if its length equals the expected size,
                        // e.g. 4,096 bytes against getApkSize 10,240 means download again. A
                        // complete file skips the network and posts 106 with progress 0, which
                        // leads straight to the installer.
                        if (localApk.exists()
                                && localApk.length() == tempDetail
                                        .getApkSize().longValue()) {
                            SideBarManager.DownloadProgress downProgress = downloadManager.new DownloadProgress(
                                    tempDetail, 0);

                            Message downCancleMsg = Message
                                    .obtain(downloadHandler);
                            downCancleMsg.what = 106;
                            downCancleMsg.obj = downProgress;
                            downloadHandler.sendMessage(downCancleMsg);
                            break;
                        }
                        // try to download apk tempDetail
                        if (context != null
                                && SideMenuUtil.isNetworkAvailable(context)) {

                            // downloadFile runs on a new thread, off the handler thread; its
                            // progress arrives later in downloadHandler.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d(TAG,
                                            "--------RibbonMenuItemClick---->tempDetail = "
                                                    + tempDetail);

                                    if (tempDetail != null) {
                                        downloadManager.downloadFile(
                                                apkPath, remoteUrl,
                                                tempDetail);
                                    }
                                }

                            }).start();

                        } else {
                            // network not avaiable
                            Message msg = new Message();
                            // Without network the bean is posted as 103 so the cache and a visible
                            // panel show that state.
                            msg.what = 103;
                            msg.obj = tempDetail;
                            downloadHandler.sendMessage(msg);
                        }
                    }
                }
                break;

            case -1:

                // show the detail view of the clicked item
                if (sideMenuItem != null) {
                    // The detail list is cached under app name followed by apk id, e.g. "Music"
                    // and 12 give "Music12"; the same key is also used as the APK file name.
                    String filePath = sideMenuItem.getAppName()
                            + sideMenuItem.getApkId();

                    List<SideMenuItemDetailBean> mSideMenuItemDetailBeans = downloadManager
                            .readObjectArray(filePath);
                    SideMenuItemDetailBean tempDetailForSideMenuItemDetailBeans = null;
                    // Only a list with exactly one bean is used; empty, missing or longer lists
                    // leave the panel unchanged.
                    if (mSideMenuItemDetailBeans != null
                            && mSideMenuItemDetailBeans.size() == 1) {
                        tempDetailForSideMenuItemDetailBeans = mSideMenuItemDetailBeans
                                .get(0);
                    }
                    Log.d(TAG, "--------RibbonMenuItemClick---->mDetailBean = "
                            + tempDetailForSideMenuItemDetailBeans);
                    if (tempDetailForSideMenuItemDetailBeans != null) {
                        String apkPath = StoragePaths
                                .getApkPath(filePath);
                        // The background image was saved under the detail's saved name plus "_bg"
                        // by the loader thread.
                        String bgPath = StoragePaths
                                .getSidebarIconPath(tempDetailForSideMenuItemDetailBeans
                                        .getSavedName() + "_bg");
                        appDetailView.toggleMenu(
                                tempDetailForSideMenuItemDetailBeans, apkPath, bgPath);
                    }
                    Log.d(TAG,
                            "------------------->appName="
                                    + sideMenuItem.getAppName());
                }

                break;

            case 0:

                if (sideMenuItem != null) {
                    Log.d(TAG, "------------------->appName="
                            + sideMenuItem.getAppName());
                }
                // Id 0 only logs the name and schedules message 100 on eventHandler.
                sendDelayedEvent();
                break;

            default:

                // Remaining ids, the R.id values of menu and switcher items, are re-posted so
                // menuHandler's switch handles them with the bean attached.
                Message tempMessage = Message.obtain(menuHandler);
                tempMessage.what = itemId;
                tempMessage.obj = sideMenuItem;
                menuHandler.sendMessage(tempMessage);
                break;
                
        }
    }

    public SideMenuView getSideMenuView() {
        return sideMenuView;
    }
}
