/*
 * Stand-in for the location SDK's client (com.baidu.location.LocationClient), which no registry serves:
 * the members WeatherService calls, under the names it calls. It answers from Android's own LocationManager
 * (the newest last known fix, else the next fix of an enabled provider; with none enabled, no city) and names
 * the city with Android's Geocoder in Chinese, as the city database matches Chinese names. Results reach the
 * listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final LocationClientOption option;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started = false;
	/** Counts stops: a result of a request made before the last stop is dropped. */
	private int generation = 0;
	private LocationListener waitingForFix;

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context;
		this.option = option;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Registers a listener. */
	public void b(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Unregisters a listener. */
	public void c(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Starts the client. */
	public void d() {
		started = true;
	}

	/** Whether the client is started. */
	public boolean c() {
		return started;
	}

	/** Stops the client and drops the results still on their way. */
	public void e() {
		started = false;
		generation++;
		stopWaiting();
	}

	/** Requests one location; 0 = requested, 1 = the client is not started. */
	public int b() {
		if (!started) {
			return 1;
		}
		final int requestGeneration = generation;
		Location last = null;
		try {
			for (String provider : locationManager.getProviders(false)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			deliver(null, requestGeneration);
			return 0;
		}
		if (last != null) {
			resolve(last, requestGeneration);
		} else if (waitingForFix == null) {
			waitForFix(requestGeneration);
		}
		return 0;
	}

	/** Waits for the next fix of any enabled provider. */
	private void waitForFix(final int requestGeneration) {
		if (locationManager.getProviders(true).isEmpty()) {
			// no provider enabled: no fix can come, so no city, as when permission is refused
			deliver(null, requestGeneration);
			return;
		}
		waitingForFix = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				stopWaiting();
				resolve(location, requestGeneration);
			}
		};
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 0L, 0f, waitingForFix, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			stopWaiting();
			deliver(null, requestGeneration);
		}
	}

	private void stopWaiting() {
		if (waitingForFix != null) {
			locationManager.removeUpdates(waitingForFix);
			waitingForFix = null;
		}
	}

	/** Names the city of the location on a worker thread (the Geocoder may go to the network), then delivers it. */
	private void resolve(final Location location, final int requestGeneration) {
		if (!"all".equals(option.addrType)) {
			deliver(null, requestGeneration);
			return;
		}
		new Thread("LocationClient-geocode") {
			@Override
			public void run() {
				String city = null;
				try {
					List<Address> addresses = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						city = address.getLocality();
						if (city == null) {
							city = address.getSubAdminArea();
						}
						if (city == null) {
							city = address.getAdminArea();
						}
					}
				} catch (Exception e) {
					// no geocoder or no answer: the city stays unknown
				}
				deliver(city, requestGeneration);
			}
		}.start();
	}

	/**
	 * Hands the result to the listeners on the main thread, unless the client was stopped since the request. An
	 * answer without a city comes a second later, as the SDK's own failed attempt takes time: a listener that asks
	 * again on it does not spin.
	 */
	private void deliver(final String city, final int requestGeneration) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (requestGeneration != generation) {
					return;
				}
				BDLocation result = new BDLocation(city);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(result);
				}
			}
		}, city == null ? 1000 : 0);
	}
}
