/*
 * Returns a result code under TLV tag 2251 and the ylSign string under tag 2252, with accessors
 * and a toString that prints both.
 */
package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockPayResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 5152571731098638987L;

	@TLV(tag = 2251)
	private int result;
	@TLV(tag = 2252)
	private String ylSign;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getYlSign() {
		return ylSign;
	}

	public void setYlSign(String ylSign) {
		this.ylSign = ylSign;
	}

	@Override
	public String toString() {
		return "UnlockPayResponse [result=" + result + ", ylSign=" + ylSign
				+ "]";
	}

}
