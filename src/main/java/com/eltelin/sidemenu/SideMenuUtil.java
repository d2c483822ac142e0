/*
 * Static helpers for the side menu. They read menu sizes from dimension resources and keep a
 * visibility flag and a settings string in system settings. They also keep a boot counter in
 * app-private preferences, check for an active network and load a bitmap from a file. Each method
 * works only through the context or path it is given.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SideMenuUtil
{
	
	public static int getMenuWidth(Context pContext)
	{
		return pContext.getResources().getDimensionPixelSize(
				Res.SideMenuDimens.menu_width);
	}
	
	public static int getMenuItemHeight(Context pContext)
	{
		return pContext.getResources().getDimensionPixelSize(
				Res.SideMenuDimens.menu_item_height);
	}
	
	public static boolean flag = false;

	private static final String closeFlagPath = Environment
			.getRootDirectory()
			+ "/app/close_sidemenu";

	//获得侧滑菜单显示状态
	public static boolean getSideMenuFlag(Context pContext){
		// The menu counts as shown only when the stored value is exactly 1; a never-written
		// setting reads as 0 and gives false.
		if (Settings.System.getInt(pContext.getContentResolver(), "com.YL.sidemenu.1", 0) == 1){
			return true;
		}
		else{
			return false;
		}
		
	}

	//侧滑菜单显示状态
	public static void setSideMenuFlag(Context pContext, int pInt){
		Settings.System.putInt(pContext.getContentResolver(), "com.YL.sidemenu.1", pInt);
	}

	//获得侧滑菜单设置字符串
	public static String getSideMenuText(Context pContext){
		// Returns null when the setting has never been written.
		return Settings.System.getString(pContext.getContentResolver(), "com.YL.sidemenu.2");
	}

	//保存侧滑菜单设置字符串
	public static void setSideMenuText(Context pContext, String pString){
		Settings.System.putString(pContext.getContentResolver(), "com.YL.sidemenu.2", pString);
	}

	public static boolean isAppExisting(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"YUNLANSIDEMENUBOOTS", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				"sidemenu_appexsit", false);
	}

	/**
	 * 自增启动次数
	 */
	public static void incrementBootCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"YUNLANSIDEMENUBOOTS", Context.MODE_PRIVATE);
		// commit writes to storage before returning, so a following getBootCount sees the new
		// count; the count starts from 0 when never written.
		int bootNum = sharedPreferences.getInt(
				"YUNLANSIDEMENUBOOTSNUMBERS", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("YUNLANSIDEMENUBOOTSNUMBERS", ++bootNum);
		editor.commit();
	}

	public static int getBootCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"YUNLANSIDEMENUBOOTS", Context.MODE_PRIVATE);
		int bootNum = sharedPreferences.getInt(
				"YUNLANSIDEMENUBOOTSNUMBERS", 0);
		return bootNum;
	}

	public static boolean isFrequentBoot(Context context) {
		int bootNum = getBootCount(context);
		// Ten or more recorded boots count as frequent, so the ninth increment still returns false
		// and the tenth returns true.
		return bootNum >= 10;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns false when there is no connectivity service or no active network; otherwise the
		// active network's availability decides.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	public static Bitmap loadBitmap(final String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream is = null;
		Rect rect = null;
		// A missing file throws FileNotFoundException, an IOException, so the method returns null;
		// an undecodable file also yields null from decodeStream. The stream is closed in finally
		// on every path.
		try {
			is = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(is, rect, options);
		} catch (IOException e) {
			// 读取失败时返回已解码的结果（可能为 null）
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
}
