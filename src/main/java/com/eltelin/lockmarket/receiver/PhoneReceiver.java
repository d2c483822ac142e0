/*
 * Pauses and restores the custom lock screen around phone calls and alarm clock alerts. A non-idle
 * call state or an alarm alert sets the lock-showing mark on YLBaseLockActivity, but only while a
 * lock activity exists. A later idle call state, alarm done or alarm snooze checks that mark. If
 * it is set, it broadcasts the restart-lock-screen action and clears the mark, so every resume is
 * paired with an earlier pause through that shared flag.
 */
package com.eltelin.lockmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;

public class PhoneReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = "dev---------intent.getAction():"+intent.getAction();
		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
			TelephonyManager mng = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			int curState = mng.getCallState();
			if(curState != TelephonyManager.CALL_STATE_IDLE){
				//不为空闲状态
				pauseLockScreen();
			} else{
				//空闲状态
				resumeLockScreen(context);
			}
		}else if(intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) {
			//闹钟暂时不允许出锁屏画面
			pauseLockScreen();
		} else if(intent.getAction().equals("com.android.deskclock.ALARM_DONE")) {
			//闹钟结束后允许出锁屏画面
			resumeLockScreen(context);
		}else if(intent.getAction().equals("com.android.deskclock.ALARM_SNOOZE")) {
			//闹钟稍后提醒时允许出锁屏画面
			resumeLockScreen(context);
		}

	}

	private static void pauseLockScreen() {
		YLBaseLockActivity activity = YLBaseLockActivity.getInstance();
		// Nothing is marked when no lock activity is running. The cast assumes the running
		// instance is a YLLockScreenActivity.
		if (activity != null) {
			((YLLockScreenActivity) activity).updateUnreadSmsCount();
			YLBaseLockActivity.markLockShowing();
		}
	}

	private static void resumeLockScreen(Context context) {
		boolean state = YLBaseLockActivity.isLockShowing();
		if (state && context != null) {
			Intent restartIntent = new Intent("android.app.action.RESTART_LOCK_SCREEN");
			context.sendBroadcast(restartIntent);
			YLBaseLockActivity.clearLockShowing();
		}
	}

	
}
