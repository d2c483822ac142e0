/*
 * Gson model for the current temperature; getTemp returns the raw string with a degree sign
 * appended.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;

public class SimpleTempInfo {

	@Expose
	private String temp;
	public String getTemp() {
		return temp+"°";
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	@Override
	public String toString() {
		return "SimpleWeatherinfo [temp=" + temp + "]";
	}

}
