/*
 * Returns WallpaperInfo entries with a result code and a session id, tagged 530 to 532 for the TLV
 * codec.
 */
package com.allarel.response;

import com.allarel.bean.WallpaperInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 壁纸推荐的响应
 *
 */
public class WallpaperResponse implements Serializable {
	public static final int RESULT_OK = 2000;
	/**
	 * Changing serialVersionUID makes previously Java-serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -9192711265974925429L;

	@TLV(tag = 530)
	private Integer result = RESULT_OK;
	@TLV(tag = 531)
	private String sessionID;
	@TLV(tag = 532)
	private WallpaperInfo[] wallpapers;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public WallpaperInfo[] getWallpapers() {
		return wallpapers;
	}

	public void setWallpapers(WallpaperInfo[] wallpapers) {
		this.wallpapers = wallpapers;
	}

	@Override
	public String toString() {
		return "WallpaperResponse [result=" + result + ", sessionID="
				+ sessionID + ", wallpapers=" + Arrays.toString(wallpapers)
				+ "]";
	}

}
