/*
 * Finds installed lock-screen theme packages by intent action and reads their name, description,
 * author, size and version. It also loads drawables, strings, animations, asset images and the XML
 * definition from a theme's Resources, keeps a few settings in the "unlock_pref" preferences, and
 * sizes and positions views from parsed element attributes. Screen size is cached in static fields
 * by updateScreenMetrics, which loadDefinition calls before parsing. bindElement reads those
 * cached pixel sizes for its bounds checks, so the metrics must be updated before any binding.
 * Most lookups catch their not-found exceptions and return null or 0 instead of throwing.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.model.ResourceInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static and the class is final, so it is used without instances; its public
 * static fields are one shared copy for the whole process.
 */
public final class ThemeHelper {
	public static String currentTheme = "";
	public static int currentIndex = 0;
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static int selectedIndex = 0;
	/**
	 * activeIndex and pendingIndex start at -1, while the other index and page counters start at
	 * 0.
	 */
	public static int activeIndex = -1;
	public static int pendingIndex = -1;
	public static int slideMode = 2;
	public static String currentLocale = "";
	public static Resources cachedResources = null;
	
	/**
	 * Lists the direct children of dir (no recursion) that are regular files whose path ends in
	 * ".apk", case-sensitively. For example "/x/a.apk" is kept but "/x/a.APK" is not. Returns null
	 * when dir does not exist or cannot be listed, and an empty list when nothing matches.
	 */
	private static List<String> listApkPaths(String dir) {
		List<String> apkFiles = new ArrayList<String>();
		File file = new File(dir);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (null == files) {
				return null;
			}
			int i = 0;// 定义一个计数器
			while (i < files.length) {
				File file2 = files[i];
				if (file2.isFile() && file2.getPath().substring(file2.getPath().length() - 4).equals(".apk")) {
					apkFiles.add(file2.getPath());
				}
				i++;
			}
		} else {
			return null;
		}
		return apkFiles;
	}
	
	/**
	 * Joins language and country with a hyphen, e.g. "zh-CN"; a locale with no country gives a
	 * trailing hyphen such as "en-".
	 */
	public static String currentLocaleTag() {
		Locale locale = Locale.getDefault();
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}
	
	// 加载匹配指定 action 的主题
	private static Map<String, ResourceInfo> queryThemeApps(PackageManager pm, String intentMatchString) {
		Map<String, ResourceInfo> localthemelist = new HashMap<String, ResourceInfo>();
		// 添加本地主题
		Intent intent = new Intent(intentMatchString);
		// Only activities that also declare CATEGORY_INFO match, not those with the action alone.
		intent.addCategory(Intent.CATEGORY_INFO);
		List<ResolveInfo> installapktheme = pm.queryIntentActivities(intent, 0);

		if (installapktheme != null) {
			for (ResolveInfo resolveInfo : installapktheme) {
				if (null == resolveInfo.activityInfo) {
					continue;
				}
				if (null == resolveInfo.activityInfo.packageName) {
					continue;
				}
				ResourceInfo resource = new ResourceInfo();
				String keyPackageName = resolveInfo.activityInfo.packageName;
				// publicSourceDir is the package's APK path; File.lastModified gives 0 if that
				// file cannot be read.
				String path = resolveInfo.activityInfo.applicationInfo.publicSourceDir;
				File fileApk = new File(path);
				// 获取VersionCode
				long lastMills = fileApk.lastModified();
				PackageInfo myPackageInfo = null;
				try {
					myPackageInfo = pm.getPackageInfo(keyPackageName, PackageManager.GET_CONFIGURATIONS);
				} catch (NameNotFoundException ex) {

				}
				// versionCode falls back to 1 when the package info could not be fetched.
				int versionCode = 0;
				if (myPackageInfo != null) {
					versionCode = myPackageInfo.versionCode;
				} else {
					versionCode = 1;
				}
				long size = AppUtils.getFileSizeByPath(path);
				// Converts bytes to MiB, e.g. 3,145,728 bytes gives 3.0, formatted below as
				// "3.00".
				double m = (((float) size) / (1024 * 1024));

				try {
					Resources resources = pm.getResourcesForApplication(keyPackageName);
					if (null == resources) {
						// A null Resources ends the whole scan and returns the entries gathered so
						// far.
						return localthemelist;
					}
					String appName = getStringByName(resources, keyPackageName, "app_name");
					String description = getStringByName(resources, keyPackageName, "description");
					String author = getStringByName(resources, keyPackageName, "author");
					resource.setPackageName(keyPackageName);
					resource.setResource(resources);
					resource.setApkSize(String.format("%.2f", m));
					resource.setAppName(appName);
					resource.setDescription(description);
					resource.setAuthor(author);

					resource.setDateMills(lastMills);
					resource.setVersionCode(versionCode);
				} catch (NameNotFoundException e) {
				}
				// The entry is stored even when the resource lookup threw, in which case none of
				// the setters above were applied to it.
				localthemelist.put(keyPackageName, resource);
			}
		} else {
			return null;
		}
		return localthemelist;
	}
	
	// 加载所有主题
	public static Map<String, ResourceInfo> loadAllThemes(PackageManager pm) {
		// On a package present under both actions, putAll lets the "creative" entry replace the
		// "theme" one. If both queries return null, the result is null.
		Map<String, ResourceInfo> localThemes = queryThemeApps(pm, "com.eltelin.locker.theme");
		Map<String, ResourceInfo> localthemelist = queryThemeApps(pm, "com.eltelin.locker.creative");
		if (null != localThemes) {
			if (null != localthemelist) {
				localThemes.putAll(localthemelist);
			}
		} else {
			localThemes = localthemelist;
		}

		return localThemes;
	}

	public static void savePackageName(Context context, String pk){
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("package", pk);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}
	
	public static String loadPackageName(Context context) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		// This fixed package name is the result whenever none has been saved yet.
		return preference.getString("package", "com.eltelin.unlock.babaqunaer.independent");
	}
	
	public static void clearPassword(Context context) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		// A null value in SharedPreferences is equivalent to removing the "password" key.
		edit.putString("password", null);
		edit.commit();
	}
	
	public static void saveTudingState(Context context, String condition) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		// The key is prefixed with the currently saved package name, so each package keeps its own
		// state; changing the saved package changes which state is read.
		edit.putString(loadPackageName(context) + "tuding_state", condition);
		edit.commit();
	}

	public static String loadTudingState(Context context) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		// Defaults to "-1" when nothing is stored for the current package.
		return preference.getString(loadPackageName(context) + "tuding_state", "-1");
	}
	
	public static void saveSlideDraw(Context context, int slide) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt("slidedraw", slide);
		edit.commit();
	}

	public static int loadSlideDraw(Context context) {
		SharedPreferences preference = context.getSharedPreferences("unlock_pref", Context.MODE_PRIVATE);
		// Defaults to 0 when never saved.
		return preference.getInt("slidedraw", 0);
	}
	
	/**
	 * Parses each APK in apkPath as an archive and returns the path of the first whose package
	 * name equals thePkg. The scan order follows File.listFiles, which has no guaranteed order.
	 * Returns null when the directory is missing, has no APKs, or nothing matches.
	 */
	public static String findApkForPackage(PackageManager packageManager, String thePkg, String apkPath) {
		List<String> apkPaths = listApkPaths(apkPath);
		if (apkPaths == null || apkPaths.size() <= 0) {
			return null;
		}
		Iterator<String> iterator = apkPaths.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			PackageInfo aPackage = packageManager.getPackageArchiveInfo(path, 0);
			// getPackageArchiveInfo returns null for files that are not valid packages; those are
			// skipped.
			if (aPackage != null && aPackage.packageName.equals(thePkg)) {
				return path;
			}
		}
		return null;
	}
	
	public static Resources getResourcesOrNull(PackageManager packageManager, String pkg) {
		try {
			Resources resources = packageManager.getResourcesForApplication(pkg);
			return resources;
		} catch (NameNotFoundException e) {
			// Null signals that pkg is not installed.
			return null;
		}
	}
	
	public static Context createPackageContextOrNull(Context context, String pkg) {
		Context pkgContext = null;
		try {
			// CONTEXT_INCLUDE_CODE lets the returned context load classes from pkg; on
			// NameNotFoundException the result stays null.
			pkgContext = context.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkgContext;
	}

	public static int getRawResourceId(Resources resources, String pkg, String soundString) {
		int returnId = 0;
		try {
			// getIdentifier returns 0 when no raw resource has that name, so 0 is the not-found
			// result here too.
			returnId = resources.getIdentifier(soundString, "raw", pkg);
		} catch (NotFoundException e) {

		}
		return returnId;
	}

	public static Drawable getDrawableByName(Resources resources, String pkg, String drawable_name) {
		// Empty arguments return null before any lookup.
		if (null == resources || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(drawable_name)) {
			return null;
		}
		int resId = 0;
		Drawable returnDrawable = null;
		try {
			resId = resources.getIdentifier(drawable_name, "drawable", pkg);
			// An unknown name yields id 0, and getDrawable(0) throws NotFoundException, which
			// becomes a null result.
			returnDrawable = resources.getDrawable(resId);
		} catch (NotFoundException e) {

		}
		return returnDrawable;
	}
	
	public static Bitmap drawableToBitmap(Resources mResources, String pkgName, String drawable_name) {
		Bitmap bitmap = null;
		try {
			Drawable drawable = mResources.getDrawable(mResources.getIdentifier(drawable_name, "drawable", pkgName));
			 // Uses ARGB_8888 when the drawable is not opaque so its transparency survives, and
			 // the smaller RGB_565 when it is opaque.
			 bitmap = Bitmap.createBitmap(  
                    drawable.getIntrinsicWidth(),  
                    drawable.getIntrinsicHeight(),  
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                            : Bitmap.Config.RGB_565);  
			
			Canvas canvas = new Canvas(bitmap);  
	        // Bounds must be set before draw, or the drawable would paint with its default empty
	        // bounds; here they match the bitmap's full size.
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
	        drawable.draw(canvas);  
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromDrawable(Resources resources, String pkg, String drawable_name) {
		Bitmap bitmap = null;
		try {
			// Returns the bitmap held by the drawable itself rather than drawing it anew; null
			// when the name is not found.
			BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(resources.getIdentifier(drawable_name, "drawable", pkg));
			bitmap = drawable.getBitmap();
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String getStringByName(Resources resources, String pkg, String string_name) {
		int resId = 0;
		String returnString = null;
		try {
			resId = resources.getIdentifier(string_name, "string", pkg);
			// Null is returned when no string resource has that name, since getString(0) throws
			// NotFoundException.
			returnString = resources.getString(resId);
		} catch (NotFoundException e) {

		}
		return returnString;
	}

	public static Animation loadAnimationFromPackage(Context context, Resources resources, String pkg, String name) {
		Animation mAnimation = null;
		try {
			// The id comes from the passed Resources, but the animation is inflated through a
			// context for pkg so that id resolves in that package. Any exception, including an
			// unknown package, gives null.
			int animationResId = resources.getIdentifier(name, "anim", pkg);
			Context createdContext = context.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			mAnimation = AnimationUtils.loadAnimation(createdContext, animationResId);
		} catch (Exception e) {
		}
		return mAnimation;
	}
	
	/**
	 * Searches the "chinese" asset folder for the first file whose name before its last dot is
	 * "thumb", e.g. "thumb.png" or "thumb.jpg". Returns null when the folder is empty, nothing
	 * matches or reading fails.
	 */
	public static Bitmap loadChineseThumbBitmap(Resources resources) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			AssetManager mAssetManager = resources.getAssets();
			String[] defineList = mAssetManager.list("chinese");
			if (null == defineList || defineList.length <= 0) {
				return null;
			}
			for(String tempFile : defineList) {
				if (TextUtils.isEmpty(tempFile)) {
					continue;
				}
				int pointIndex = tempFile.lastIndexOf(".");
				// Names with no dot, such as "thumb", are skipped.
				if (pointIndex < 0) {
					continue;
				}
				String tp = tempFile.substring(0, pointIndex);
				if ("thumb".equals(tp)) {
					inputStream = mAssetManager.open("chinese" + "/" + tempFile);
					Options options = new Options();
					// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					return bitmap;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Decodes files in "chinese/preview" named preview_N.ext where N parses as a non-negative
	 * integer. For example, "preview_2.png" is kept, while "preview_a.png", "preview.png" and
	 * "preview_1_b.png" are skipped. Results follow the asset listing order, not N. Returns null
	 * if nothing decodes or any exception occurs.
	 */
	public static List<Bitmap> loadPreviewBitmaps(Resources resources) {
		InputStream inputStream = null;
		List<Bitmap> bitmaps = null;
		try {
			AssetManager mAssetManager = resources.getAssets();
			String[] defineList = mAssetManager.list("chinese" + "/" + "preview");
			if (null == defineList || defineList.length <= 0) {
				return null;
			}
			
			int pointIndex = 0;
			for(String tempFile : defineList) {
				pointIndex = tempFile.lastIndexOf(".");
				if (TextUtils.isEmpty(tempFile) || pointIndex < 0) {
					continue;
				}
				String tp = tempFile.substring(0, pointIndex);
				// Splitting "preview_1_b" gives three parts, so it fails the two-part check below.
				String[] splits = tp.split("_");
				if (null == splits || splits.length != 2) {
					continue;
				}
				if (!"preview".equals(splits[0])) {
					continue;
				}
				try {
					if (Integer.parseInt(splits[1]) < 0) {
						continue;
					}
				} catch (NumberFormatException e) {
					continue;
				}
				String filePath = "chinese" + "/" + "preview" + "/" + tempFile;
				inputStream = mAssetManager.open("chinese" + "/" + "preview" + "/" + tempFile);
				if (null != inputStream) {
					Bitmap temp = BitmapFactory.decodeStream(inputStream);
					if (null != temp) {
						if (null == bitmaps) {
							bitmaps = new LinkedList<Bitmap>();
						}
						bitmaps.add(temp);
					}
					inputStream.close();
					// Clearing the reference after closing keeps the finally block from closing
					// the same stream twice.
					inputStream = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmaps;
	}
	
	public static LockerConfig loadDefinition(Resources resources, Context context) {
		InputStream inputStream = null;
		LockerConfig returnDefinition = null;
		// Metrics are refreshed first, so the dimension getters reflect the current display during
		// and after parsing.
		updateScreenMetrics(context);
		try {
			AssetManager mAssetManager = resources.getAssets();
			// A missing definition asset makes open throw an IOException, and the method then
			// returns null.
			inputStream = mAssetManager.open("definition/definition.xml");
			if (null != inputStream) {
				//解析定义文件
				LockScreenParser parser = new LockScreenParser(context);
				returnDefinition = parser.parse(inputStream);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnDefinition;
	}
	
	/**
	 * These stay 0 until updateScreenMetrics has run once.
	 */
	private static int dpWidth = 0;
	private static int dpHeight = 0;
	private static int pixelHeight = 0;
	private static int pixelWidth = 0;

	public static void updateScreenMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// 保证宽度不大于高度（按竖屏计算）
		if (screenWidth > screenHeight) {
			// These three XORs exchange the two ints without a temporary variable.
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenWidth ^ screenHeight;
			screenWidth = screenWidth ^ screenHeight;
		}
		
		// Adding 0.5 before truncating rounds to the nearest dp: 1080 px at density 2.625 is
		// 411.43, plus 0.5, giving 411.
		dpWidth = (int) (screenWidth / metrics.density + 0.5f);
		dpHeight = (int) (screenHeight / metrics.density + 0.5f);
		
		pixelWidth = screenWidth;
		pixelHeight = screenHeight;
	}
	
	public static int getDpHeight() {
		return dpHeight;
	}

	public static int getDpWidth() {
		return dpWidth;
	}

	public static int getPixelHeight() {
		return pixelHeight;
	}

	public static int getPixelWidth() {
		return pixelWidth;
	}
	
	public static float dpToPx(Context context, float dp) {
		// Multiplies dp by the display density, e.g. 16 dp at density 3.0 gives 48.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * A null string gives 0, and text that is not a number throws NumberFormatException. The cast
	 * truncates, e.g. "10.5" at density 1.5 gives 15.75, then 15.
	 */
	public static int parseDpToPx(Context context, String dp) throws NumberFormatException {
		int output = 0;
		if (dp != null) {
			try {
				output = (int) (dpToPx(context, Float.parseFloat(dp)));
			} catch (NumberFormatException e) {
				throw e;
			}
		}
		return output;
	}
	
	/**
	 * Turns the element's x and y into left and top margins and its width and height into
	 * match_parent, wrap_content (also used when empty) or a dp size. Returns false and leaves the
	 * view untouched if any number fails to parse.
	 */
	public static boolean bindElement(View view, LockerConfig.BaseElement ele) {
		Context context = view.getContext();
		int width = 0;
		int height = 0;
		int main_gravity = Gravity.CENTER;
		int x = 0;
		int y = 0;
		boolean isApply = false;
		try {
			x = parseDpToPx(context, ele.x);
			y = parseDpToPx(context, ele.y);
			if ("match_parent".equalsIgnoreCase(ele.width)) {
				width = LayoutParams.MATCH_PARENT;
			} else if ("wrap_content".equalsIgnoreCase(ele.width) || TextUtils.isEmpty(ele.width)) {
				width = LayoutParams.WRAP_CONTENT;
			} else {
				width = parseDpToPx(context, ele.width);
			}
			if ("match_parent".equalsIgnoreCase(ele.height)) {
				height = LayoutParams.MATCH_PARENT;
			} else if ("wrap_content".equalsIgnoreCase(ele.height) || TextUtils.isEmpty(ele.height)) {
				height = LayoutParams.WRAP_CONTENT;
			} else {
				height = parseDpToPx(context, ele.height);
			}
			
			// Unknown gravity words fall back to CENTER like an empty value; "left" and "right"
			// are also centered vertically.
			if (TextUtils.isEmpty(ele.gravity)) {
				main_gravity = Gravity.CENTER;
			} else {
				// 如果需要左对齐或者右对齐，Gravity设置为相应的值；该属性对于Center类型可以不设置
				if ("center".equalsIgnoreCase(ele.gravity)) {
					main_gravity = Gravity.CENTER;
				} else if ("left".equalsIgnoreCase(ele.gravity)) {
					main_gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				} else if ("right".equalsIgnoreCase(ele.gravity)) {
					main_gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				} else if ("top".equalsIgnoreCase(ele.gravity)) {
					main_gravity = Gravity.TOP;
				} else if ("bottom".equalsIgnoreCase(ele.gravity)) {
					main_gravity = Gravity.BOTTOM;
				} else {
					main_gravity = Gravity.CENTER;
				}
			}
			
			/* 根据宽高对齐方向。确定位置 */
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(width, height);
			buttonParams.leftMargin = x;
			buttonParams.topMargin = y;
			// 防止位置越界的错误代码
			if (x + width > ThemeHelper.getPixelWidth()) {
				buttonParams.rightMargin = ThemeHelper.getPixelWidth() - (width + x);
			}
			if (y + height > ThemeHelper.getPixelHeight()) {
				buttonParams.bottomMargin = ThemeHelper.getPixelHeight() - (height + y);
			}
			// Set just before setLayoutParams, so true means the parameters were applied.
			isApply = true;
			view.setLayoutParams(buttonParams);
			
			// Gravity applies only to TextView and LinearLayout views, including their subclasses
			// such as Button; other views just get the layout parameters.
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setGravity(main_gravity);
			}
			if (view instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) view;
				linearLayout.setGravity(main_gravity);
			}
		} catch (NumberFormatException e) {
			isApply = false;
		}
		return isApply;
	}
	
	/**
	 * A widget's visibility on a drag's start (dragging) and end by its category filters: a
	 * "Dragging" widget shows only during the drag, a "NotDragging" one hides during it.
	 */
	public static void showForDragState(View view, LockerConfig.BaseElement element, boolean dragging) {
		// An element listing both filters is handled as "Dragging". One listing neither keeps its
		// current visibility. INVISIBLE keeps the view's layout space.
		if (matchesState(element, "Dragging")) {
			view.setVisibility(dragging ? View.VISIBLE : View.INVISIBLE);
		} else if (matchesState(element, "NotDragging")) {
			view.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public static boolean matchesState(LockerConfig.BaseElement element, String filter) {
		// An element with no targets matches only the "Default" filter.
		if (TextUtils.isEmpty(element.targets)) {
			return filter.equalsIgnoreCase("Default") ? true : false;
		} else {
			String[] targets = element.targets.split(",");
			if (null != targets) {
				for (String aString : targets) {
					// Entries are compared case-insensitively but not trimmed, so in "Dragging,
					// Default" the second entry is " Default" and does not match "Default".
					if (filter.equalsIgnoreCase(aString)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 为指定的文件设置权限
	 */
	private static boolean chmodFile(String fileName) { 
	    try            
	    {
	        Runtime runtime = Runtime.getRuntime();                   
	        // Runs chmod as a separate process and waits for it. The exit status is not read, so
	        // true means only that the command ran without an IOException or interruption.
	        Process process = runtime.exec(new String[] { "chmod", "u+r", fileName });               
	        try {
	            process.waitFor();
	        } catch (InterruptedException e) {
	            // Restores the interrupt flag so callers further up can still see the
	            // interruption.
	            Thread.currentThread().interrupt();
	            return false;
	        } finally {
	            // In every case the process's three streams are closed and the process destroyed,
	            // so it holds no pipes after returning.
	            process.getOutputStream().close();
	            process.getInputStream().close();
	            process.getErrorStream().close();
	            process.destroy();
	        }
	    }
	    catch(IOException e)            
	    {
	        return false;                            
	    }
		return true;
	} 

	public static Bitmap loadSystemWallpaper(final String filePath) {
		Bitmap  tmpBitmap = null;            

	     // 更改文件权限
	    boolean res = chmodFile(filePath);  
	    String message = "getSystemLockScreenPaper----------------res=" + res;
	    // The file is read only after chmod reports success; otherwise the result is null.
	    if (!res) {  
	        return null;   // 读锁屏还是要先得到读权限
	    }  

	    File file = new File(filePath); 
	    boolean ex = file.exists();
	    message = "getSystemLockScreenPaper----------------file.exists()=" + ex;
	    if (!file.exists()) {  
	        return null;  
	    }

	    FileDescriptor fd = null;                                                                
	    ParcelFileDescriptor pfd = null;
	    try {  
	        // Opened read-only; decodeFileDescriptor returns null for content it cannot decode,
	        // and that null is passed on.
	        pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY); 
	        fd = pfd.getFileDescriptor();  
	        tmpBitmap = BitmapFactory.decodeFileDescriptor(fd, null, null);  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } finally {
	        if (null != pfd) {
	            try {
	                // The descriptor is closed in finally so it is released whether or not
	                // decoding succeeded.
	                pfd.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }  

	    return tmpBitmap;     
	}
}
