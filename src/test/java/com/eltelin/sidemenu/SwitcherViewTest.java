package com.eltelin.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SwitcherViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SwitcherView switcher;
    private GridView grid;

    @Before
    public void setUp() {
        // the controllers keep the first context they are given: each test starts them afresh
        WifiController.instance = null;
        MobileDataController.instance = null;
        BluetoothController.instance = null;
        AirplaneModeToggle.instance = null;
        BrightnessController.instance = null;
        AutoRotateController.instance = null;
        SoundController.instance = null;
        SyncController.instance = null;
        switcher = new SwitcherView(context);
        switcher.loadItems();
        grid = (GridView) switcher.findViewById(R.id.switcher_grid);
    }

    /** The icon the switcher shows in the cell of the given switcher.xml item. */
    private int icon(int itemId) {
        for (int i = 0; i < SwitcherView.items.size(); i++) {
            if (SwitcherView.items.get(i).id == itemId) {
                ImageView view = (ImageView) grid.getAdapter().getView(i, null, grid);
                return shadowOf(view.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no cell " + itemId);
    }

    @Test
    public void wifi() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        final int[] clicked = {0};
        switcher.setListener(new OnSideMenuItemListener() {
            @Override
            public void onItemClick(int position, SideMenuItemBean item) {
                clicked[0] = position;
            }
        });
        grid.performItemClick(null, 0, 0);
        assertEquals(R.id.switcher_wifi, clicked[0]);
        WifiController.getInstance(context).toggleWifi();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.switcher_wifi_on, icon(R.id.switcher_wifi));
    }

    @Test
    public void mobileData() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.setDataEnabled(true);
        MobileDataController.getInstance(context).toggleMobileData();
        assertFalse(tm.isDataEnabled());
        assertEquals(R.drawable.switcher_data_off, icon(R.id.switcher_data));
    }

    @Test
    public void bluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothController.getInstance(context).toggleBluetooth();
        assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        assertEquals(R.drawable.switcher_bluetooth_off, icon(R.id.switcher_bluetooth));
    }

    @Test
    public void bluetoothMissingShowsOff() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothController.getInstance(context).toggleBluetooth();
        assertEquals(R.drawable.switcher_bluetooth_off, icon(R.id.switcher_bluetooth));
    }

    @Test
    public void airplaneMode() {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0);
        AirplaneModeToggle.getInstance(context).toggle();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));
        assertEquals(R.drawable.switcher_flight_on, icon(R.id.switcher_flight_mode));
    }

    @Test
    public void brightnessCyclesAutoLowMediumHigh() {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        BrightnessController controller = BrightnessController.getInstance(context);
        int[] icons = {R.drawable.switcher_brightness_low, R.drawable.switcher_brightness_medium,
                R.drawable.switcher_brightness_high, R.drawable.switcher_brightness_auto};
        int[] levels = {59, 119, 254, 254};
        for (int i = 0; i < icons.length; i++) {
            controller.toggleBrightness();
            assertEquals(levels[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            assertEquals(icons[i], icon(R.id.switcher_brightness));
        }
    }

    @Test
    public void autoRotate() {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        AutoRotateController.getInstance(context).toggleAutoRotate();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.switcher_rotate_on, icon(R.id.switcher_screen_rotation));
    }

    @Test
    public void ringerCyclesSilentVibrateNormal() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SoundController controller = SoundController.getInstance(context);
        controller.toggleRingerMode();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.switcher_ringer_vibrate, icon(R.id.switcher_ringer));
        controller.toggleRingerMode();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.switcher_ringer_normal, icon(R.id.switcher_ringer));
        controller.toggleRingerMode();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.switcher_ringer_silent, icon(R.id.switcher_ringer));
    }

    @Test
    public void volumeCyclesMuteLowMediumHigh() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        SoundController controller = SoundController.getInstance(context);
        int[] icons = {R.drawable.switcher_volume_low, R.drawable.switcher_volume_medium,
                R.drawable.switcher_volume_high, R.drawable.switcher_volume_mute};
        int[] volumes = {max / 3, max * 2 / 3, max, 0};
        for (int i = 0; i < icons.length; i++) {
            controller.cycleVolume();
            assertEquals(volumes[i], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(icons[i], icon(R.id.switcher_audio_volume));
        }
    }

    @Test
    public void sync() {
        // as on a device, where background data always reads as on (Robolectric defaults it off)
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);
        ContentResolver.setMasterSyncAutomatically(false);
        SyncController.getInstance(context).toggleSync();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(R.drawable.switcher_sync_on, icon(R.id.switcher_sync));
    }
}
