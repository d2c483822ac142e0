/*
 * Stand-in for the location SDK's listener (com.baidu.location.BDLocationListener), which no registry serves:
 * the two callbacks WeatherService implements.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** A location answered by LocationClient, its city in b.b (null when none was found). */
	void onReceiveLocation(BDLocation location);

	/** Points of interest near a location; this stand-in never calls it. */
	void onReceivePoi(BDLocation location);
}
