/*
 * Holds endpoint address constants: SERVER is the base, and every other constant is SERVER
 * followed by one path segment.
 */
package com.allarel.constant;

public class URLS {
	/**
	 * Changing SERVER moves every endpoint at once, but these are compile-time constants, so
	 * classes that read them keep the old text until they are recompiled.
	 */
	public static final String SERVER = "http://app-server.example:54104/desktop/";
	/**
	 * Each path segment is written out apart from its constant's name, so renaming a constant
	 * leaves the requested path unchanged.
	 */
	public static final String UPLOAD_DEVICE_INFO = SERVER + "upload_device_info";
	public static final String LIST_WALLPAPERS = SERVER + "list_thumbnails";
	
	public static final String SIDEBAR_LIST = SERVER + "sidebar_list";
	public static final String SIDEBAR_DETAIL = SERVER +"sidebar_detail";
	public static final String SIDEBAR_COUNT = SERVER +  "sidebar_count";

	public static final String UNLOCK_LIST_APP = SERVER + "unlock_list_app";
	public static final String UPLOAD_APP_INFO = SERVER + "upload_app_info";
	public static final String APP_DOWNLOAD = SERVER + "app_download";
	
	public static final String UPLOAD_IQIYOO_APP_INFO = SERVER + "upload_iqiyoo_app_info";
	public static final String UNLOCK_LASTEST = SERVER + "unlock_lastest";
	public static final String UNLOCK_RECOMMEND_APP_CONTROLLER = SERVER + "unlock_recommend_app_controller";
	public static final String QUERY_RECOMMENDED_APP = SERVER + "query_recommened_apk";
	public static final String LIST_APKS_BY_CATEGORY = SERVER + "list_apks_by_category";
	public static final String YUNREADER_ENTER = SERVER + "yunreader_enter";
	public static final String YUNREADER_PAY = SERVER + "yunreader_pay";
	public static final String YUNREADER_CTRL = SERVER + "yunreader_ctrl";

	/**
	 * No value here carries a query string or a trailing slash.
	 */
	public static final String UNLOCK_TAG_APP = SERVER + "unlock_tag_app";
	public static final String UNLOCK_TAGS = SERVER + "unlock_tags";
	public static final String UNLOCK_NAVI = SERVER + "unlock_navi";
	public static final String UNLOCK_INCOME = SERVER + "unlock_income";
	public static final String UNLOCK_PAY= SERVER + "unlock_pay";
	
}
