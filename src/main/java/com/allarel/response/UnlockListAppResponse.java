/*
 * Same shape as CategoryAppResponse: a last-modified value, an AppInfo array and a result code
 * under TLV tags 1, 2 and 3, exposed through plain accessors.
 */
package com.allarel.response;

import com.allarel.bean.AppInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

public class UnlockListAppResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 846186292758874485L;

	@TLV(tag = 1)
	private Long lastModified;
	@TLV(tag = 2)
	private AppInfo[] apps;
	/**
	 * Tag 3 comes last in field order; result is an int, so it reads 0, not RESULT_OK (200), until
	 * set.
	 */
	@TLV(tag = 3)
	private int result;
	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	public AppInfo[] getApps() {
		return apps;
	}

	public void setApps(AppInfo[] apps) {
		this.apps = apps;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "UnlockListAppResponse [lastModified=" + lastModified
				+ ", apps=" + Arrays.toString(apps) + ", result=" + result
				+ "]";
	}

}
