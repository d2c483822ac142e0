package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.eltelin.lockmarket.MainLooper;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
