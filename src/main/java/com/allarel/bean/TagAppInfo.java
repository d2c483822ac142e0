/*
 * Adds a tagId field, under @TLV tag 2500, to the inherited app fields, and gives the class a
 * multi-line toString.
 */
package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * App信息
 */
public class TagAppInfo extends AppInfo implements Serializable{

	private static final long serialVersionUID = 8360786555430844533L;
	@TLV(tag=2500)
	private Integer tagId;

	public Integer getTagId() {
		return tagId;
	}

	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Each line is a label, a colon, the value from an inherited getter and a newline, so the
		// result always ends with '\n'; tagId is not printed.
		builder.append("name:").append(getName()).append('\n');
		builder.append("size:").append(getApkSize()).append('\n');
		builder.append("package:").append(getApkPackage()).append('\n');
		builder.append("version:").append(getVersionCode()).append('\n');
		builder.append("price:").append(getPrice()).append('\n');
		builder.append("apkUrl:").append(getApkUrl()).append('\n');
		builder.append("iconUrl:").append(getIconUrl()).append('\n');

		return builder.toString();
	}
}
