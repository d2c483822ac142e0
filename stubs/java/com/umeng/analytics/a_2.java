/*
 * Stand-in for the analytics SDK's internal agent, under the name FragmentAll and ClickableImageView import
 * (com.umeng.analytics.a_2). Each call goes to the MobclickAgent stand-in, which records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class a_2 {

	/** An event with attributes. */
	public static void a(Context context, String eventId, Map<String, String> attributes) {
		MobclickAgent.onEvent(context, eventId, attributes);
	}

	/** A page starts. */
	public static void a(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	/** A page ends. */
	public static void b(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	/** The page's screen resumes. */
	public static void b(Context context, String pageName) {
		MobclickAgent.onResume(context);
	}

	/** The page's screen pauses. */
	public static void c(Context context, String pageName) {
		MobclickAgent.onPause(context);
	}
}
