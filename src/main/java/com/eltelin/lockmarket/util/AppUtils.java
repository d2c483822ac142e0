/*
 * Static helpers used across the app: a preference-gated vibration, short toasts, a
 * debuggable-flag check on an installed package, file-size lookup, saving a bitmap to external
 * storage, copying a stream to a file and opening the system installer for an APK file. The
 * methods share no state. Errors in the file and package helpers are caught and either turned into
 * a return value (false, 0, -1 or null) or ignored.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	public static boolean debug = false;

	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * quick version of vibrate call
	 * 
	 * @param ctx
	 *            context
	 */
	public static void vibrate2(Context ctx, long pattern) {
        // Vibration is on unless the user switched it off, because the preference defaults to true
        // when it has never been written.
        SharedPreferences sp = ctx.getSharedPreferences("eltelin_unlock_setting_prefs", Context.MODE_PRIVATE);
        boolean vibEnabled = sp.getBoolean("eltelin_lock_vibrate_enable", true);
        if(vibEnabled){
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// The long argument is passed to vibrate(long) as a single duration in milliseconds.
		vib.vibrate(pattern);
		}
	}
	
	public static void showToastResource(Context context, int text) {
	    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

	public static boolean isNotDebuggable(Context context, String packageName) {
		// Starts as true, so any lookup failure, such as a package that is not installed, reports
		// the package as not debuggable.
		boolean notDebuggable = true;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName,
							PackageManager.GET_ACTIVITIES);
			if (packageInfo != null
					&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				notDebuggable = false;
			}
		} catch (Exception e) {
		}
		return notDebuggable;
	}
	
	private static long getFileSize(File file) {

		long size = 0;

		// Paths that do not exist or point to a directory yield 0.
		if (file.exists() && file.isFile()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				// The size is taken from available() on a freshly opened stream, and any exception
				// while opening or reading resets it to 0.
				size = fis.available();
				fis.close();
			} catch (Exception e) {
				size = 0;
			}
		}
		return size;
	}

	public static long getFileSizeByPath(String path) {
		// A null or empty path gives 0 without touching the disk.
		return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
	}
	
	public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean isbool=false;
        // When external storage is not mounted, nothing is written and false is returned.
        if (isExternalStorageMounted()) {
            FileOutputStream outstream = null;
            File file = new File(path);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                outstream = new FileOutputStream(file);
                // Always encodes as JPEG at quality 100, whatever extension the path has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.flush();
                isbool=true;
            } catch (Exception e) {
            	Log.e(TAG, "yl-------error:" + e.getMessage());
                // Deletes the file that was just created or partly written, so a failed save is
                // not left on disk as a truncated image.
                file.delete();
            }finally{
                if (outstream != null) {
                    try {
                        outstream.close();
                    } catch (IOException e) {
                    	Log.e(TAG, "yl-------error:" + e.getMessage());
                    }
                }
            }
        }
        return isbool;
    }
	
	/**
	 * Returns null instead of throwing when the asset cannot be opened, so callers must check the
	 * result.
	 */
	public static InputStream openAsset(Context context, String resource) {
		InputStream is = null;
		AssetManager am = context.getAssets();
		try {
			is = am.open(resource);
		} catch (IOException e) {
			is = null;
		}
		return is;
	}
	
	/**
	 * Returns 0 after a full copy, and -1 when in is null, when reading or writing fails, or when
	 * closing either stream fails. A non-null input stream is closed in every case, so the caller
	 * must not reuse it.
	 */
	public static int copyStream(InputStream in, File file) {
		int ret = -1;
		if (in != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read reports end of stream with -1.
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.flush();
				ret = 0;
			} catch (Exception e) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					return -1;
				}
			}
		}
		return ret;
	}
	
	public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may be a service or the application rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file= new File(path);  
        // A file Uri with the APK MIME type routes this view intent to the system package
        // installer.
        intent.setDataAndType(Uri.fromFile(file),  
               "application/vnd.android.package-archive");  
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }
	
	public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
