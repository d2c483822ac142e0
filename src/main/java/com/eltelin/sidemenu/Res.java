package com.eltelin.sidemenu;

import com.eltelin.unlock.babaqunaer.independent.R;

/**
 * The app's resource ids under the names the side menu code uses. The switcher ids are the ids of
 * res/menu/switcher.xml, the same ones SideMenuLayout handles.
 */
public final class Res {

	/** Drawables that show each quick toggle's state. */
	public static final class SideMenuLabels {
		public static final int wifi_on = R.drawable.switcher_wifi_on;
		public static final int wifi_off = R.drawable.switcher_wifi_off;
		public static final int bluetooth_on = R.drawable.switcher_bluetooth_on;
		public static final int bluetooth_off = R.drawable.switcher_bluetooth_off;
		public static final int mobile_data_on = R.drawable.switcher_data_on;
		public static final int mobile_data_off = R.drawable.switcher_data_off;
		public static final int sync_on = R.drawable.switcher_sync_on;
		public static final int sync_off = R.drawable.switcher_sync_off;
		public static final int airplaneModeOn = R.drawable.switcher_flight_on;
		public static final int airplaneModeOff = R.drawable.switcher_flight_off;
		public static final int auto_rotate_on = R.drawable.switcher_rotate_on;
		public static final int auto_rotate_off = R.drawable.switcher_rotate_off;
		public static final int ringer_silent = R.drawable.switcher_ringer_silent;
		public static final int ringer_vibrate = R.drawable.switcher_ringer_vibrate;
		public static final int ringer_normal = R.drawable.switcher_ringer_normal;
		public static final int volume_mute = R.drawable.switcher_volume_mute;
		public static final int volume_low = R.drawable.switcher_volume_low;
		public static final int volume_medium = R.drawable.switcher_volume_medium;
		public static final int volume_high = R.drawable.switcher_volume_high;
		public static final int brightness_auto = R.drawable.switcher_brightness_auto;
		public static final int brightness_low = R.drawable.switcher_brightness_low;
		public static final int brightness_medium = R.drawable.switcher_brightness_medium;
		public static final int brightness_high = R.drawable.switcher_brightness_high;
		public static final int brightness_default = R.drawable.switcher_brightness_default;
	}

	public static final class IdRes {
		public static final int sideMenuList = R.id.side_menu_list;
		public static final int sideMenuLayout = R.id.side_menu_layout;
		public static final int sideMenuToggle = R.id.side_menu_toggle;
		public static final int sideMenuHint = R.id.side_menu_hint;
		public static final int sideMenuItemRow = R.id.side_menu_item_row;
		public static final int sideMenuItemIcon = R.id.side_menu_item_icon;
		public static final int switcherGrid = R.id.switcher_grid;
		public static final int switcherToggle = R.id.switcher_toggle;
		public static final int switcherItemIcon = R.id.switcher_item_icon;
		public static final int title = R.id.app_detail_title;
		public static final int description = R.id.app_detail_description;
		public static final int actionButton = R.id.app_detail_action;
		public static final int detailPanel = R.id.app_detail_panel;
		public static final int mask = R.id.app_detail_mask;
		public static final int brightness = R.id.switcher_brightness;
		public static final int ringerMode = R.id.switcher_ringer;
		public static final int volume = R.id.switcher_audio_volume;
		public static final int autoRotate = R.id.switcher_screen_rotation;
		public static final int wifi = R.id.switcher_wifi;
		public static final int mobileData = R.id.switcher_data;
		public static final int airplaneMode = R.id.switcher_flight_mode;
		public static final int bluetooth = R.id.switcher_bluetooth;
		public static final int sync = R.id.switcher_sync;
		public static final int gps = R.id.switcher_gps;
	}

	public static final class LayoutRes {
		public static final int sideMenu = R.layout.side_menu;
		public static final int sideMenuItem = R.layout.side_menu_item;
		public static final int switcher = R.layout.switcher;
		public static final int switcherItem = R.layout.switcher_item;
		public static final int appDetailInfo = R.layout.app_detail_info;
	}

	public static final class StringRes {
		public static final int download = R.string.app_detail_download;
		public static final int progress = R.string.app_detail_progress;
		public static final int paused = R.string.app_detail_paused;
		public static final int error = R.string.app_detail_error;
		public static final int failed = R.string.app_detail_failed;
		public static final int install = R.string.app_detail_install;
	}

	public static final class DrawableRes {
		public static final int downloadButton = R.drawable.app_detail_download;
		public static final int pauseButton = R.drawable.app_detail_pause;
	}

	public static final class AnimRes {
		public static final int menuIn = R.anim.side_menu_in;
		public static final int menuOut = R.anim.side_menu_out;
		public static final int detailIn = R.anim.app_detail_in;
		public static final int detailOut = R.anim.app_detail_out;
	}

	public static final class SideMenuDimens {
		public static final int menu_width = R.dimen.side_menu_width;
		public static final int menu_item_height = R.dimen.side_menu_item_height;
	}
}
