package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The market: four tabs, the settings button, double back, and what a connectivity change starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		MarketTabs.setUpDevice();
		app = RuntimeEnvironment.getApplication();
	}

	private static List<Integer> boutiqueGridOnceLoaded(final MainActivity market) throws InterruptedException {
		final GridView grid = (GridView) market.findViewById(R.id.boutique_gv_unlock);
		MainLooper.waitFor("the Boutique grid", 60000, () -> grid.getVisibility() == View.VISIBLE
				&& grid.getAdapter().getCount() > 0);
		return FragmentBoutiqueTest.ids(grid.getAdapter());
	}

	@Test
	public void opensOnBoutiqueAndATabTapSwitchesThePage() throws Exception {
		MainActivity market = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) market.findViewById(R.id.view_pager);

		assertEquals(1, pager.getCurrentItem());
		assertTrue(market.findViewById(R.id.tv_tab_boutique).isSelected());
		assertFalse(market.findViewById(R.id.tv_tab_local).isSelected());
		// with no theme installed the Boutique tab still loads its grid
		assertEquals(Arrays.asList(101, 102, 104), boutiqueGridOnceLoaded(market));

		market.findViewById(R.id.tv_tab_classification).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(market.findViewById(R.id.tv_tab_classification).isSelected());
		assertFalse(market.findViewById(R.id.tv_tab_boutique).isSelected());
	}

	@Test
	public void anInstalledThemeIsHiddenFromBoutiqueFromTheStart() throws Exception {
		MarketTabs.installThemePackage("com.example.locktheme.ocean");
		MainActivity market = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(Arrays.asList(101, 104), boutiqueGridOnceLoaded(market));
	}

	@Test
	public void theSettingsButtonOpensSettings() {
		MainActivity market = Robolectric.buildActivity(MainActivity.class).setup().get();

		market.findViewById(R.id.unlock_settings).performClick();

		Intent opened = shadowOf(market).getNextStartedActivity();
		assertEquals(UnlockSettingsActivity.class.getName(), opened.getComponent().getClassName());
		// the app's own theme does not allow its wallpaper to be replaced
		assertFalse(opened.getBooleanExtra("lockWallPaperReplaceable", true));
	}

	@Test
	public void twoBackPressesInsideTwoSecondsFinishIt() {
		MainActivity market = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(market.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(market.isFinishing());
		assertEquals(app.getString(R.string.exit_application), ShadowToast.getTextOfLatestToast());
		assertTrue(market.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(market.isFinishing());
	}

	@Test
	public void aConnectivityChangeUploadsTheDeviceInfoAndChecksForAnUpdate() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();

		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

		MainLooper.waitFor("the update dialog", 60000, () -> ShadowDialog.getLatestDialog() != null);
		// the server's uuid is kept, so no upload follows; the update check asked the server
		assertNotNull(app.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getString("uuid", null));
		assertFalse(app.getSharedPreferences("RunLog", Context.MODE_PRIVATE).getBoolean("DeviceInfo", true));
		assertTrue(app.getSharedPreferences("widgetupdate", Context.MODE_PRIVATE).getLong("lastest", 0) > 0);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(new File(StoragePaths.sharedImagePath).exists());
		boolean dataRequested = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			dataRequested |= "com.eltelin.locker.REQUEST_DATA".equals(sent.getAction());
		}
		assertTrue(dataRequested);
	}
}
