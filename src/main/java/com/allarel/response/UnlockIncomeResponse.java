package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * Success is 200; result is a primitive, so an unset value reads 0.
 */
public class UnlockIncomeResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 1310388468278032136L;

	@TLV(tag = 2351)
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "UnlockIncomeResponse [result=" + result
				+ "]";
	}

}
