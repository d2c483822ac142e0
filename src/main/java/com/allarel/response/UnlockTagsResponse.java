/*
 * Returns a last-modified value and an array of TagInfo entries with a result code, using TLV tags
 * 1, 2 and 3 and accessors that store and return each field as given.
 */
package com.allarel.response;

import com.allarel.bean.TagInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

public class UnlockTagsResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 5591896254572329927L;

	@TLV(tag = 1)
	private Long lastModified;
	@TLV(tag = 2)
	private TagInfo[] tags;
	@TLV(tag = 3)
	private int result;
	public Long getLastModified() {
		return lastModified;
	}
	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
	public TagInfo[] getTags() {
		return tags;
	}
	public void setTags(TagInfo[] tags) {
		this.tags = tags;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	@Override
	public String toString() {
		// Arrays.toString lists each TagInfo through its own toString and prints "null" for an
		// unset array.
		return "UnlockTagsResponse [lastModified=" + lastModified + ", tags="
				+ Arrays.toString(tags) + ", result=" + result + "]";
	}
	
	
}
