/*
 * Gson model for one city's forecast: city, city id, two temperature bounds and the condition text
 * are read from JSON. The current temperature object is not annotated, so it is attached
 * afterwards through setCureentTemp from a second response. isWeatherDataEmpty reports incomplete
 * data, and getTemp formats the two bounds as a low-to-high range.
 */
package com.eltelin.lockmarket.weather;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class SimpleWeatherInfo {

	@Expose
	private String city;
	
	@Expose
	private String cityid;

	@Expose
	private String temp1;

	@Expose
	private String temp2;
	
	private SimpleTempInfo tempInfo;

	@Expose
	private String weather;
	

	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	/**判断当前实体中数据是否为空，任一数据为空则返回true*/
	public boolean isWeatherDataEmpty() {
		boolean isEmpty = false;
		if (TextUtils.isEmpty(city)
				|| TextUtils.isEmpty(cityid)
				|| TextUtils.isEmpty(temp1)
				|| TextUtils.isEmpty(temp2)
				|| TextUtils.isEmpty(weather)
				|| tempInfo == null
				|| TextUtils.isEmpty(tempInfo.getTemp())
				) {
			isEmpty = true;
		}
		return isEmpty;
	}
	
	/**获取并处理过的温度*/
	public String getTemp() {
		String temp;
		// Strips the ℃ unit and puts the smaller integer first, so "28℃" and "19℃" give "19°~28°".
		// Text without a leading integer makes parseInt throw NumberFormatException, and a null
		// bound throws NullPointerException.
		String[] mTemp1 = temp1.split("℃");
		String[] mTemp2 = temp2.split("℃");
		if (mTemp1 != null && mTemp2 != null) {
			temp = Integer.parseInt(mTemp1[0]) > Integer.parseInt(mTemp2[0]) ? mTemp2[0] + "°~" + mTemp1[0] + "°"
					: mTemp1[0] + "°~" + mTemp2[0] + "°";
		} else {
			temp = "";
		}
		return temp;
	}
	
	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public SimpleTempInfo getCureentTemp() {
		return tempInfo;
	}

	public void setCureentTemp(SimpleTempInfo simpleWeatherinfo) {
		this.tempInfo = simpleWeatherinfo;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	@Override
	public String toString() {
		return "SimpleWeatherinfo [city=" + city + ", cityid=" + cityid
				+ ", temp1=" + temp1 + ",temp2=" + temp2 + "weather=" + weather
				+ "]";
	}

}
