package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.GridView;

import com.allarel.bean.AppInfo;
import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.StubTheme;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The All tab loads its grid from the server when it first becomes visible. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAllTest {

	@Before
	public void setUp() throws Exception {
		MarketTabs.setUpDevice();
	}

	@Test
	public void showsEveryItemOfTheServer() throws Exception {
		// no theme installed: the market hands on an empty list
		FragmentAll all = FragmentAll.newInstance(new ArrayList<String>());
		MarketTabs.host(all);
		final GridView grid = (GridView) all.getView().findViewById(R.id.all_gridview);

		MainLooper.waitFor("the grid", 60000, () -> grid.getVisibility() == View.VISIBLE
				&& grid.getAdapter().getCount() > 0);

		assertEquals(Arrays.asList(101, 102, 103, 104, 105), FragmentBoutiqueTest.ids(grid.getAdapter()));
		assertEquals(View.GONE, all.getView().findViewById(R.id.all_progressbar).getVisibility());
	}

	@Test
	public void onlyTheAppsOwnLocalListFiltersTheGrid() throws Exception {
		FragmentAll all = FragmentAll.newInstance(new ArrayList<String>());
		MarketTabs.host(all);
		final GridView grid = (GridView) all.getView().findViewById(R.id.all_gridview);
		MainLooper.waitFor("the grid", 60000, () -> grid.getAdapter().getCount() == 5);
		Context app = RuntimeEnvironment.getApplication();
		Intent installed = new Intent("com.eltelin.locker.filterlocal").putStringArrayListExtra("list",
				new ArrayList<String>(Arrays.asList(((AppInfo) grid.getAdapter().getItem(0)).getApkPackage() + "#0")));

		StubTheme.install(app);
		app.createPackageContext(StubTheme.PACKAGE, 0).sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, grid.getAdapter().getCount());

		app.sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(102, 103, 104, 105), FragmentBoutiqueTest.ids(grid.getAdapter()));
	}
}
