/*
 * Gson wrapper for the current-temperature response; only the exposed weatherinfo object is
 * mapped, into SimpleTempInfo.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;

public class SimpleTemp {
	
	@Expose
	private SimpleTempInfo weatherinfo;

	public SimpleTempInfo getTempInfo() {
		return weatherinfo;
	}

	public void setTempInfo(SimpleTempInfo simpleWeatherinfo) {
		this.weatherinfo = simpleWeatherinfo;
	}

}
