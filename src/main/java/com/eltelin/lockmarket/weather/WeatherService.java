/*
 * Background service that finds the device's city, fetches weather for it from weather.com.cn and
 * writes each field into the ElteLinWeatherProvider content URI. onCreate calls getWeatherInfo,
 * which registers the location listener once, copies the bundled city.db into app files, and asks
 * the location client for a result when a network exists. onReceiveLocation stores the city name,
 * looks the city up in CityDatabase and calls updateWeather. updateWeather runs both HTTP requests
 * and parsing on a new thread, then stamps update_time when the data is complete. The forecast
 * must be parsed before the current temperature, because the temperature is attached to the
 * forecast object they share. onStart registers a receiver that repeats the whole sequence on an
 * explicit update broadcast or on a connectivity change, and the service stops itself when there
 * is no network, no location or no usable response.
 */
package com.eltelin.lockmarket.weather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*
 *update weatherDatabase and  weatherInfo
 */
public class WeatherService extends Service {

	/**
	 * The city code plus ".html" is appended to this base, and the response is parsed as a
	 * SimpleWeather forecast.
	 */
	private final String WEATHER_DATA_URL="http://www.weather.com.cn/data/cityinfo/";
	/**
	 * The city code plus ".html" is appended to this base, and the response is parsed as a
	 * SimpleTemp current reading.
	 */
	private final String WEATHER_SIMPLE_URL="http://www.weather.com.cn/data/sk/";
	private City mCurCity;
	/**
	 * Written by the forecast parse and read by the temperature parse and updateWeather on the
	 * worker thread; null means no usable forecast.
	 */
	private SimpleWeatherInfo mCurSimpleWeatherinfo;
	private SimpleTempInfo mCurSimpleTemp;
	private Gson mGson;
	private CityDatabase mCityDB;
	/**
	 * Tracks whether mLocationListener is registered, so repeated getWeatherInfo calls register it
	 * once and onDestroy removes it once.
	 */
	private boolean hasRes = false;
	private LocationClient mLocationClient;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		/* 向百度定位请求位置 */
		getWeatherInfo(this);
		
		}

	private LocationClientOption getLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.a();
		option.a("all");
		option.b(getPackageName());
		option.b();
		option.c();
		
		return option;
	}

	/**
	 * Ignores null and only logs a close failure, so cleanup in finally blocks cannot throw past
	 * the copy code.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**接收定位服务状态*/
	BDLocationListener mLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}
		
		/**接收到位置信息*/
		@Override
		public void onReceiveLocation(BDLocation storeData) {
			
			// A missing result or an empty city name takes the else branch, which ends the service
			// without fetching.
			if (storeData != null && !TextUtils.isEmpty(storeData.b.b)) {
				//获取当前城市名（需要和城市数据库进行匹配）
				String mCurCityName = storeData.b.b;
				
				ContentResolver mContentResolver = getContentResolver();
				// The city name is written before the database lookup, so the provider gets it
				// even when no City matches; a failed update is only logged.
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(mCurCityName)) {
					values.put("city", mCurCityName);
				}
				
				try {
					mContentResolver.update(ElteLinWeatherProvider.contentUri, values, null, null);
				} catch (Exception e) {
					Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
				}
				
				mLocationClient.e();
				
				// A database is opened for each location result and closed after one lookup, and
				// mCurCity is left null when no City matches, which makes updateWeather stop the
				// service.
				if (mCityDB == null) {
					mCityDB = new CityDatabase(WeatherService.this);
				}
				
				mCurCity = mCityDB.findCity(mCurCityName);
				mCityDB.close();
				mCityDB = null;
				
				
				updateWeather();
			} else {
				if (mLocationClient.c()) {
					mLocationClient.b();
				}
				stopSelf();
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		// Unregisters only what getWeatherInfo registered.
		if (hasRes) {
			mLocationClient.c(mLocationListener);
			hasRes = false;
		}

		// Pairs with the registration in onStart.
		unregisterReceiver(mScreenMonitor);
		mScreenMonitor = null;
	}
	
	private void getWeatherInfo(Context context) {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context.getApplicationContext(), getLocationClientOption());
		}
		
		if (!hasRes) {
			mLocationClient.b(mLocationListener);
			hasRes = true;
		}
		
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// Copy the bundled city database into the app files directory on first use
		File mFile = new File(context.getFilesDir(), "city.db");
		// The copy happens only while the file is absent. After an IOException the partial file is
		// deleted, so the next call copies again instead of opening a truncated database.
		if (!mFile.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is=context.getAssets().open("city.db");
				fos = context
						.openFileOutput("city.db", Context.MODE_PRIVATE);  
				int len=0;
				byte[] buffer = new byte[1024];  
				while((len = is.read(buffer))!=-1){  
					fos.write(buffer,0,len);  
					fos.flush();  
				}  
				fos.close();  
				is.close(); 
				
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(fos);
				mFile.delete();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
			}
		}
		
		// A network type of 0 is treated as no connection, and the service stops before any
		// location request.
		if (NetworkUtils.getNetworkType(context) != 0) {
			
			/**定位请求*/
			mLocationClient.d();
			if (mLocationClient.c()) {
				mLocationClient.b();
			}
			
		} else {
			stopSelf();
		}
		
	}
	
	/**
	 * Returns the UTF-8 body trimmed of whitespace, or "" when there is no network, the status is
	 * not 200, the entity is null or any exception occurs.
	 */
	private String connServerForResult(String strUrl){ 
		HttpGet request=new HttpGet(strUrl); 
		request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		
		HttpResponse response=null; 
		String strResult=""; 
		if (NetworkUtils.getNetworkType(this) != 0) {
			HttpClient httpclient=new DefaultHttpClient(); 
			try{ 

				response = httpclient.execute(request);
				if(response.getStatusLine().getStatusCode()==200){ 

					HttpEntity entity=response.getEntity(); 

					if(entity!=null)strResult= EntityUtils.toString(entity,"utf-8").trim(); 
				}
			} 
			catch(Exception er){
			} finally {
				// Shutting down the connection manager releases this one-off client's connections
				// on success and failure alike.
				httpclient.getConnectionManager().shutdown();
			}
		}

		return strResult;
	}
	
	/**
	 * Uses a 3 s connect timeout and a 5 s read timeout, and returns null on a non-200 status or
	 * any exception.
	 */
	private String getWebContent(String url, Context context) {
		
		String content;
		HttpGet httpRequest = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5 * 1000);
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				content = EntityUtils.toString(entity);
				return content;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	private void getSimpleWeatherInfo(Context context, City mWeatherCity) {
		
		// Both URLs use the same city code, so for a code C the requests go to cityinfo/C.html and
		// sk/C.html.
		String mWeatherDataUrl = WEATHER_DATA_URL + mCurCity.getCode() + ".html";
		String mWeatherSimpleUrl = WEATHER_SIMPLE_URL + mCurCity.getCode() + ".html";
		
		String cityCodeText = mCurCity.getCode();
		
		ContentResolver mContentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// An empty code leaves values empty, but the provider update is still issued.
		if (!TextUtils.isEmpty(cityCodeText)) {
			values.put("code", cityCodeText);
		}
		
		try {
			mContentResolver.update(ElteLinWeatherProvider.contentUri, values, null, null);
		} catch (Exception e) {
			Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
		}
		
		// The two requests run in sequence on the calling worker thread, and the forecast is
		// parsed first because parseSimpleTempInfo does nothing without mCurSimpleWeatherinfo.
		String weatherResult1 = connServerForResult(mWeatherDataUrl);
		String weatherResult2 = getWebContent(mWeatherSimpleUrl, context);
		/**解析当前城市天气信息*/
		parseSimpleWeatherInfo(weatherResult1, context);
		
		/**解析当前温度*/
		parseSimpleTempInfo(weatherResult2, context);
	}
	
	private void parseSimpleTempInfo(String result, Context context) {
		if (mCurSimpleWeatherinfo != null) {
			// An empty body or the site's not-found page text stops the service.
			if (!TextUtils.isEmpty(result) && !result.contains("页面没有找到")) {
				try {
					mCurSimpleTemp = mGson.fromJson(result, SimpleTemp.class).getTempInfo();
					
					if (mCurSimpleTemp != null) {
						mCurSimpleWeatherinfo.setCureentTemp(mCurSimpleTemp);
					}
					// getTemp appends a degree sign, so a raw "23" is stored as current_temp
					// "23°".
					String currentTemp = mCurSimpleWeatherinfo.getCureentTemp().getTemp();
					if (!TextUtils.isEmpty(currentTemp)) {
						ContentResolver mContentResolver = context.getContentResolver();
						ContentValues values = new ContentValues();
						if (!TextUtils.isEmpty(currentTemp)) {
							values.put("current_temp", currentTemp);
						}
						
						try {
							mContentResolver.update(ElteLinWeatherProvider.contentUri, values, null, null);
						} catch (Exception e) {
							Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
						}
					}
					
				} catch (JsonSyntaxException e) {
				}
			} else {
				stopSelf();
			}
		}
	}
	
	private void parseSimpleWeatherInfo(String result, Context context) {
		if (!TextUtils.isEmpty(result) && !result.contains("页面没有找到")) {
			try {
				mCurSimpleWeatherinfo = mGson.fromJson(result, SimpleWeather.class).getWeatherinfo();
				if (mCurSimpleWeatherinfo != null) {
					
					String weather = mCurSimpleWeatherinfo.getWeather();
					
					ContentResolver mContentResolver = context.getContentResolver();
					ContentValues values = new ContentValues();
					if (!TextUtils.isEmpty(weather)) {
						values.put("condition", weather);
					}
					
					try {
						mContentResolver.update(ElteLinWeatherProvider.contentUri, values, null, null);
					} catch (Exception e) {
						Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
					}
					
					// getTemp gives the low~high range. A non-numeric bound throws
					// NumberFormatException, which the JsonSyntaxException catch here does not
					// handle.
					String temperature = mCurSimpleWeatherinfo.getTemp();
					ContentResolver mContentReso = context.getContentResolver();
					ContentValues valu = new ContentValues();
					if (!TextUtils.isEmpty(temperature)) {
						valu.put("temp", temperature);
					}
					try {
						mContentReso.update(ElteLinWeatherProvider.contentUri, valu, null, null);
					} catch (Exception e) {
						Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
					}
				}
			} catch (JsonSyntaxException e) {
				String syntaxErrorLog = "JsonSyntaxException------" + e.getMessage();
				Log.e("nilo", syntaxErrorLog);
				// Clearing the forecast makes the temperature parse do nothing and skips the
				// update_time stamp.
				mCurSimpleWeatherinfo = null;
			}
		} else {
			stopSelf();
		}
	}
	
	private void updateWeather() {
		// A null mCurCity, from a city name with no database match, stops the service without any
		// request.
		if (NetworkUtils.getNetworkType(this) != 0 && mCurCity != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
						getSimpleWeatherInfo(WeatherService.this, mCurCity);
						// update_time is written only when every forecast field and the current
						// temperature are present, as milliseconds since the epoch in decimal
						// text.
						if (mCurSimpleWeatherinfo != null && !mCurSimpleWeatherinfo.isWeatherDataEmpty()) {
							Context context = WeatherService.this;
							String updateTime = Long.toString(System.currentTimeMillis());
							ContentResolver mContentReso = context.getContentResolver();
							ContentValues mValues = new ContentValues();
							if (!TextUtils.isEmpty(updateTime)) {
								mValues.put("update_time", updateTime);
							}
							try {
								mContentReso.update(ElteLinWeatherProvider.contentUri, mValues, null, null);
							} catch (Exception e) {
								Log.e("nilo", "yunlanweatherProvider update failed! " + e.getMessage());
							}
						}
						// The service stops after each fetch attempt, complete or not; the parse
						// methods may already have called stopSelf on bad responses.
						stopSelf();
						currentThread().interrupt();
				}
			}.start();
		} else {
			stopSelf();
		}
	}
	
	/**
	 * "ELTELIN_UPDATE_DATA" always forces a refresh. A connectivity change refreshes only when a
	 * network is available and the stored data is incomplete or expired.
	 */
	private BroadcastReceiver mScreenMonitor = new BroadcastReceiver() {
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The explicit update action refreshes without checking connectivity here, because
			// getWeatherInfo itself stops the service when no network is reported.
			if (action.equals("ELTELIN_UPDATE_DATA")) {
				getWeatherInfo(context);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				connectivityManager = (ConnectivityManager) WeatherService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				info = connectivityManager.getActiveNetworkInfo();
				
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();

					
					if (!WeatherData.isComplete(context) || WeatherData.isExpired(context)) {
						getWeatherInfo(context);
					}
				}
			}
		}

	};

	@Override
	public void onStart(Intent intent, int startId) {
		// The receiver is registered only here, so broadcasts start later refreshes, while the
		// first refresh was already started in onCreate.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ELTELIN_UPDATE_DATA");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mScreenMonitor, filter);
		
	}
	
}
