/*
 * Serializable request bean carrying uuId under @TLV tag 1 and apkId under tag 2, with plain
 * accessors and a toString that prints both, with null shown as "null".
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class SideBarDetailRequest implements Serializable {

	private static final long serialVersionUID = -6539269327027513749L;
	@TLV(tag = 1)
	private String uuId;
	@TLV(tag = 2)
	private Integer apkId;

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public Integer getApkId() {
		return apkId;
	}

	public void setApkId(Integer apkId) {
		this.apkId = apkId;
	}

	@Override
	public String toString() {
		return "SideBarDetailRequest [uuId=" + uuId + ", apkId=" + apkId + "]";
	}

}
