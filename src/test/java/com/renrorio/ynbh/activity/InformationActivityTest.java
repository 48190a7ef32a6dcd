/*
 * Robolectric tests for the information list, run against the started server. The first two pages
 * must equal the server's dynamic_list answers. Picking a category in the pop-up must reload page
 * 0 filtered by that class. An activity built offline must show the same rows as the online one
 * before it, with the no-network view hidden, and a retry while offline must close the loading
 * dialog. The last test renders one adapter row for a bean that has only an id and expects both
 * text fields to be empty.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.adapter.InformationListAdapter;
import com.renrorio.ynbh.beans.InformationBean;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Information list: paging, the category pop-up, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	@Test
	public void pagesAndFiltersByTheCategoryPopup() throws Exception {
		final InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.dynamic_listView);
		final List<String> expected = TestSupport.answerIds(TestSupport.post("dynamic_list", "now_page", "0", "page_num", "10"), "dynamic_list");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(expected)));
		// Page 1 is appended to page 0's ids, so after the footer click the list must hold both
		// pages in order. With page_num 10, 11 ids means a full first page and one row on the
		// second.
		expected.addAll(TestSupport.answerIds(TestSupport.post("dynamic_list", "now_page", "1", "page_num", "10"), "dynamic_list"));
		assertEquals(11, expected.size());
		TestSupport.clickFooter(list);
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(expected)));

		// row 1 of the pop-up is the first real category (row 0 is "all")
		assertTrue(TestSupport.waitFor(() -> a.classBeans.size() > 1));
		String classId = a.classBeans.get(1).getId();
		// search_img_id opens the category pop-up. The click on row 1 of its list_id list is
		// expected to pick classId.
		a.findViewById(R.id.search_img_id).performClick();
		((ListView) TestSupport.latestPopup().getContentView().findViewById(R.id.list_id)).performItemClick(null, 1, 1);
		final List<String> filtered = TestSupport.answerIds(TestSupport.post("dynamic_list", "class", classId,
				"now_page", "0", "page_num", "10"), "dynamic_list");
		// A count from 1 to 9 differs from the full unfiltered first page of 10, so a list that
		// matches it shows the filter took effect.
		assertTrue(filtered.size() > 0 && filtered.size() < 10);
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(filtered)));
	}

	@Test
	public void showsTheCachedListOffline() throws Exception {
		final ListView online = (ListView) Robolectric.buildActivity(InformationActivity.class).setup().get()
				.findViewById(R.id.dynamic_listView);
		// The online activity must fill a full first page of 10. The offline activity built next
		// must then show exactly these rows.
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(online).size() == 10));
		TestSupport.setOnline(false);
		InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
		assertEquals(TestSupport.listedIds(online), TestSupport.listedIds((ListView) a.findViewById(R.id.dynamic_listView)));
		// Cached rows are on screen, so the no-network view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());

		// retry while still offline: the cached list again, and the loading dialog closes
		a.findViewById(R.id.update_data).performClick();
		// Idling the main looper runs the work posted by the retry click before the list and the
		// dialog are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TestSupport.listedIds(online), TestSupport.listedIds((ListView) a.findViewById(R.id.dynamic_listView)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRowWithoutContentOrTitleShowsEmpty() {
		// Only the id is set, so content and title are never given. getView with null convertView
		// and null parent must still show each as empty text.
		InformationBean info = new InformationBean();
		info.setId("1");
		View row = new InformationListAdapter(TestSupport.context(), Collections.singletonList(info)).getView(0, null, null);
		assertEquals("", ((TextView) row.findViewById(R.id.information_content)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.information_name)).getText().toString());
	}
}
