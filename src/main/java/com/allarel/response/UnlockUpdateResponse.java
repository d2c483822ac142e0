/*
 * Wraps a single ApkInfo together with a latest value and a response code under TLV tags 651 to
 * 653.
 */
package com.allarel.response;

import com.allarel.bean.ApkInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * Declares no RESULT_OK constant, and respCode is an Integer, so callers must handle null as well
 * as the code values.
 */
public class UnlockUpdateResponse implements Serializable {
	private static final long serialVersionUID = 7989893779432720554L;

	// 最新时间
	@TLV(tag = 651)
	private Long lastest;
	/**
	 * A single object, not an array; string concatenation in toString prints "null" when it is
	 * unset.
	 */
	@TLV(tag = 652)
	private ApkInfo unlockInfo;
	// 响应码
	@TLV(tag = 653)
	private Integer respCode;
	
	public Long getLastest() {
		return lastest;
	}
	public void setLastest(Long lastest) {
		this.lastest = lastest;
	}
	public ApkInfo getUnlockInfo() {
		return unlockInfo;
	}
	public void setUnlockInfo(ApkInfo unlockInfo) {
		this.unlockInfo = unlockInfo;
	}
	public Integer getRespCode() {
		return respCode;
	}
	public void setRespCode(Integer respCode) {
		this.respCode = respCode;
	}
	@Override
	public String toString() {
		return "UnlockUpdateResponse [lastest=" + lastest + ", unlockInfo="
				+ unlockInfo + ", respCode=" + respCode + "]";
	}

}
