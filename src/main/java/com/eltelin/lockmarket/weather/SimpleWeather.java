/*
 * Gson wrapper for the forecast response; only the exposed weatherinfo object is mapped, into
 * SimpleWeatherInfo.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;

public class SimpleWeather {
	
	@Expose
	private SimpleWeatherInfo weatherinfo;

	public SimpleWeatherInfo getWeatherinfo() {
		return weatherinfo;
	}

	public void setWeatherinfo(SimpleWeatherInfo simpleWeatherinfo) {
		this.weatherinfo = simpleWeatherinfo;
	}

}
