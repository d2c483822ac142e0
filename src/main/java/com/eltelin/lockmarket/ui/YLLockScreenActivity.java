/*
 * Shows the lock screen built from the locker config held by LockerDaemonService, wrapped in a
 * SideMenuLayout when the sidebar preference is on, and unlocks by opening a target chosen by
 * index. onCreate builds the view and finishes at once if there is no config. onResume may
 * schedule a side menu hint through the handler, which hides it again later and stores how often
 * it was shown. The home key receiver and the handler's message codes lead into onIndexChanged,
 * which starts the target intent, logs an analytics event and then ends the activity through
 * updateUnreadSmsCount.
 */
package com.eltelin.lockmarket.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.SideMenuLayout;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.HashMap;

/**
 * Works with the drag layer through IndexListener, where each index selects one unlock target in
 * onIndexChanged.
 */
public class YLLockScreenActivity extends YLBaseLockActivity implements IndexListener{
    private WindowManager windowManager = null;
    private View contentView = null;
    private HomeKeyBroadcastReceiver homeKeyReceiver;
    
    /**
     * Times the side menu hint has been shown; it is loaded in onCreate and written back in
     * handler case 1.
     */
    private int shownCount = 0;
    /**
     * Static, so it counts hint displays across instances for as long as the process lives, not
     * across restarts.
     */
    private static int launchCount = 0;
    /**
     * Limits the hint to the first onResume of each instance.
     */
    private boolean firstResume = true;
    
    private boolean sidebarEnabled = true;

    /**
     * These match the literal codes 0 and 1 that onResume and the handler use.
     */
    private final int MSG_SHOW_HINT = 0;
    private final int MSG_HIDE_HINT = 1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Sidebar defaults to enabled when the preference was never written.
		SharedPreferences prefs = getSharedPreferences("eltelin_unlock_setting_prefs", Context.MODE_PRIVATE);
		sidebarEnabled = prefs.getBoolean("eltelin_sidebar_enable", true);
		
		if (sidebarEnabled) {
			// The screen view is wrapped in a SideMenuLayout that is given the handler, and the
			// drag layer learns whether the sidebar is on in both branches.
			View drag = updateMissedCallCount();
			if (drag == null)
				contentView = null;
			else {
				contentView = new SideMenuLayout(this, drag, handler);
				
				((BaseScreen)drag).dragLayer.setSidebarEnabled(sidebarEnabled);
			}
			
		} else {
			contentView = updateMissedCallCount();
			if (contentView != null)
				((BaseScreen)contentView).dragLayer.setSidebarEnabled(sidebarEnabled);
		}
		
		// A null view means no current locker config, so the activity closes without showing
		// anything.
		if (contentView == null) {
			finish();
			return;
		}

		setContentView(contentView);
		
