package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 导航地址请求 for the side menu browser.
 */
public class UnlockNaviRequest implements Serializable {
	private static final long serialVersionUID = 248806042928006766L;

	@TLV(tag = 1)
	private String uuId;

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	@Override
	public String toString() {
		return "UnlockNaviRequest [uuId=" + uuId
				+ "]";
	}

}
