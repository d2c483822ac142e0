package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 标签信息: a tag of the classification tab, with its name and icon.
 */
public class TagInfo implements Serializable {
	private static final long serialVersionUID = -2960597538027265392L;

	@TLV(tag = 2601)
	private Integer id;
	@TLV(tag = 2602)
	private String name;
	@TLV(tag = 2603)
	private String iconUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public String toString() {
		return "TagInfo [id=" + id
				+ ", name=" + name
				+ ", iconUrl=" + iconUrl
				+ "]";
	}

}
