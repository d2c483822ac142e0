/*
 * Stand-in for the analytics SDK's network request base (com.umeng.common.net.l), which the first-commit
 * com/umeng/fb/a/b.java extends: it keeps the address the request is built with.
 */
package com.umeng.common.net;

public class l {

	protected String a;

	public l(String url) {
		this.a = url;
	}
}
