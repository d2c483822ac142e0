package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 壁纸信息, one item of a WallpaperResponse.
 */
public class WallpaperInfo implements Serializable {
	private static final long serialVersionUID = -4755051525050877522L;

	@TLV(tag = 541)
	private Integer id;
	@TLV(tag = 542)
	private String thumbnailUrl;
	@TLV(tag = 543)
	private String url;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "WallpaperInfo [id=" + id
				+ ", thumbnailUrl=" + thumbnailUrl
				+ ", url=" + url
				+ "]";
	}

}
