/*
 * Holds a result code under TLV tag 200 and an is_push value under tag 201, with plain accessors
 * and a toString that prints both.
 */
package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 推送全局开关
 *
 */
public class PushControlerResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = -6653942541973731225L;

	@TLV(tag = 200)
	private int result;
	/**
	 * Integer rather than int, so it stays null when never set.
	 */
	@TLV(tag = 201)
	private Integer is_push;
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Integer getIs_push() {
		return is_push;
	}

	public void setIs_push(Integer is_push) {
		this.is_push = is_push;
	}

	@Override
	public String toString() {
		return "PushControlerResponse [result=" + result + ", is_push="
				+ is_push + "]";
	}



}
