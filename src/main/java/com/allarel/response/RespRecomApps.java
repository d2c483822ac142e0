/*
 * Packages a list of ApkInfo entries together with a result code, a session id and an interval in
 * days, tagged 200 to 203 for the TLV codec.
 */
package com.allarel.response;

import com.allarel.bean.ApkInfo;
import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 应用推荐响应
 *
 */
public class RespRecomApps implements Serializable {
	public static final int RESULT_OK = 2000;
	private static final long serialVersionUID = 7616149092046028133L;

	@TLV(tag = 200)
	private Integer result = RESULT_OK;
	@TLV(tag = 201)
	private String sessionID;
	@TLV(tag = 202)
	private Integer intervalDays;
	@TLV(tag = 203)
	private ApkInfo[] apps;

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

	public Integer getIntervalDays() {
		return intervalDays;
	}

	public void setIntervalDays(Integer intervalDays) {
		this.intervalDays = intervalDays;
	}

	public ApkInfo[] getApps() {
		return apps;
	}

	public void setApps(ApkInfo[] apps) {
		this.apps = apps;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" when apps was never set, so logging an unfilled response
		// does not throw.
		return "RespRecomApps [result=" + result + ", sessionID=" + sessionID
				+ ", intervalDays=" + intervalDays + ", apps="
				+ Arrays.toString(apps) + "]";
	}

}
