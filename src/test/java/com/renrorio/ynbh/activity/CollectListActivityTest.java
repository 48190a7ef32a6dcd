/*
 * Follows the goods collection screen from MyActivity and compares it with the server's
 * collect_list for user 1, parsed with the app's own Utils.analyCollectList. Removing the first
 * row must shrink the list, show the success toast and drop the entry on the server. After that,
 * tapping the new first row must open that goods.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.beans.CollectListBean;
import com.renrorio.ynbh.utils.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginZhangsan();
	}

	private static List<CollectListBean> serverCollects() throws Exception {
		return Utils.analyCollectList(TestSupport.post("collect_list", "uid", "1", "type", "2"));
	}

	@Test
	public void removeACollectionAndOpenARow() throws Exception {
		final List<CollectListBean> before = serverCollects();
		// At least two entries are needed, so a row is left to tap after the removal.
		assertTrue(before.size() > 1);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.layout_goods_collect).performClick();
		CollectListActivity a = Robolectric.buildActivity(CollectListActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals(a.getString(R.string.my_collect_goods), ((TextView) a.findViewById(R.id.page_title)).getText().toString());
		final ListView lv = (ListView) a.findViewById(R.id.listView_collect);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == before.size()));

		// A fresh row view from the adapter; item_right is its remove control.
		View remove = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_right);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == before.size() - 1));
		assertEquals(a.getString(R.string.cancelcollect_successd), ShadowToast.getTextOfLatestToast());
		// The removal is checked on the server, not only on screen.
		assertFalse(serverCollects().stream().anyMatch(c -> c.getId().equals(before.get(0).getId())));

		// After the removal, row 0 holds what was before.get(1), so that id is the goods_id
		// expected.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(before.get(1).getId(), it.getStringExtra("goods_id"));
	}
}
