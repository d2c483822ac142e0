/*
 * Fetches a list of side bar items and per-item details from a remote server, caches them as
 * serialized arrays on external storage, and downloads icons and other files through resumable
 * temp files. Throttling state lives in the "download" SharedPreferences: fetchSideBarItems stores
 * the server's interval and the last request time, and isRequestDue reads them. Download progress
 * and results go out as Handler messages through one static handler shared by all instances, which
 * the constructor sets and clearHandler clears. A manager must be constructed before the static
 * fetchSideBarDetail is called so the shared device info exists. saveObjectArray and
 * readObjectArray write and read the cached arrays under the same key.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.allarel.bean.SideBarItemInfo;
import com.allarel.request.SideBarDetailRequest;
import com.allarel.request.SideBarListRequest;
import com.allarel.response.SideBarDetailResponse;
import com.allarel.response.SideBarListResponse;
import com.kyo.codec.HttpUtil;
import com.eltelin.sidemenu.SideMenuItemDetailBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SideBarManager {
    
    /**
     * Static so the static fetchSideBarDetail can reach it; the first constructor creates it and
     * every later instance reuses it.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Holds the throttling timestamps, the last-modified stamp of the cached list and the music
     * flag.
     */
    private SharedPreferences preferences;
    
    private Context context;

    /**
     * Shared by every instance: each new manager replaces it, and sendMessage drops messages while
     * it is null.
     */
    private static Handler handler;
    
    /**
     * Key given to StoragePaths.getListPath for the cached item list; detail caches use the item's
     * saved name instead.
     */
    private final String cacheKey = "sidebar";

    public SideBarManager(Context context, Handler handler) {
        this.context = context;
        SideBarManager.handler = handler;
        preferences = this.context.getSharedPreferences("download", Context.MODE_PRIVATE);
        
        if(deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        // The side bar directories are created only when external storage is mounted; otherwise
        // nothing is created here.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            StoragePaths.createSidebarDirs();
        }
    }
    
    /**
     * Pairs the caller's item with a percentage and is sent as msg.obj for codes 104, 105 and 106,
     * while codes 102, 103, 107 and 108 carry the bare item.
     */
    public final class DownloadProgress {
        public Object payload;
        public int progress;
        public DownloadProgress(Object obj, int progress) {
            this.progress = progress;
            this.payload = obj;
        }
    }
    
    
    
    /**
     * Sets the flag to true; nothing in this class resets it.
     */
    public void markMusicExists() {
        preferences.edit().putBoolean("yl_is_music_exists", true).apply();
    }
    
    
    /**
     * Due when nothing has been recorded yet (either value is 0), when the stored time lies in the
     * future, or when the interval has elapsed; e.g. with last 1000 and interval 500, now 1400 is
     * not due and now 1500 is.
     */
    public boolean isRequestDue() {
        long lastTime = preferences.getLong("yl_sidebar_last_request_time", 0);
        long interval = preferences.getLong("yl_sidebar_interval_time", 0);
        long now = System.currentTimeMillis();
        
        return (lastTime == 0 || interval == 0 || (lastTime > now) || (lastTime + interval <= now));
    }
    
    /**
     * Until a new manager is constructed, every progress and result message is dropped.
     */
    public static void clearHandler() {
        SideBarManager.handler = null;
    }
    
    /**
     * Returns the items only when the server reports a change; returns null when the request fails
     * or throws, when the stamp is unchanged and non-zero, or when no items come back.
     */
    public List<SideBarItemInfo> fetchSideBarItems() {
        List<SideBarItemInfo> list = null;
                
        try {
            SideBarListRequest request = new SideBarListRequest();
            request.setUuId(deviceInfo.getUuid());
            request.setIfModifiedSince(0L);
            request.setPackageName("com.eltelin.sidemenu");
            request.setVersionCode(1100);
            request.setYlDefManufacturer(deviceInfo.getDefManufacturer());
            request.setYlDefPhoneType(deviceInfo.getDefPhoneType());
            request.setYlDefRemark(deviceInfo.getDefRemark());
            
            SideBarListResponse response = HttpUtil.postData("http://www.sidebar-server.example:54104/desktop/sidebar_list",
                    request, SideBarListResponse.class);
                    
            if (response != null) {
                if(response.getResult() == SideBarListResponse.RESULT_OK) {
                    long lastTime = preferences.getLong("yl_last_time_sidebar", 0);
                    
                    long lastModified = response.getLastModified() == null? 0 : response.getLastModified();

                    long requestTime = response.getNextRequest() == null? 0 : response.getNextRequest();

                    // Stored on every OK response, even an unchanged one, so isRequestDue follows
                    // the server's latest value; a missing value becomes 0, which makes every
                    // later check due.
                    preferences.edit().putLong("yl_sidebar_interval_time", requestTime).apply();
                    // 服务器数据未更新时不再处理
                    if (lastTime != lastModified || lastModified == 0) {
                        preferences.edit().putLong("yl_last_time_sidebar", lastModified)
                        .apply();
                        
                        SideBarItemInfo[] items = response.getItems();
                        if (items != null) {
                            // When the cache write fails, the stamp is reset to 0 so the next
                            // response counts as changed and the write is tried again.
                            if (!saveObjectArray(cacheKey, items)) {
                                preferences.edit().putLong("yl_last_time_sidebar", 0).apply();
                            }
                            // Recorded only when items arrived, so an unchanged response leaves
                            // the next request due on the old timestamp.
                            preferences.edit().putLong("yl_sidebar_last_request_time", System.currentTimeMillis()).apply();
                            list = Arrays.asList(items);
                        }
                    }
                }
            }
            
        } catch (Exception e) {
        }
        
        return list;
    }

    
    /**
     * A missing apkId is sent as 0; any exception during the request, including a missing device
     * info, leaves the result null.
     */
    public static SideMenuItemDetailBean fetchSideBarDetail(SideBarItemInfo item) {
        SideMenuItemDetailBean detail = null;
        
        int id = (item.getApkId() != null)?item.getApkId():0;
        try {
            SideBarDetailRequest request = new SideBarDetailRequest();
            request.setUuId(deviceInfo.getUuid());
            request.setApkId(id);
            SideBarDetailResponse response = HttpUtil.postData("http://www.sidebar-server.example:54104/desktop/sidebar_detail",
                    request, SideBarDetailResponse.class);
            if (response != null) {
                if(response.getResult() == SideBarDetailResponse.RESULT_OK) {
                    detail = new SideMenuItemDetailBean();
                    detail.setDescription(response.getDescription());
                    detail.setPictureUrl(response.getPictureUrl());
                    detail.setIconUrl(response.getIconUrl());
                    detail.setApkUrl(response.getApkUrl());
                    Long apkSize = response.getApkSize();
                    detail.setApkSize(apkSize == null? 0 : apkSize);
                    // Name and id are concatenated, e.g. "Clock" and 7 give "Clock7"; this is also
                    // the cache key, so readObjectArray("Clock7") returns a one-element list
                    // holding this detail.
                    String name = item.getName() + item.getApkId();
                    detail.setSavedName(name);
                    detail.setApkPackage(item.getApkPackage());
                    
                    SideMenuItemDetailBean[] itemArr = new SideMenuItemDetailBean[1];
                    itemArr[0] = detail;
                    // The detail is returned whether or not the cache write succeeds.
                    saveObjectArray(name, itemArr);   
                }
            }
        }
        catch (Exception e) {
        }
        
        return detail;
    }
    
    
    /**
     * Serializes the whole array in memory before opening the file, so a serialization error
     * leaves any existing cache file untouched; returns false on any exception.
     */
    private static<T> boolean saveObjectArray(String cacheKey, T[] objects) {
        boolean success = false;
        
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream byteos = new ByteArrayOutputStream();
            ObjectOutputStream objectos = new ObjectOutputStream(byteos);
            objectos.writeObject(objects);
            byte[] byteArray = byteos.toByteArray();
            byteos.close();
            objectos.close();
            String path = StoragePaths.getListPath(cacheKey);
            // Opened without append, so this replaces the previous cache for the key.
            fos = new FileOutputStream(path);
            fos.write(byteArray);
            fos.close();
            success = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return success;
    }
    
 /**
  * Returns null when storage is not mounted, the file is absent, or reading or deserializing
  * fails; otherwise returns a new mutable list with the array's elements in order.
  */
 public static<T> ArrayList<T> readObjectArray(String savePath) {
        
        ArrayList<T> appList = null;
        
        String state = Environment.getExternalStorageState();
        
        if(!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        
        FileInputStream fis;
        try {
            String fileName = StoragePaths.getListPath(savePath);
            File file = new File(fileName);
            if (file.exists()) {
                fis = new FileInputStream(file);
                byte[] byteArray = new byte[(int) file.length()];
                fis.read(byteArray, 0, (int) file.length());
                fis.close();
                
                ByteArrayInputStream byteis = new ByteArrayInputStream(byteArray);
                // The file lies on shared storage, so only the cached side bar types are read back.
                ObjectInputStream objectis = new ObjectInputStream(byteis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class<?> type = super.resolveClass(desc);
                        // Array classes are checked by element type, so SideBarItemInfo[] passes
                        // on the same list entry as SideBarItemInfo; a rejected class throws, and
                        // the outer catch turns that into a null result.
                        Class<?> element = type.isArray() ? type.getComponentType() : type;
                        if (!Arrays.<Class<?>>asList(SideBarItemInfo.class, SideMenuItemDetailBean.class,
                                Integer.class, Long.class, Number.class).contains(element)) {
                            throw new InvalidClassException(desc.getName(), "not a cached side bar type");
                        }
                        return type;
                    }
                };
                // Unchecked cast: if T does not match the stored element type, the
                // ClassCastException appears only where the caller uses an element.
                T[] objs = (T[]) objectis.readObject();
                byteis.close();
                objectis.close();
                if (objs != null) {
                    appList = new ArrayList<T>();
                    
                    for (Object item : objs) {
                        appList.add((T) item);
                    }
                }
            }
        }
        catch (Exception e) {
        }
        
        return appList;
    }
 

    /**
     * Calls on one instance run one at a time; an existing icon file counts as success with no
     * network access, and the null item means no messages are sent.
     */
    public synchronized boolean downloadIcon(String name, String urlAddr) {
        boolean success = false;
        
        if(name != null && urlAddr != null){
            String path = StoragePaths.getSidebarIconPath(name);
            
            //icon已经下载
            if(new File(path).exists()){
                success = true;
            }
            else{
                success = downloadFile(path, urlAddr, null);
            }
        }
        
        return success;
    }
    
    
    
    /**
     * 断点续传下载到 path + ".tmp"，完整下载后重命名为 path，并通过 handler 通知进度。
     * 
     * @param path
     * @param urlAddr
     * @param item
     * @return
     */
    public boolean downloadFile(String path, String urlAddr, Object item) {
        // Returns true only when a complete temp file was renamed to path; a response other than
        // 200 returns false with no message.
        HttpURLConnection urlConn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        File file = null;
        long fileLength = 0;
        boolean success = false;

        try {
            long skiped = 0;

            URL url = new URL(urlAddr);
            urlConn = (HttpURLConnection) url.openConnection();

            if (urlConn != null) {
                // Only connecting has a timeout here; no read timeout is set.
                urlConn.setConnectTimeout(5 * 1000);
                urlConn.connect();
                int respCode = urlConn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                	String tmpPath = path + ".tmp";
                    file = new File(tmpPath);
                    long len = 0;
                    is = urlConn.getInputStream();

                    byte[] data = new byte[1024 * 1]; // 1K
                    // Is -1 when the server sends no length, and that case is accepted as complete
                    // at end of stream.
                    fileLength = urlConn.getContentLength();
                    int currP = 0;
                    int temp = 0;
                    
                    // Sent with progress 100 before any byte is read.
                    sendProgressMessage(104, item, 100);

                    len = file.length();
                    boolean flag = file.exists();

                    if (flag) {
                        // 续传：跳过已下载的部分
                        if (len > 0 && len < fileLength) {
                            while (skiped < len) {
                                currP = (int) (skiped * 100 / fileLength);

                                // A progress message is sent only when the percentage exceeds the
                                // last reported one by more than 5; e.g. starting from 0 the first
                                // goes at 6 and the next at 12.
                                if (currP > (temp + 5)) {

                                    sendProgressMessage(
                                            105, item,
                                            currP);
                                    temp = currP;
                                }
                                long toSkip = len - skiped;
                                long temp2 = is.skip(toSkip);
                                // skip may return 0 without reaching the end, so one byte is read
                                // to move forward; -1 there means the body is shorter than the
                                // partial file, and the EOFException reaches the IOException
                                // handler.
                                if (temp2 <= 0) {
                                    if (is.read() < 0) {
                                        throw new EOFException();
                                    }
                                    temp2 = 1;
                                }
                                skiped += temp2;
                            }
                            temp = currP = (int) (skiped * 100 / fileLength);
                        }
                        else {
                            file.delete();
                            file.createNewFile();
                            len = 0;
                        }

                    } else {
                        file.createNewFile();
                    }

                    // Opened in append mode, so new bytes follow the kept prefix.
                    fos = new FileOutputStream(file, true);

                    while (true) {
                        int read = is.read(data);
                        // If the temp file disappears during the download, code 102 is sent and
                        // the method returns false.
                        if (!file.exists()) {
                            sendMessage(102, item);
                            break;
                        }

                        if (read <= 0) {
                            // Complete when the length is unknown, or when both the counted bytes
                            // and the file size equal the content length; e.g. 2048 expected and
                            // 2048 written renames the temp file. A shorter temp file is kept for
                            // a later resume, and a longer one is deleted.
                            if (fileLength < 0 || (len == fileLength && file.length() == fileLength)) {
                            	success = file.renameTo(new File(path));
                                if (item != null) {
                                    DownloadProgress done = new DownloadProgress(item, 0);
                                    Message msg = new Message();
                                    msg.what = 106;
                                    msg.obj = done;
                                    if (handler != null) {
                                        // The completion message carries progress 0 and goes out
                                        // after 500 ms.
                                        handler.sendMessageDelayed(msg, 500);
                                    }
                                }
                            } else if (len > fileLength) {
                                file.delete();
                            }
                            break;
                        }
                        len += read;
                        currP = (int) (len * 100 / fileLength);
                        if (currP > (temp + 5)) {
                            sendProgressMessage(105, item, currP);
                            temp = currP;
                        }
                        fos.write(data, 0, read);
                    }

                }
            }
        } catch (FileNotFoundException e) {
            // Must come before the general IOException handler because it is a subclass; it sends
            // the same code 102 as a temp file that vanishes mid-download.
            sendMessage(102, item);
        } catch (ConnectException ce) {
            sendMessage(103, item);
        } catch (IOException e) {
            // 存储空间不足
            if (file != null && file.getFreeSpace() < 2 * fileLength) {
                // Code 107 is sent when the temp file's partition has less than twice the content
                // length free, e.g. 10 MB expected with 15 MB free; otherwise 108. With an unknown
                // length of -1 the threshold is negative, so 108 is sent.
                sendMessage(107, item);
            } else {
                sendMessage(108, item);
            }
        } 
        finally {
            
            
            // The partial temp file stays on disk, so a later call can resume from it.
            if (urlConn != null) {
                urlConn.disconnect();
            }
            
            try {
                if (fos != null) {
                	fos.close();
                }
                
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } // end try
        
        return success;
    }
    
    /**
     * Drops the message when there is no payload or no handler; it goes to whichever handler is
     * current when it is sent.
     */
    private static void sendMessage(int what, Object obj) {
        if(obj != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            if(handler != null) {
                handler.sendMessage(msg);
            }
        }
        
    }
    
    
    /**
     * A null item, as from downloadIcon, sends nothing.
     */
    private void sendProgressMessage(int what, Object obj, int progress) {
        
        if(obj != null) {
            DownloadProgress data = new DownloadProgress(obj, progress);
            sendMessage(what, data);
        }
        
    }
    
    
    
 
    
}
