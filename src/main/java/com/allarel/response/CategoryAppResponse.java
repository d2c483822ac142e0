/*
 * Carries a result code, a last-modified value and an array of AppInfo entries, each field bound
 * to a TLV tag number from 1 to 3; the accessors only store and return the fields as given.
 */
package com.allarel.response;

import com.allarel.bean.AppInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 分类下的应用介绍实体相应类
 *
 */
public class CategoryAppResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 2810243148845263766L;

	@TLV(tag = 1)
	private Long lastModified;
	@TLV(tag = 2)
	private AppInfo[] apps;
	/**
	 * Primitive int, so a new instance reports 0 rather than RESULT_OK (200) until setResult is
	 * called.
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
		return "CategoryAppResponse [lastModified=" + lastModified + ", apps="
				+ Arrays.toString(apps) + ", result=" + result + "]";
	}

}
