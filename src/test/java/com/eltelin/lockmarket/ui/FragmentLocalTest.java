package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.model.ResourceInfo;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Local tab lists the installed theme packages, behind the signature check. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLocalTest {
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		MarketTabs.setUpDevice();
		StubTheme.install(RuntimeEnvironment.getApplication());
	}

	private void showTab() throws InterruptedException {
		FragmentLocal local = new FragmentLocal();
		MarketTabs.host(local);
		grid = (GridView) local.getView().findViewById(R.id.local_unlock_grid);
		MainLooper.waitFor("the local grid", 60000, () -> grid.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theGridShowsTheInstalledThemeWhenTheSignatureCheckPasses() throws Exception {
		MarketTabs.makeOwnPackageDebuggable();
		showTab();

		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(((ResourceInfo) grid.getAdapter().getItem(i)).getPackageName());
		}
		assertTrue(shown.toString(), shown.contains(StubTheme.PACKAGE));
		// the other tabs are told which themes are installed, as "<package>#1"
		ArrayList<String> handedOn = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.eltelin.locker.filterlocal".equals(sent.getAction())) {
				handedOn = sent.getStringArrayListExtra("list");
			}
		}
		assertTrue(String.valueOf(handedOn), handedOn.contains(StubTheme.PACKAGE + "#1"));
	}

	@Test
	public void aThemeInstalledLaterJoinsTheGrid() throws Exception {
		MarketTabs.makeOwnPackageDebuggable();
		showTab();
		final int before = grid.getAdapter().getCount();

		MarketTabs.installThemePackage("com.example.locktheme.forest");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.locktheme.forest")));

		MainLooper.waitFor("the new theme", 60000, () -> grid.getAdapter().getCount() == before + 1);
	}

	@Test
	public void theGridStaysEmptyWhenTheSignatureCheckRefuses() throws Exception {
		showTab();

		assertEquals(0, grid.getAdapter().getCount());
	}
}
