/*
 * Stand-in for the analytics SDK's record interface (com.umeng.analytics.a.g) that the first-commit
 * com/umeng/analytics/a/o.java implements: a record writes itself into a JSON object and tells whether it holds data.
 */
package com.umeng.analytics.a;

import org.json.JSONObject;

public interface g {

	void a(JSONObject json) throws Exception;

	boolean a();
}
