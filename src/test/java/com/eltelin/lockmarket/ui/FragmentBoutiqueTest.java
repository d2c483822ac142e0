package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.allarel.bean.AppInfo;
import com.eltelin.lockmarket.MainLooper;
import com.eltelin.lockmarket.online.MyViewPager;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Boutique tab: the banner and the grid from the server, without the installed themes. */
@RunWith(RobolectricTestRunner.class)
public class FragmentBoutiqueTest {

	@Before
	public void setUp() throws Exception {
		MarketTabs.setUpDevice();
	}

	static List<Integer> ids(Adapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((AppInfo) adapter.getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void showsTheBannerAndTheGridWithoutTheInstalledTheme() throws Exception {
		// the installed-theme list as the market hands it on: Ocean (102) is installed
		FragmentBoutique boutique = FragmentBoutique.newInstance(
				new ArrayList<String>(Arrays.asList("com.example.locktheme.ocean#1")));
		MarketTabs.host(boutique);
		View root = boutique.getView();
		final MyViewPager banner = (MyViewPager) root.findViewById(R.id.boutique_vp_cycle);
		final GridView grid = (GridView) root.findViewById(R.id.boutique_gv_unlock);

		MainLooper.waitFor("the banner and the grid", 60000, () -> banner.getVisibility() == View.VISIBLE
				&& grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0);

		// three banner items, wrapped by a copy of the last and of the first
		assertEquals(5, banner.getAdapter().getCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.boutique_dot_cycle).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.boutique_root).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.boutique_progressbar).getVisibility());
		assertEquals(Arrays.asList(101, 104), ids(grid.getAdapter()));
	}
}
