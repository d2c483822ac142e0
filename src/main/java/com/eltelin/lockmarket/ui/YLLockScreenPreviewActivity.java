/*
 * Shows a lock screen preview built from one fixed skin package's theme and turns a drag onto an
 * action target into an app launch. onCreate loads that package's resources and locker definition
 * through ThemeHelper, fills the base-class fields skinName and skinResources, and builds the
 * screen with createScreen. The activity finishes at once when no screen can be built. When the
 * drag view reports a selected index through onIndexChanged, it plays a sound and starts the
 * matching app. It then logs an analytics event, releases the sound player and closes.
 */
package com.eltelin.lockmarket.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragActionView;

import java.util.HashMap;

/** *锁屏预览页面 */
public class YLLockScreenPreviewActivity extends YLBaseLockActivity implements
		IndexListener
{
	/**
	 * Holds the screen built in onCreate for the theme's locker type. The same object becomes the
	 * content view and supplies the battery listeners.
	 */
	private View previewView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LockerConfig lockerConfig = null;
		// The lookup is for a single hard-coded package, and the result is also kept in the static
		// ThemeHelper.cachedResources for other readers of that field.
		ThemeHelper.cachedResources = ThemeHelper.getResourcesOrNull(
				getPackageManager(), "com.eltelin.unlock.babaqunaer.independent");
		if (ThemeHelper.cachedResources != null) {
			skinName = "com.eltelin.unlock.babaqunaer.independent";
			skinResources = ThemeHelper.cachedResources;
			lockerConfig = ThemeHelper
					.loadDefinition(ThemeHelper.cachedResources, this);
		}
		
		// When the package lookup fails, skinResources keeps whatever the base class held, so a
		// null lockerConfig is what prevents building in that case.
		if(lockerConfig!=null&&skinResources!=null){
			// The same screen for each locker type as the lock screen (YLBaseLockActivity).
			previewView = createScreen(lockerConfig, this);
			/**To update the real-time display view */
			batteryListeners = ((BaseScreen) previewView).getDynamicWidgets();
		}
		// Either a missing theme or a null createScreen result lands here, so the activity closes
		// before any content view is set.
		if (previewView == null) {
			finish();
			return;
		}
		setContentView(previewView);
	}

	/** Processing key event */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;
		// Back closes the preview and consumes the key, and every other key goes to the base
		// handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				b = true;
				break;
			default:
				b = super.onKeyDown(keyCode, event);
				break;
		}
		return b;
	}

	@Override
	public final void onIndexChanged(int position)
	{
		// The sound is played before the launch, and SoundPlayer.release runs only after the
		// launch and the logging.
		SoundPlayer.playUnlock();
		Intent intent = null;
		HashMap<String, String> skinNameMap = new HashMap<String, String>();
		skinNameMap.put("pkg", skinName);
		// Indexes 0 to 6 mean unlock only, dialer, messaging, browser, camera, music player and
		// contact picker; any other index only logs "default".
		switch (position)
		{
			case 0:
				skinNameMap.put("goto", "normal");
				break;
			case 1:
				intent = new Intent(Intent.ACTION_DIAL);
				// NEW_TASK is needed to start an activity as a separate task from this finishing
				// preview, and the other two flags reuse an existing top instance or task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "call");
				break;
			case 2:
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "sms");
				break;
			case 3:
				// A URL set on DragActionView opens through ACTION_VIEW; without one the stock
				// browser component is targeted by its name.
				String browserUrl = DragActionView.browserUrl;
				if (browserUrl != null) {
					Uri uri = Uri.parse(browserUrl);
					intent = new Intent(Intent.ACTION_VIEW, uri);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.browser",
							"com.android.browser.BrowserActivity");
					intent.setComponent(comp);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "browser");
				break;
			case 4:
				intent = new Intent();
				intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "camera");
				break;
			case 5:
				intent = new Intent();
				intent.setAction("android.intent.action.MUSIC_PLAYER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "mp3");
				break;
			case 6:
				intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				skinNameMap.put("goto", "contacts");
				break;
			default:
				skinNameMap.put("goto", "default");
				break;
		}

		// Index 0 and unknown indexes leave intent null, so only the logging and finish steps run.
		if (intent != null)
		{
			try
			{
				startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				// When nothing handles the chosen intent, this app's own launch intent is started
				// instead.
				startActivity(getPackageManager()
						.getLaunchIntentForPackage(getPackageName()));
			}
		}
		// For example, index 2 logs "unlock" with {pkg: skinName, goto: sms}.
		MobclickAgent.onEvent(YLLockScreenPreviewActivity.this, "unlock", skinNameMap);
		SoundPlayer.release();
		// Each path ends here, so the preview closes after any selection.
		finish();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Analytics session timing relies on this call being paired with MobclickAgent.onPause.
        MobclickAgent.onResume(this);
    } 

	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
