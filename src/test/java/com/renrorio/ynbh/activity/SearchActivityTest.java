/*
 * Checks both ways into SearchActivity. The merchant list's search refuses an empty query, then
 * sends a query with type "1", lists as many results as the server returns for the same query, and
 * opens the first merchant. Home sends type "0"; a query with no match gives a toast and leaves
 * the list with no adapter.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search from the merchant list and from home: the matches, or a toast when there are none. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		// Each test gets the server and the Kunming location before any screen opens.
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	@Test
	public void listsTheMatchingMerchantsAndOpensOne() throws Exception {
		MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		merchants.findViewById(R.id.title_btn).performClick();
		merchants.findViewById(R.id.s_button_id).performClick();
		// An empty query only gets a toast; the search screen is not started.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) merchants.findViewById(R.id.search_edt)).setText("火锅");
		merchants.findViewById(R.id.s_button_id).performClick();
		Intent in = shadowOf(merchants).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), in.getComponent().getClassName());
		// The merchant list sends type "1"; home sends "0" below.
		assertEquals("1", in.getStringExtra("type"));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listView_search);
		// The expected ids come from the same query posted directly, so the test follows the
		// server's data and not a fixed count.
		final List<String> expected = TestSupport.answerIds(TestSupport.post("search", "name", "火锅", "type", "1"), "search");
		assertTrue(expected.size() > 0);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected.size()));
		// A null view is fine for the click; position 0 must open the first expected merchant.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(expected.get(0), next.getStringExtra("merchant_id"));
	}

	@Test
	public void saysWhenNothingMatches() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.merchant_search_id2)).setText("没有这种东西");
		home.findViewById(R.id.sercher_city_img).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals("0", in.getStringExtra("type"));
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		assertTrue(TestSupport.waitFor(() -> search.getString(R.string.not_aboat_hint_data).equals(ShadowToast.getTextOfLatestToast())));
		// With no matches, no adapter is ever set on the list.
		assertEquals(null, ((ListView) search.findViewById(R.id.listView_search)).getAdapter());
	}
}
