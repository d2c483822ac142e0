/*
 * Holds one KeyguardLock, created on first use from the application context's KeyguardManager, to
 * disable or re-enable the system keyguard. Both calls are synchronized. While the device is in
 * keyguard restricted input mode, they act only when test is true.
 */
package com.eltelin.lockmarket.util;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;

public final class KeyguardController {
	private KeyguardManager keyguardManager;
	private KeyguardLock keyguardLock;
    public static KeyguardController instance = null;

    private KeyguardController(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }
	
	public static KeyguardController getInstance(Context context) {
        if(instance==null){
        	// Using the application context keeps the singleton from holding on to an Activity.
        	instance = new KeyguardController(context.getApplicationContext());;
        }
        return instance;
    }

    public synchronized void disableKeyguard(boolean test) {
        if (keyguardLock == null) {
            // The lock is created lazily and then reused, so disable and re-enable act on the same
            // lock object.
            keyguardLock = keyguardManager.newKeyguardLock("AntiKeyguard");
        }
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            keyguardLock.disableKeyguard();
        } else {
        	if(test){
        		keyguardLock.disableKeyguard();
        	}
        }
    }

    public synchronized void reenableKeyguard(boolean test) {
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("AntiKeyguard");
        }
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            keyguardLock.reenableKeyguard();
        } else {
        	if(test){
        		keyguardLock.reenableKeyguard();
        	}
        }
    }
}
