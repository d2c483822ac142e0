/*
 * Stand-in for the location SDK's request options (com.baidu.location.LocationClientOption), which no registry
 * serves: the setters WeatherService calls, under the names it calls.
 */
package com.baidu.location;

public class LocationClientOption {

	/** "all": a result carries its address (the city); anything else: no address. */
	String addrType = "";
	String prodName;

	/** An option without argument whose meaning the caller does not show; it changes nothing here. */
	public void a() {
	}

	/** Sets the address type ("all" for the full address). */
	public void a(String addrType) {
		this.addrType = addrType;
	}

	/** Sets the name of the product that asks. */
	public void b(String prodName) {
		this.prodName = prodName;
	}

	/** An option without argument whose meaning the caller does not show; it changes nothing here. */
	public void b() {
	}

	/** An option without argument whose meaning the caller does not show; it changes nothing here. */
	public void c() {
	}
}
