/*
 * Opens GoodsCommentListActivity with a goods_id or merchant_id extra and compares its list with a
 * direct comment_list post. assertListShows waits for an adapter, then requires the same row count
 * and the same content in the first row. The expected posts pair goods with type "2" and merchants
 * with type "1". The offline test swaps the host's active network info and restores the saved one
 * before retrying.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The comments of a goods or a merchant. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCommentListActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static GoodsCommentListActivity open(String key, String id) {
		Intent in = new Intent(TestSupport.context(), GoodsCommentListActivity.class);
		in.putExtra(key, id);
		return Robolectric.buildActivity(GoodsCommentListActivity.class, in).setup().get();
	}

	/**
	 * The answer needs at least one comment, since row 0 and getJSONObject(0) are both read.
	 */
	private static void assertListShows(GoodsCommentListActivity a, String type, String id) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.goods_comment_listView);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
		JSONArray expected = new JSONObject(TestSupport.post("comment_list", "type", type, "type_id", id))
				.getJSONArray("comment_list");
		assertEquals(expected.length(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(expected.getJSONObject(0).getString("content"),
				((TextView) row.findViewById(R.id.textView_comment_content)).getText().toString());
	}

	@Test
	public void goodsPageOpensThatGoodsComments() throws Exception {
		Intent in = new Intent(TestSupport.context(), GoodsInfoActivity.class);
		in.putExtra("goods_id", "1");
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
		// The started intent carries the info page's goods, checked below as type "2" with id "1".
		info.findViewById(R.id.showcomment).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		GoodsCommentListActivity a = Robolectric.buildActivity(GoodsCommentListActivity.class, next).setup().get();
		assertListShows(a, "2", "1");
	}

	@Test
	public void listsTheMerchantsComments() throws Exception {
		assertListShows(open("merchant_id", "1"), "1", "1");
	}

	@Test
	public void noCommentsSaysSo() {
		// Goods 3 is expected to have no comments, so the empty-data toast appears.
		final GoodsCommentListActivity a = open("goods_id", "3");
		final String none = a.getString(R.string.not_hint_data);
		assertTrue(TestSupport.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void offlineShowsRetryThatLoadsOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connected network can be put back later; setting null marks the host
		// offline.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		GoodsCommentListActivity a = open("goods_id", "2");
		View noNetwork = a.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, noNetwork.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.update_data).performClick();
		// Checked at once, without waiting, so the retry tap must hide the panel synchronously.
		assertEquals(View.GONE, noNetwork.getVisibility());
		assertListShows(a, "2", "2");
	}
}
