package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.allarel.bean.TagInfo;
import com.eltelin.lockmarket.MainLooper;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The Classification tab shows the server's tags; a tag opens its items in ClassificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentClassificationTest {

	@Before
	public void setUp() throws Exception {
		MarketTabs.setUpDevice();
	}

	@Test
	public void aTappedTagOpensItsItems() throws Exception {
		FragmentClassification classification = new FragmentClassification();
		MarketTabs.host(classification);
		final GridView tags = (GridView) classification.getView().findViewById(R.id.fragment_classification_gview);
		MainLooper.waitFor("the tags", 60000, () -> tags.getVisibility() == View.VISIBLE && tags.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tags.getAdapter().getCount(); i++) {
			names.add(((TagInfo) tags.getAdapter().getItem(i)).getName());
		}
		assertEquals(Arrays.asList("Nature", "Blue", "Simple"), names);

		tags.performItemClick(null, 1, 1);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ClassificationActivity.class.getName(), opened.getComponent().getClassName());
		Activity tag = Robolectric.buildActivity(ClassificationActivity.class, opened).setup().get();
		final GridView items = (GridView) tag.findViewById(R.id.all_gridview);
		MainLooper.waitFor("the tag's items", 60000, () -> items.getVisibility() == View.VISIBLE
				&& items.getAdapter().getCount() > 0);

		assertEquals("Blue", ((TextView) tag.findViewById(R.id.classification_title_text)).getText().toString());
		assertEquals(Arrays.asList(102, 103), FragmentBoutiqueTest.ids(items.getAdapter()));
	}

	/** Opens a tag's items and waits for its loader thread to end, so that all it posts is shown. */
	private static Activity openTag(Intent intent) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Activity tag = Robolectric.buildActivity(ClassificationActivity.class, intent).setup().get();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(60000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return tag;
	}

	@Test
	public void aTagOpenedAgainShowsItsCachedItems() throws Exception {
		TagInfo blue = new TagInfo();
		blue.setId(2);
		blue.setName("Blue");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("info", blue);
		openTag(intent);
		// the second time the server has nothing newer than the cached list
		GridView items = (GridView) openTag(intent).findViewById(R.id.all_gridview);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(Arrays.asList(102, 103), FragmentBoutiqueTest.ids(items.getAdapter()));
	}
}
