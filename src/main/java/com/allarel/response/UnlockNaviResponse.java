package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * Success is 200; url is the address the side menu browser opens.
 */
public class UnlockNaviResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 1117967004909616184L;

	@TLV(tag = 1)
	private int result;
	@TLV(tag = 2)
	private String url;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "UnlockNaviResponse [result=" + result
				+ ", url=" + url
				+ "]";
	}

}
