/*
 * Fetches app lists and tag lists from a remote service, caches each as a serialized array on
 * storage with a CRC32 kept in the "download" SharedPreferences, and downloads icons and APKs
 * while posting progress to a Handler. Each fetch sends the last server-reported modification time
 * for its key; a changed answer is saved through saveAppList or saveTagsList, and readAppList or
 * readTagsList return the cached copy only while its CRC still matches. A missing or corrupt cache
 * file resets the stored time to 0, so the next fetch asks for everything. The static deviceInfo
 * is created by the first constructor call, which the static methods rely on.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.allarel.bean.AppInfo;
import com.allarel.bean.TagInfo;
import com.allarel.request.CategoryAppRequest;
import com.allarel.request.UnlockIncomeRequest;
import com.allarel.request.UnlockListAppRequest;
import com.allarel.request.UnlockTagAppRequest;
import com.allarel.request.UnlockTagsRequest;
import com.allarel.response.CategoryAppResponse;
import com.allarel.response.UnlockIncomeResponse;
import com.allarel.response.UnlockListAppResponse;
import com.allarel.response.UnlockTagAppResponse;
import com.allarel.response.UnlockTagsResponse;
import com.kyo.codec.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public final class LockMarketDataManager {
	
	/**
	 * Context, Handler and prefs are fixed in the constructor; the Handler receives every download
	 * message that names a target object.
	 */
	private Context context;
	private Handler handler;
	private SharedPreferences prefs;
	/**
	 * Static and created once per process by the first constructor, then shared by all instances
	 * and by the static methods.
	 */
	private static DeviceInfo deviceInfo;
	
	/**
	 * Preference keys; most are prefixes with an id appended, e.g. LAST_TIME_CYCLE with category 5
	 * gives "last_time_cycle5". The *_LOC keys hold the device time of the last changed answer,
	 * the others the server's last-modified value.
	 */
	public static final String CRC_ALL = "crc";
	public static final String CRC_TYPE = "crc_type";
	public static final String CRC_TAGS = "crc_tags";
	public static final String CRC_CYCLE = "crc_cycle";
	public static final String LAST_TIME_ALL = "last_time";
	public static final String LAST_TIME_TYPE = "last_time_type";
	public static final String LAST_TIME_TYPE_LOC = "last_time_type_loc";
	public static final String LAST_TIME_CYCLE = "last_time_cycle";
	public static final String LAST_TIME_CYCLE_LOC = "last_time_cycle_loc";
	public static final String LAST_TIME_TAGS = "last_time_tags";
	
	public static final String url = "http://www.desktop-api.example:54104/desktop/";
	
	/**
	 * Values of Message.what posted to the Handler by the download methods.
	 */
	public static final int MSG_FILE_NOT_FOUND = 102;
	public static final int MSG_CONNECT_ERROR = 103;
	public static final int MSG_CONNECT_SCUESSED = 104;
	public static final int MSG_DOWNLOAD_PROGRESS = 105;
	public static final int MSG_FILE_EXIST = 106;
	public static final int MSG_NO_SPACE = 107;
	public static final int MSG_DOWNLOAD_FAILED = 108;
	
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private long cacheDuration = 24 * 60 * 60 * 1000;

	public LockMarketDataManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		prefs = this.context.getSharedPreferences("download", Context.MODE_PRIVATE);
		// Only the first instance builds DeviceInfo; later instances reuse it, whatever context
		// they pass.
		if(deviceInfo == null){
			deviceInfo = new DeviceInfo(context);
		}
		String sdState = Environment.getExternalStorageState();
		// Download directories are only created while external storage is mounted.
		if(sdState.equals(Environment.MEDIA_MOUNTED)) {
			StoragePaths.createDownloadDirs();
		}
	}
	
	/**
	 * Returns the new list for a category, or null when nothing new is known: the caller's list is
	 * still fresh, the server rejects the request or reports no change, or an exception occurs.
	 */
	public List<AppInfo> getCycleList(Integer catId, List<AppInfo> cycleList) {

		long lastQueryTimeLocal = prefs.getLong(LAST_TIME_CYCLE_LOC + catId,
				0);
		// With a list in hand and a changed answer 3 hours ago, isCacheFresh is true and no
		// request is made; a null cycleList always queries.
		if (cycleList != null && isCacheFresh(lastQueryTimeLocal)) {
			return null;
		}

		List<AppInfo> list = null;
		try {
			CategoryAppRequest request = new CategoryAppRequest();
			request.setUuId(deviceInfo.getUuid());
			request.setCatId(catId);
			File file = new File(StoragePaths.identity(StoragePaths.cycleDir + catId));
			// Without the cache file, the stored time is reset so ifModifiedSince is 0 and the
			// server is asked for the full list.
			if (!file.exists()) {
				prefs.edit().putLong(LAST_TIME_CYCLE + catId, 0).apply();
			}
			long lastTime = prefs.getLong(LAST_TIME_CYCLE + catId, 0);
			request.setIfModifiedSince(lastTime);
			request.setPackageName(deviceInfo.getPackageName());
			request.setVersionCode(deviceInfo.getVersionCode());
			request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
			request.setYlDefPhoneType(deviceInfo.getDefPhoneType());
			request.setYlDefRemark(deviceInfo.getDefRemark());
			
			CategoryAppResponse resp = HttpUtil.postData(url
					+ "list_apks_by_category", request, CategoryAppResponse.class);
			if (resp != null) {
				if (resp.getResult() != CategoryAppResponse.RESULT_OK) { //200 is OK 
					return null;
					
				} else {
					long lastQueryTime = prefs.getLong(LAST_TIME_CYCLE + catId, 0);
					long lastModified = resp.getLastModified();
					// A nonzero time equal to the one sent means the server data is unchanged, so
					// the cached file stays valid and null is returned.
					if(lastQueryTime == lastModified && lastModified != 0) {
						return null;
					}
					// The local query time is only recorded for a changed answer, after the
					// unchanged check above.
					prefs.edit().putLong(LAST_TIME_CYCLE_LOC + catId, System.currentTimeMillis()).apply();
					prefs.edit().putLong(LAST_TIME_CYCLE + catId, lastModified).apply();
					AppInfo[] appArray = resp.getApps();
					if(appArray != null) {
						// Also stores the CRC under CRC_CYCLE + catId so readAppList can check the
						// file later.
						saveAppList(StoragePaths.cycleDir + catId, CRC_CYCLE + catId, appArray);
						list = Arrays.asList(appArray);
						return list;
					}
				}
			}

		} catch (Exception e) {
			// any failure is reported as "no new list"
		}

		return null;
	}
	
	/**
	 * Static and fire-and-forget; before any instance exists deviceInfo is null, and the resulting
	 * exception is swallowed like every other failure.
	 */
	public static void sendAppIncome(int unlockId, double income) {
		try {
			UnlockIncomeRequest request = new UnlockIncomeRequest();
			request.setUuId(deviceInfo.getUuid());
			request.setImei(deviceInfo.getImei());
			request.setImsi(deviceInfo.getImsi());
			request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
			request.setYlDefRemark(deviceInfo.getDefRemark());
			request.setUnlockId(unlockId);
			request.setIncome(income);
			HttpUtil.postData(url
					+ "unlock_income", request, UnlockIncomeResponse.class);

		} catch (Exception e) {
			// reporting the income is best effort
		}
		
	}
	
	/**
	 * An icon already on disk counts as success; with a null target the download posts no Handler
	 * messages.
	 */
	public boolean downloadIconByUrl(String name, String urlAddr) {
		if(name == null || urlAddr == null) {
			return false;
		}
		String path = StoragePaths.getIconPath(name);
		File file = new File(path);
		if(file.exists()) {
			return true;
		}
		return downloadByUrl(path, urlAddr, null);
	}

	/**
	 * obj must be an AppInfo, since it is cast to build the save path; an existing APK posts
	 * MSG_FILE_EXIST with progress 0.
	 */
	public boolean downloadAppByUrl(String name, String urlAddr, Object obj) {
		if(name == null || urlAddr == null || obj == null) {
			return false;
		}
		String path = StoragePaths.getApkSavePath((AppInfo)obj);
		File file = new File(path);
		if(file.exists()) {
			sendProgress(MSG_FILE_EXIST, obj, 0);
			return true;
		}
		return downloadByUrl(path, urlAddr, obj);
	}

	/**
	 * Synchronized, so downloads through one instance run one at a time. Data goes to fullPath +
	 * ".tmp" and is renamed only when complete; the result is whether the final file exists
	 * afterwards.
	 */
	private synchronized boolean downloadByUrl(String fullPath, String urlAddr, Object obj) {
		HttpURLConnection conn = null;
		long totalLength = 0;
		FileOutputStream fos = null;
		InputStream is = null;
		File file = null;
		try {
			URL url = new URL(urlAddr);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				int respCode;
				conn.setConnectTimeout(5000);
				conn.connect();
				respCode = conn.getResponseCode();
				if (respCode == HttpURLConnection.HTTP_OK) {
					int percent = 0;
					String fullPathTmp = fullPath + ".tmp";
					file = new File(fullPathTmp);
					byte data[] = new byte[1024];
					int direcByteNum = -1;
					long downloadSize = 0;
					long skiped = 0;
					
					is = conn.getInputStream();
					// getContentLength is -1 when the server sends no length.
					totalLength = conn.getContentLength();
					sendProgress(MSG_CONNECT_SCUESSED, obj, 100);
					downloadSize = file.length();
					// File.length is 0 for a missing file, so downloadSize starts at the partial
					// file's size or 0.
					if (!file.exists()) {
						file.createNewFile();
					} else {
						// resume a partial download by skipping the bytes already on disk
						if(downloadSize > 0 && downloadSize < totalLength) {
							while (skiped < downloadSize) {
								int per = (int) ((skiped * 100) / totalLength);
								// Progress is only posted when it rises more than 5 points, e.g.
								// from 0 the first post is at 6%.
								if(per > percent + 5) {
									sendProgress(MSG_DOWNLOAD_PROGRESS, obj, per);
									percent = per;
								}
								long n = is.skip(downloadSize - skiped);
								// skip may return 0 without being at the end; reading one byte
								// tells the two cases apart, and end of stream throws
								// EOFException, handled below as a failed download.
								if (n <= 0) {
									if (is.read() < 0) {
										throw new EOFException();
									}
									n = 1;
								}
								skiped += n;
							}
							percent = (int) ((skiped * 100) / totalLength);
						} else {
							// An empty or already full-size partial file is discarded and the
							// download starts over.
							file.delete();
							file.createNewFile();
							downloadSize = 0;
						}
					}
					// Opened in append mode so resumed bytes follow the data already on disk.
					fos = new FileOutputStream(file, true);

					while ((direcByteNum = is.read(data)) > 0) {

						downloadSize = downloadSize + direcByteNum;
						int per = (int) ((downloadSize * 100) / totalLength);
						if(per > percent + 5) {
							sendProgress(MSG_DOWNLOAD_PROGRESS, obj, per);
							percent = per;
						}
						fos.write(data, 0, direcByteNum);
					}
					// The temp file is renamed only when the byte count matches the announced
					// length (or none was given) and the file size agrees; otherwise it stays
					// behind for a later resume.
					if((totalLength < 0 || downloadSize == totalLength) && file.length() == downloadSize) {
						file.renameTo(new File(fullPath));
						Message msg = null;
						if(obj != null){
							ProgressInfo info = new ProgressInfo(obj, 0);
							msg = new Message();
							msg.what = MSG_FILE_EXIST;
							msg.obj = info;
							// Delayed by 500 ms before telling the Handler the file now exists.
							handler.sendMessageDelayed(msg, 500);
						}
					}else if(downloadSize > totalLength) {
						file.delete();
					}

				} else {
					sendMessage(MSG_DOWNLOAD_FAILED, obj);
					return false;
				}
				
			}else{
				return false;
			}
		} catch (FileNotFoundException e) {
			sendMessage(MSG_FILE_NOT_FOUND, obj);
			return false;
		} catch (ConnectException e) {
			sendMessage(MSG_CONNECT_ERROR, obj);
			return false;
		} catch (IOException e) {
			if(file != null) {
				long fileSize = file.length();
				long freeSpace = file.getFreeSpace();
				// Reports lack of space when the partial file plus free space cannot hold the
				// whole body, e.g. 3 MB written, 1 MB free, 5 MB total.
				if(fileSize + freeSpace < totalLength) {
					sendMessage(MSG_NO_SPACE, obj);
				}else {
					sendMessage(MSG_DOWNLOAD_FAILED, obj);
				}
			}else {
				sendMessage(MSG_DOWNLOAD_FAILED, obj);
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached after a transfer ends or the length check fails; a partial .tmp file makes this
		// false.
		return new File(fullPath).exists();
	}
	
	/**
	 * Messages are only posted for a non-null object, so icon downloads, which pass null, are
	 * silent.
	 */
	private void sendMessage(int msgType, Object obj) {
        if(obj != null) {
		    Message msg = new Message();
		    msg.what = msgType;
		    msg.obj = obj;
		    handler.sendMessage(msg);
        }
	}
	
	/**
	 * The Handler receives a ProgressInfo as msg.obj, not the target itself.
	 */
	private void sendProgress(int msgType, Object target, int progress) {
		if(target != null) {
		    ProgressInfo info = new ProgressInfo(target, progress);
	        sendMessage(msgType, info);
		}
	}
	
	/**
	 * Inner class pairing the caller's download target with a percentage from 0 to 100.
	 */
	public final class ProgressInfo {
		public int progress;
		public Object target;
		
		ProgressInfo(Object obj, int progres) {
			this.progress = progres;
			this.target = obj;
		}
		
	}
	
	/**
	 * Null until the first instance has been constructed.
	 */
	public static String getUuid() {
		return deviceInfo != null ? deviceInfo.getUuid() : null;
	}

	/**
	 * The CRC is stored before the file is written; if writing fails, the stored CRC no longer
	 * matches the old file, so readTagsList deletes it.
	 */
	private boolean saveTagsList(TagInfo[] tagInfoList) {
		boolean bRet = false;
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(tagInfoList);
			byte[] byteArray = baos.toByteArray();
			baos.close();
			oos.close();
			
			CRC32 crcCheck = new CRC32();
			crcCheck.update(byteArray);
			long crcValue = crcCheck.getValue();
			prefs.edit().putLong(CRC_TAGS, crcValue).apply();

			String fileName = StoragePaths.getTagsDir();
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				fos.write(byteArray);
			} finally {
				fos.close();
			}
			
			bRet = true;
			
		} catch (Exception e) {
			// bRet stays false
		}
		
		return bRet;
	}
	
	/**
	 * Returns the cached tags, or null when the file is missing, its CRC does not match, or it
	 * cannot be read; the first two also reset LAST_TIME_TAGS so the next getUnlockTagsList
	 * fetches everything.
	 */
	public ArrayList<TagInfo> readTagsList() {
		
		TagInfo[] tags = null;
		ArrayList<TagInfo> list = null;
		try {
			String fileName = StoragePaths.getTagsDir();
			File file = new File(fileName);
			if(!file.exists()) {
				prefs.edit().putLong(LAST_TIME_TAGS, 0).apply();
				return null;
			}
			FileInputStream fis = new FileInputStream(file);
			byte[] byteArray = new byte[(int)file.length()];
			fis.read(byteArray, 0, (int)file.length());
			fis.close();
			
			// the cache is only trusted when its CRC matches the stored one
			CRC32 crcCheck = new CRC32();
			crcCheck.update(byteArray);
			long crcValue = crcCheck.getValue();
			long crcValueInXml = prefs.getLong(CRC_TAGS,0);
			if(crcValue != crcValueInXml) {
				prefs.edit().putLong(LAST_TIME_TAGS, 0).apply();
				file.delete();
				return null;
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(bais);
			tags = (TagInfo[])ois.readObject();
			
			bais.close();
			ois.close();
			
			if(tags != null) {
				list = new ArrayList<TagInfo>();
				for(TagInfo info : tags) {
					list.add(info);
				}
			}
		} catch (Exception e) {
			// an unreadable cache is treated as missing
		}
		return list;
	}
	
	/**
	 * Has no local freshness check, so each call queries the server; null means no change,
	 * rejection or failure.
	 */
	public List<TagInfo> getUnlockTagsList() {
		List<TagInfo> list = null;
		try {
			UnlockTagsRequest request = new UnlockTagsRequest();
			request.setUuId(deviceInfo.getUuid());
			File file = new File(StoragePaths.getTagsDir());
			if(!file.exists()) {
				prefs.edit().putLong(LAST_TIME_TAGS, 0).apply();
			}
			long lastTime = prefs.getLong(LAST_TIME_TAGS,0);
			request.setIfModifiedSince(lastTime);
			request.setPackageName(deviceInfo.getPackageName());
			request.setVersionCode(deviceInfo.getVersionCode());
			request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
			request.setYlDefPhoneType(deviceInfo.getDefPhoneType());
			request.setYlDefRemark(deviceInfo.getDefRemark());
			
			UnlockTagsResponse resp = HttpUtil.postData(url
					+ "unlock_tags", request, UnlockTagsResponse.class);
			if (resp != null) {
				if (resp.getResult() == UnlockTagsResponse.RESULT_OK) { //200 is OK 
					long lastQueryTime = prefs.getLong(LAST_TIME_TAGS, 0);
					long lastModified = resp.getLastModified();
					
					if(lastQueryTime == lastModified && lastModified != 0) {
						return null;
					}
					prefs.edit().putLong(LAST_TIME_TAGS, lastModified).apply();
					TagInfo[] tagArray = resp.getTags();
					if(tagArray != null) {
						saveTagsList(tagArray);
						list = Arrays.asList(tagArray);
						return list;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * A null id is treated as 0; keys and file name get the id appended, e.g. id 3 uses
	 * "last_time3" and "crc3".
	 */
	public List<AppInfo> getAppListByTagId(Integer tagId) {

		tagId = (tagId != null ? tagId : 0);
		List<AppInfo> list = null;
		try {
			UnlockTagAppRequest request = new UnlockTagAppRequest();
			request.setUuId(deviceInfo.getUuid());
			Integer[] tagIds = (tagId != null ? new Integer[]{tagId}: null);
			request.setTagIds(tagIds);
			File file = new File(StoragePaths.identity(StoragePaths.listDir + tagId));
			if (!file.exists()) {
				prefs.edit().putLong(LAST_TIME_ALL + tagId, 0).apply();
			}
			long lastTime = prefs.getLong(LAST_TIME_ALL + tagId, 0);
			request.setIfModifiedSince(lastTime);
			request.setPackageName(deviceInfo.getPackageName());
			request.setVersionCode(deviceInfo.getVersionCode());
			request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
			request.setYlDefPhoneType(deviceInfo.getDefPhoneType());
			request.setYlDefRemark(deviceInfo.getDefRemark());

			UnlockTagAppResponse resp = HttpUtil.postData(url
					+ "unlock_tag_app", request, UnlockTagAppResponse.class);
			if (resp != null) {
				if (resp.getResult() == UnlockTagAppResponse.RESULT_OK) { //200 is OK 
					long lastQueryTime = prefs.getLong(LAST_TIME_ALL + tagId, 0);
					long lastModified = resp.getLastModified();
					if(lastQueryTime == lastModified && lastModified != 0) {
						return null;
					}
					prefs.edit().putLong(LAST_TIME_ALL + tagId, lastModified).apply();
					AppInfo[] appArray = resp.getApps();
					if(appArray != null) {
						saveAppList(StoragePaths.listDir + tagId, CRC_ALL + tagId, appArray);
						list = Arrays.asList(appArray);
						return list;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * fileName is the unresolved path, passed through StoragePaths.identity here just as
	 * readAppList does; crcDir is the preference key for the CRC.
	 */
	private boolean saveAppList(String fileName, String crcDir, AppInfo[] appList) {
		boolean bRet = false;
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(appList);
			byte[] byteArray = baos.toByteArray();
			baos.close();
			oos.close();
			
			CRC32 crcCheck = new CRC32();
			crcCheck.update(byteArray);
			long crcValue = crcCheck.getValue();
			prefs.edit().putLong(crcDir, crcValue).apply();

			fileName = StoragePaths.identity(fileName);
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				fos.write(byteArray);
			} finally {
				fos.close();
			}
			
			bRet = true;
			
		} catch (Exception e) {
			// bRet stays false
		}
		
		return bRet;
	}
	
	/**
	 * Arguments must match those used when saving, e.g. StoragePaths.typeDir + type, CRC_TYPE +
	 * type and LAST_TIME_TYPE + type; returns null while external storage is not mounted.
	 */
	public ArrayList<AppInfo> readAppList(String fileName, String crcDir, String lastTimeDir) {
		
		AppInfo[] appArray = null;
		ArrayList<AppInfo> list = null;
		
		String sdState = Environment.getExternalStorageState();
		if(!sdState.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		try {
			fileName = StoragePaths.identity(fileName);
			File file = new File(fileName);
			if(!file.exists()) {
				prefs.edit().putLong(lastTimeDir, 0).apply();
				return null;
			}
			FileInputStream fis = new FileInputStream(file);
			byte[] byteArray = new byte[(int)file.length()];
			fis.read(byteArray, 0, (int)file.length());
			fis.close();
			
			// the cache is only trusted when its CRC matches the stored one
			CRC32 crcCheck = new CRC32();
			crcCheck.update(byteArray);
			long crcValue = crcCheck.getValue();
			long crcValueInXml = prefs.getLong(crcDir, 0);
			// A mismatch deletes the file and resets the time key, so the next fetch asks for the
			// full list.
			if(crcValue != crcValueInXml) {
				prefs.edit().putLong(lastTimeDir, 0).apply();
				file.delete();
				return null;
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(bais);
			appArray = (AppInfo[])ois.readObject();
			
			bais.close();
			ois.close();
			
			if(appArray != null) {
				list = new ArrayList<AppInfo>();
				for(AppInfo app : appArray) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			// an unreadable cache is treated as missing
		}
		
		return list;
	}
	
	/**
	 * Builds the request for getListByType, resetting the type's stored time first when its cache
	 * file is missing.
	 */
	private synchronized Object buildListAppRequest(Integer type) {
		UnlockListAppRequest request = new UnlockListAppRequest();
		request.setUuId(deviceInfo.getUuid());
		request.setType(type);
		File file = new File(StoragePaths.identity(StoragePaths.typeDir + type));
		if (!file.exists()) {
			prefs.edit().putLong(LAST_TIME_TYPE + type, 0).apply();
		}
		long lastTime = prefs.getLong(LAST_TIME_TYPE + type, 0);
		request.setIfModifiedSince(lastTime);
		request.setPackageName(deviceInfo.getPackageName());
		request.setVersionCode(deviceInfo.getVersionCode());
		request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
		request.setYlDefPhoneType(deviceInfo.getDefPhoneType());
		request.setYlDefRemark(deviceInfo.getDefRemark());

		return request;
	}

	/**
	 * Same flow as getCycleList but keyed by type and synchronized, so concurrent calls on one
	 * instance queue up.
	 */
	public synchronized List<AppInfo> getListByType(Integer type, List<AppInfo> appList) {

		long lastQueryTimeLocal = prefs.getLong(LAST_TIME_TYPE_LOC + type,
				0);
		if (appList != null && isCacheFresh(lastQueryTimeLocal)) {
			return null;
		}
		type = (type != null ? type : 0);

		List<AppInfo> list = null;
		try {
			Object request = buildListAppRequest(type);
			UnlockListAppResponse resp = HttpUtil.postData(url
					+ "unlock_list_app", request, UnlockListAppResponse.class);
			if (resp != null) {
				if (resp.getResult() == UnlockListAppResponse.RESULT_OK) { //200 is OK 
					long lastQueryTime = prefs.getLong(LAST_TIME_TYPE + type, 0);
					long lastModified = 0;
					// The server may omit lastModified here; it is then taken as 0, which never
					// counts as unchanged.
					if(resp.getLastModified() != null) {
						lastModified = resp.getLastModified();
					}
					if(lastQueryTime == lastModified && lastModified != 0) {
						return null;
					}
					prefs.edit().putLong(LAST_TIME_TYPE_LOC + type, System.currentTimeMillis()).apply();
					prefs.edit().putLong(LAST_TIME_TYPE + type, lastModified).apply();
					AppInfo[] appArray = resp.getApps();
					if(appArray != null) {
						saveAppList(StoragePaths.typeDir + type, CRC_TYPE + type, appArray);
						list = Arrays.asList(appArray);
						return list;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	// true while the last server query lies within cacheDuration
	private boolean isCacheFresh(long lastQueryTimeLocal) {
		long now = System.currentTimeMillis();
		// 0 means no changed answer was recorded; e.g. a query 25 hours ago gives 90,000,000 ms,
		// over the 86,400,000 limit, so the cache is stale.
		if(lastQueryTimeLocal == 0 || (now - lastQueryTimeLocal) > cacheDuration) {
			return false;
		}
		return true;
	}
	
	
}