		shownCount = ThemeHelper.loadSlideDraw(this);
	}
    
    @Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The hint shows while either counter is below 2; for example, a stored shownCount of 5
		// still gets a hint on the first launch in a new process, because launchCount starts at 0.
		if (firstResume && sidebarEnabled) {
			if (shownCount < 2 || launchCount < 2) {
				if (contentView instanceof SideMenuLayout)
				{
					shownCount++;
					launchCount++;
					firstResume = false;
					// Message 0 shows the hint after 500 ms, and the handler posts message 1 to
					// hide it.
					handler.sendEmptyMessageDelayed(0, 500);
				}

			}
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}

    @Override
	@SuppressWarnings("deprecation")
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        this.homeKeyReceiver = new HomeKeyBroadcastReceiver();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra such as "homekey"
        // when the home key is pressed.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
	public void onDetachedFromWindow() {
    	// Guards against detach happening without a matching attach that registered the receiver.
    	if (this.homeKeyReceiver != null)
    		this.unregisterReceiver(homeKeyReceiver);
    	
        super.onDetachedFromWindow();
    }

    public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
    	private final String reasonKey = "reason";
    	private final String homeKeyValue = "homekey";
    	private final String recentAppsValue = "recentapps"; 
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                    	// Pressing home unlocks with index 0, which starts no app but still plays
                    	// the sound, logs the event and finishes.
                    	onIndexChanged(0);
                    }
                    else if (reason.equals(recentAppsValue)) {
                        // recent apps key: nothing to do
                    }
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The view is removed only when a window manager was set; removing it from one it was
    	// never added to would throw.
    	if (windowManager != null) {
    		windowManager.removeView(contentView);
    		windowManager = null;
    	}
    }
    
    /**
     * Builds the screen for LockerDaemonService.currentLockView, returning null when there is no
     * config, and keeps the screen's dynamic widgets in batteryListeners.
     */
    private View updateMissedCallCount() {
        BaseScreen view;
        LockerConfig config = LockerDaemonService.currentLockView;
        if (config == null) {
            view = null;
        }
        else {
        	// The theme's locker type selects the screen class (table in YLBaseLockActivity).
        	view = createScreen(config, this);
            batteryListeners = view.getDynamicWidgets();
        }
        return view;
    }
    
    /**
     * Turns message codes into actions: 0 and 1 drive the hint, and the codes from 100 up map to
     * unlock indexes (100→0, 201→1, 202→2, 203→4, 204→3, 206→7).
     */
    Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message message)
        {
            switch (message.what)
            {
            
            case 0:
            	// show the side menu hint, hide it again shortly after
            	if (contentView != null && handler != null)
            	{
            		((SideMenuLayout)contentView).getSideMenuView().showHint();
            		handler.sendEmptyMessageDelayed(1, 1500);
            	}
            	break;
            	
            case 1:
            	if (contentView != null)
            	{
            		((SideMenuLayout)contentView).getSideMenuView().hideHint();
            		
            		// The count is stored after the hint is hidden, so a hint cut short before
            		// this runs is not recorded.
            		ThemeHelper.saveSlideDraw(YLLockScreenActivity.this, shownCount);
            	}
            	break;
            	
            case 100:
            	onIndexChanged(0);
            	break;
            	
            case 201:
            	onIndexChanged(1);
            	break;
            case 202: 
            	onIndexChanged(2);
            	break;
            case 203:
            	onIndexChanged(4);
                break;
            case 204:
            	// The URL goes through the static field that case 3 of onIndexChanged reads to
            	// pick its target.
            	DragActionView.browserUrl = message.getData().getString("url");            	
            	onIndexChanged(3);
                break;
            case 206:
            	onIndexChanged(7);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Builds an intent for the index, records the target under "goto" with the skin name, starts
     * the intent and then closes the lock screen. Indexes without a case, and 0, start nothing and
     * still unlock.
     */
    @Override
	public final void onIndexChanged(final int index) {
		Intent intent = null;
		
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("pkg", skinName);
		
		//页面切换
		switch (index) {
		case 0:
			eventMap.put("goto", "normal");
			break;
		case 1:
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "call");
			break;
		case 2:
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setType("vnd.android-dir/mms-sms");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "sms");
			break;
		case 3:
			Uri uri = null;
			String string = DragActionView.browserUrl;
			if (null != string) {
				uri = Uri.parse(string);
				intent = new Intent(Intent.ACTION_VIEW,  
			               uri); 
			}
			else
			{
				// With no URL set, the browser activity is named directly, so devices without that
				// package reach the ActivityNotFoundException fallback below.
				intent = new Intent();
				intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "browser");
			break;
		case 4:
			intent = new Intent();
			intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "camera");
			break;
		case 5:
			intent = new Intent();
			intent.setAction("android.intent.action.MUSIC_PLAYER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "mp3");
			break;
		case 6:
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			eventMap.put("goto", "contacts");
			break;
		case 7:
			HashMap<String, String> readerEventMap = new HashMap<String, String>();
			readerEventMap.put("package", "com.eltelin.unlock.babaqunaer.independent");
			MobclickAgent.onEvent(this, "reader_click", readerEventMap);
			// getPackageInfo throws when the reader package is absent, leaving info null and
			// leading to the install dialog.
			PackageInfo info = null;
			try
			{
				info = getPackageManager().getPackageInfo("com.eltelin.yunreader", 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				
			}
			if (info != null) { 
				// The launch intent may be null, in which case nothing starts but the unlock still
				// proceeds.
				intent = getPackageManager().getLaunchIntentForPackage("com.eltelin.yunreader");
				if (intent != null)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				eventMap.put("goto", "reader");
			} else {
				// reader not installed: offer to install the bundled apk
				final AlertDialog mDialog = new AlertDialog.Builder(this).create();
				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// The dialog is sized to 80% of the screen width; the attributes are set after
				// show() because the window is created by then.
				lp.width = (int) (ThemeHelper.getPixelWidth() * 0.8);
				window.setAttributes(lp);
				window.setContentView(R.layout.dialog_sidemenu_install_reader);
				Button cmfBt = (Button) window.findViewById(R.id.dialog_sidemenu_install_btn_comfirm);
				Button cnlBt = (Button) window.findViewById(R.id.dialog_sidemenu_install_btn_cancel);
				cmfBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("package", "com.eltelin.unlock.babaqunaer.independent");
						MobclickAgent.onEvent(YLLockScreenActivity.this, "reader_comfirm", eventMap);
						
						if (!AppUtils.isExternalStorageMounted()) {
							Toast.makeText(YLLockScreenActivity.this, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
							mDialog.dismiss();
						} else {
							File saveDir = new File(StoragePaths.configDir);
							if (!saveDir.exists()) {
								saveDir.mkdirs();
							}
							String savePath = new StringBuilder().append(StoragePaths.configDir).append("reader.apk").toString();
							File saveFile = new File(savePath);
							if (saveFile.exists()) {
								saveFile.delete();
							}
							// The bundled asset is copied to the config directory, and a result of
							// 0 is taken as success before the installer is started. Any other
							// result deletes the partial file and reports lack of space.
							int result = AppUtils.copyStream(AppUtils.openAsset(YLLockScreenActivity.this, "reader.apk"), saveFile);
							if (result == 0) {
								AppUtils.installApk(YLLockScreenActivity.this,
										savePath);
								MobclickAgent.onEvent(YLLockScreenActivity.this, "clickInstallReader");
							} else {
								saveFile.delete();
								Toast.makeText(
										YLLockScreenActivity.this,
										R.string.nospace_error,
										Toast.LENGTH_SHORT).show();
							}
						}
						mDialog.dismiss();
					}
				});
				cnlBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("package", "com.eltelin.unlock.babaqunaer.independent");
						MobclickAgent.onEvent(YLLockScreenActivity.this, "reader_cancel", eventMap);
						mDialog.dismiss();
					}
				});
				// Returning here skips the unlock sound, the event and finish, so the lock screen
				// stays up behind the dialog.
				return;
			}
			break;
		default:
			eventMap.put("goto", "default");
			break;
		}
		
		SoundPlayer.playUnlock();
    	if (null != intent) {
    	try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles the intent, this app's own launch intent is started instead.
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		}
    	}
    	
    	MobclickAgent.onEvent(this, "unlock", eventMap);
		
		updateUnreadSmsCount();
	}
    /**
     * Releases the sound player, detaches the view when a window manager holds it, clears both
     * references and finishes the activity. It is the single exit path of a completed unlock.
     */
    public final void updateUnreadSmsCount() {
        SoundPlayer.release();

        if (windowManager != null && contentView != null) {
            windowManager.removeView(contentView);
        }

        contentView = null;
        windowManager = null;
        
        finish();
    }
}
