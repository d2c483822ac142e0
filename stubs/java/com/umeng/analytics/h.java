/*
 * Stand-in for the analytics SDK's settings class (com.umeng.analytics.h), for the first-commit
 * com/umeng/analytics/a/o.java: only the switch it reads for recording the location, off as in this stand-in
 * nothing is recorded.
 */
package com.umeng.analytics;

public class h {

	/** Whether the location is recorded. */
	public static boolean d = false;
}
