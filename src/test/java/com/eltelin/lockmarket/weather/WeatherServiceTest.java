package com.eltelin.lockmarket.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.eltelin.lockmarket.MainLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/**
 * WeatherService as the app starts it: the device's place, through the location stand-in, its city code from
 * assets/city.db, the weather from the stand-in server, stored in the weather provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherServiceTest.PlaceGeocoder.class)
public class WeatherServiceTest {

    /** The device's geocoder: names the place set by the test when asked about its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (place != null && place.getLatitude() == latitude && place.getLongitude() == longitude) {
                return Collections.singletonList(place);
            }
            return Collections.emptyList();
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final Uri weatherUri = Uri.parse("content://com.eltelin.lockmarket.weather/weather");

    /**
     * The stand-in server (stubs/server/market.json) on the port of the weather URLs: the test run's hosts file
     * sends www.weather.com.cn to this machine, and DefaultHttpClient, unlike HttpURLConnection, takes no proxy
     * from the JVM settings.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startIfFree(80);
    }

    @After
    public void tearDown() {
        PlaceGeocoder.place = null;
    }

    private void setDevicePlace(double latitude, double longitude, String locality) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(locality);
        PlaceGeocoder.place = address;
    }

    /** Runs the service as the app starts it, until it stops itself. */
    private void runService() throws InterruptedException {
        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        MainLooper.waitFor("the service to stop", 10000, () -> shadowOf(controller.get()).isStoppedBySelf());
    }

    private Map<String, String> storedRow() {
        Map<String, String> row = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(weatherUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            for (String column : cursor.getColumnNames()) {
                row.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return row;
    }

    @Test
    public void weatherOfTheDevicesCityIsStored() throws Exception {
        setDevicePlace(30.27, 120.16, "杭州市");
        long before = System.currentTimeMillis();

        runService();

        Map<String, String> row = storedRow();
        assertEquals("杭州市", row.get("city"));
        assertEquals("101210101", row.get("code"));
        assertEquals("晴转多云", row.get("condition"));
        assertEquals("-3°~5°", row.get("temp"));
        assertEquals("3°", row.get("current_temp"));
        long updated = Long.parseLong(row.get("update_time"));
        assertTrue(updated >= before && updated <= System.currentTimeMillis());
    }

    @Test
    public void connectivityChangeRefreshesOnlyExpiredWeather() throws Exception {
        setDevicePlace(30.27, 120.16, "杭州市");
        runService();
        setDevicePlace(39.90, 116.40, "北京市");

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州市", storedRow().get("city"));

        // four hours later, on the mobile network
        String stale = Long.toString(System.currentTimeMillis() - 4 * 3600 * 1000L);
        ContentValues values = new ContentValues();
        values.put("update_time", stale);
        context.getContentResolver().update(weatherUri, values, null, null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainLooper.waitFor("the new weather", 10000, () -> !stale.equals(storedRow().get("update_time")));

        Map<String, String> row = storedRow();
        assertEquals("北京市", row.get("city"));
        assertEquals("101010100", row.get("code"));
        assertEquals("小雨到中雨转阴", row.get("condition"));
        assertEquals("-8°~2°", row.get("temp"));
        assertEquals("-1°", row.get("current_temp"));
    }

    @Test
    public void eachCityOfTheDatabaseGetsItsWeatherAnotherOnlyItsName() throws Exception {
        // not in city.db: only the name is stored
        setDevicePlace(29.65, 91.13, "拉萨市");
        runService();
        Map<String, String> row = storedRow();
        assertEquals("拉萨市", row.get("city"));
        assertEquals("", row.get("code"));
        assertEquals("", row.get("condition"));
        assertEquals("", row.get("update_time"));

        for (String[] city : new String[][] {{"上海市", "101020100", "阴"}, {"广州市", "101280101", "多云"}, {"深圳市", "101280601", "阵雨"}}) {
            setDevicePlace(31.23, 121.47, city[0]);
            runService();
            row = storedRow();
            assertEquals(city[1], row.get("code"));
            assertEquals(city[2], row.get("condition"));
        }
    }

    @Test
    public void locationOffWithNoFixEndsTheServiceKeepingTheStoredWeather() throws Exception {
        setDevicePlace(30.27, 120.16, "杭州市");
        runService();
        Map<String, String> stored = storedRow();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(lm).setLocationEnabled(false);

        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        // the location client's answer without a city
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(stored, storedRow());
    }

    @Test
    public void deviceWithoutMobileNetworkAndWifiOffEndsTheServiceKeepingTheStoredWeather() throws Exception {
        setDevicePlace(30.27, 120.16, "杭州市");
        runService();
        Map<String, String> stored = storedRow();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(stored, storedRow());
    }
}
