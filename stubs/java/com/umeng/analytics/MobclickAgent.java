/*
 * Stand-in for the analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves.
 * It lets the code run: it records nothing and sends nothing. Only the statics the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** onPause under the name YLLockScreenPreviewActivity calls. */
	public static void a(Context context) {
		onPause(context);
	}

	/** onResume under the name YLLockScreenPreviewActivity calls. */
	public static void b(Context context) {
		onResume(context);
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
