/*
 * Stand-in for the location SDK's result (com.baidu.location.BDLocation), which no registry serves:
 * only the address part that WeatherService reads, under the names it reads (b.b is the city).
 */
package com.baidu.location;

public class BDLocation {

	/** The address of the location. */
	public final AddressPart b = new AddressPart();

	public static class AddressPart {
		/** The city name, or null when it is not known. */
		public String b;
	}

	BDLocation(String city) {
		b.b = city;
	}
}
