/*
 * Robolectric tests for the merchant list, run against the started server. The first test covers
 * several steps: the nearest list, and the no-more toast when the footer finds no further page. It
 * also covers the recommend pop-up choosing order 2, the category pop-up adding cid 11, and each
 * area's count matching the merchants_classification citylist or reading "0". The second test
 * covers the offline rows, the retry and key handling. An offline activity must keep the rows the
 * online one had, a retry must close the loading dialog, and onKeyDown must consume back but not
 * volume up.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.beans.ClassBeans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant list: the recommend and category pop-ups, paging, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	@Test
	public void filtersByThePopupsAndSaysWhenNoMore() throws Exception {
		final MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.merchant_listView);
		// The first page is the server's answer for the coordinates alone, with no cid or order.
		final List<String> nearest = TestSupport.answerIds(TestSupport.post("enterprise_subbranch_list",
				"coordinates", "102.712251,25.040609", "now_page", "0", "page_num", "10"), "enterprise_subbranch_list");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(nearest)));
		// The footer click asks for the next page. The test expects goods_not_more_data as the
		// latest toast.
		TestSupport.clickFooter(list);
		assertTrue(TestSupport.waitFor(() -> a.getString(R.string.goods_not_more_data).equals(ShadowToast.getTextOfLatestToast())));

		// recommend pop-up: 最新
		a.findViewById(R.id.layout_other).performClick();
		((ListView) TestSupport.latestPopup().getContentView().findViewById(R.id.list_class)).performItemClick(null, 2, 2);
		// Row 2 of list_class is expected to give the order 2 answer. That post carries no
		// coordinates.
		final List<String> newest = TestSupport.answerIds(TestSupport.post("enterprise_subbranch_list",
				"order", "2", "now_page", "0", "page_num", "10"), "enterprise_subbranch_list");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(newest)));

		// category pop-up: 美食 > 火锅; the areas then count that category's merchants
		assertTrue(TestSupport.waitFor(() -> a.merchantsClass.size() > 0 && a.areaClass.size() > 0));
		a.findViewById(R.id.layout_class).performClick();
		((ListView) TestSupport.latestPopup().getContentView().findViewById(R.id.item_list_id)).performItemClick(null, 1, 1);
		// Row 1 is expected to keep order 2 from the recommend choice and add cid 11.
		final List<String> hotpot = TestSupport.answerIds(TestSupport.post("enterprise_subbranch_list",
				"cid", "11", "order", "2", "now_page", "0", "page_num", "10"), "enterprise_subbranch_list");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(hotpot)));
		JSONArray counts = new JSONObject(TestSupport.post("merchants_classification", "city", "昆明市"))
				.getJSONArray("merchants_classification").getJSONObject(0).getJSONArray("citylist");
		// citylist maps cityid to count. An area absent from the answer must read "0". For
		// example, an area listed with count "3" must read "3", and one not listed must read "0".
		Map<String, String> byArea = new HashMap<String, String>();
		for (int i = 0; i < counts.length(); i++) {
			byArea.put(counts.getJSONObject(i).getString("cityid"), counts.getJSONObject(i).getString("count"));
		}
		for (ClassBeans area : a.areaClass) {
			assertEquals(byArea.containsKey(area.getId()) ? byArea.get(area.getId()) : "0", area.getCount());
		}
	}

	@Test
	public void showsTheCachedListOffline() throws Exception {
		final ListView online = (ListView) Robolectric.buildActivity(MerchantActivity.class).setup().get()
				.findViewById(R.id.merchant_listView);
		// The online activity must show five rows. The offline activity built later must show the
		// same five.
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(online).size() == 5));
		TestSupport.clickFooter(online);// the empty page after the last one keeps the cached list
		assertTrue(TestSupport.waitFor(() -> TestSupport.context().getString(R.string.goods_not_more_data)
				.equals(ShadowToast.getTextOfLatestToast())));
		TestSupport.setOnline(false);
		// This activity is built offline after the online one, so its rows can only come from what
		// the online run left behind.
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		assertEquals(TestSupport.listedIds(online), TestSupport.listedIds((ListView) a.findViewById(R.id.merchant_listView)));
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());

		// retry while still offline: the cached list again, and the loading dialog closes
		a.findViewById(R.id.update_data).performClick();
		// Idling the main looper runs the work posted by the retry click before the list and the
		// dialog are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TestSupport.listedIds(online), TestSupport.listedIds((ListView) a.findViewById(R.id.merchant_listView)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// back stays with the screen; volume and other keys go on to the system
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
