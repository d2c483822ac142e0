/*
 * Defines a fixed file-system layout under external storage for downloaded icons, lists and APKs,
 * with a parallel tree for the sidebar and a hidden config folder. All paths are built once when
 * the class loads. The create methods make each listed folder that is missing, and the getters
 * join a name onto one of the folders. A small helper also reuses a single Toast.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.allarel.bean.AppInfo;

import java.io.File;

public final class StoragePaths {
	/**
	 * 外部存储下的下载根路径
	 */
	public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltelinUnlockdownload/";
	
	/**
	 * The sidebar tree mirrors the main one, with its own Icon, List and Apk folders.
	 */
	public static final String sidebarDir = rootDir + "sidebar/";

	/**
	 * 手机配置文件存储根路径
	 */
	public static final String configDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.eltelin.unlock/";
	
	/**
	 * 锁屏壁纸存放路径
	 */
	public static final String wallpaperDir = rootDir + "locker_wallpaper";
	
	public static final String sharedImagePath = rootDir + "shared.png";

	/**
	 * 下载图标的文件夹路径
	 */
	public static final String iconDir = rootDir + "Icon" + "/";

	/**
	 * 下载列表的文件夹路径
	 */
	public static final String listDir = rootDir + "List" + "/";

	/**
	 * 下载APK的文件夹路径
	 */
	public static final String apkDir = rootDir + "Apk" + "/";

	/**
	 * 存放标签信息的文件路径
	 */
	public static final String tagsDir = listDir + "tags";

	/**
	 * 列表目录下的cycle文件路径
	 */
	public static final String cycleDir = listDir + "cycle";

	/**
	 * 列表目录下的type文件路径
	 */
	public static final String typeDir = listDir + "type";

	/**
	 * 侧边栏下载图标的文件夹路径
	 */
	public static final String sidebarIconDir = sidebarDir + "Icon" + "/";

	/**
	 * 侧边栏下载列表的文件夹路径
	 */
	public static final String sidebarListDir = sidebarDir + "List" + "/";

	/**
	 * 侧边栏下载APK的文件夹路径
	 */
	public static final String sidebarApkDir = sidebarDir + "Apk" + "/";


	/**
	 * Create download folders
	 */
	public static final void createDownloadDirs() {
		// mkdirs also builds any missing parents. This method makes only the main tree and
		// configDir, not the sidebar tree or wallpaperDir.
		File f = new File(rootDir);
		if(!f.exists()) {
			f.mkdirs();
		}
		f = new File(configDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(listDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(iconDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(apkDir);
		if(!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Create sidebar download folders
	 */
	public static final void createSidebarDirs() {
		File f = new File(rootDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(sidebarDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(sidebarListDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(sidebarIconDir);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(sidebarApkDir);
		if(!f.exists()) {
			f.mkdirs();
		}
	}

	public static final String getTagsDir() {
		return tagsDir;
	}
	
	/**
	 * Builds a main-tree icon path with .png appended; for example, the name Foo gives rootDir
	 * plus Icon/Foo.png. AppListAdapter reads its icons from here.
	 */
	public static final String getIconPath(String appname) {
		return identity(iconDir + appname + ".png");
	}

	/**
	 * The list, sidebar icon and APK getters all use the sidebar tree; only the APK getter adds an
	 * extension.
	 */
	public static final String getListPath(String appname) {
		return identity(sidebarListDir + appname);
	}

	public static final String getSidebarIconPath(String appname) {
		return identity(sidebarIconDir + appname);
	}

	public static final String getApkPath(String appname) {
		return identity(sidebarApkDir + appname + ".apk");
	}

	public static final String getApkSavePath(AppInfo ai) {
		String apkPkg = ai.getApkPackage();
		// Packages whose name contains either substring are saved to configDir with the version in
		// the file name; for example, name Foo with version 12 gives configDir plus Foo_V12.apk.
		// All others go to apkDir as Foo.apk with no version, so a later download of the same name
		// lands on the same file.
		boolean isSelf = apkPkg.contains("com.eltelin.unlock") || apkPkg.contains("com.yunlanunlock");
		return isSelf ? configDir + ai.getName() + "_V" + ai.getVersionCode() + ".apk" :
			apkDir + ai.getName() + ".apk";
	}
	
	public static final Toast showToast(Toast toast, Context context, int id) {
		// Reuses the passed toast by changing its text, so repeated calls show one message instead
		// of queuing several. Callers keep the returned instance and pass it back on the next
		// call.
		if (toast == null) {
			toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
		} else {
			toast.setText(id);
		}
		toast.show();
		return toast;
	}

	public static final String identity(String path) {
		// Returns its argument unchanged; every path getter above passes its result through it.
		return path;
	}
}
