/*
 * Reports an isOpen flag as a Boolean under TLV tag 1501, next to a result code under tag 1500,
 * with plain accessors.
 */
package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockRecommendAppControllerResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 8895324430696907579L;

	/**
	 * Boolean, so it can be null as well as true or false when never set.
	 */
	@TLV(tag = 1501)
	private Boolean isOpen;
	@TLV(tag = 1500)
	private int result;
	public Boolean getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	@Override
	public String toString() {
		return "UnlockRecommendAppControllerResponse [result=" + result
				+ ", isOpen=" + isOpen + "]";
	}
	
	

}
