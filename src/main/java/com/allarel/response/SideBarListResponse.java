/*
 * Describes a sidebar list reply: a result code, a last-modified value, a next-request value and
 * the SideBarItemInfo entries, under TLV tags 1 to 4.
 */
package com.allarel.response;

import com.allarel.bean.SideBarItemInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 侧边栏列表相应
 *
 */
public class SideBarListResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 7421195760492334661L;

	/**
	 * RESULT_OK is 200, but result is a primitive int, so an untouched instance reports 0.
	 */
	@TLV(tag = 1)
	private int result;
	@TLV(tag = 2)
	private Long lastModified;
	/**
	 * Long wrappers let lastModified and nextRequest stay null when never set, unlike the int
	 * result.
	 */
	@TLV(tag = 3)
	private Long nextRequest;
	@TLV(tag = 4)
	private SideBarItemInfo[] items;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	public Long getNextRequest() {
		return nextRequest;
	}

	public void setNextRequest(Long nextRequest) {
		this.nextRequest = nextRequest;
	}

	public SideBarItemInfo[] getItems() {
		return items;
	}

	public void setItems(SideBarItemInfo[] items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// An unset items array prints as "null" rather than throwing.
		return "SideBarListResponse [result=" + result + ", lastModified="
				+ lastModified + ", nextRequest=" + nextRequest + ", items="
				+ Arrays.toString(items) + "]";
	}

}
