/*
 * Checks BuyGoodsActivity against direct goods_list_erji posts to the server. Each expected id
 * list is fetched first through page, and the activity's list is then waited on until it shows the
 * same ids in the same order. setUp resets the server store and saves the located city, whose
 * coordinates page also sends, so both sides ask for the same data.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.adapter.GoodsListAdapter;
import com.renrorio.ynbh.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Goods list: paging, the category pop-up, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class BuyGoodsActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	/**
	 * Defaults go first and extras after. TestSupport.post puts the pairs into a map in order, so
	 * a repeated key wins: page("order", "3") sends order 3, not 0.
	 */
	private static List<String> page(String... keyValues) throws Exception {
		List<String> p = new ArrayList<String>();
		for (String s : new String[] { "type", "1", "coordinates", "102.712251,25.040609", "order", "0", "page_num", "10" }) {
			p.add(s);
		}
		for (String s : keyValues) {
			p.add(s);
		}
		return TestSupport.answerIds(TestSupport.post("goods_list_erji", p.toArray(new String[0])), "goods_list_erji");
	}

	@Test
	public void pagesAndFiltersByTheCategoryPopup() throws Exception {
		final BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.goods_listView);
		final List<String> expected = page("now_page", "0");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(expected)));

		// expected is changed in place and the lambdas capture the same list, so the next wait
		// requires page 0 followed by page 1.
		expected.addAll(page("now_page", "1"));
		TestSupport.clickFooter(list);
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(expected)));
		// A third tap is expected to find no more goods: the toast appears and the two pages stay
		// as they were.
		TestSupport.clickFooter(list);
		assertTrue(TestSupport.waitFor(() -> a.getString(R.string.goods_not_more_data).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(expected, TestSupport.listedIds(list));

		// 购物 > 全部 (sub-row 0 is "all")
		assertTrue(TestSupport.waitFor(() -> a.goodsClass.size() > 0));
		a.findViewById(R.id.layout_class).performClick();
		View pop = TestSupport.latestPopup().getContentView();
		((ListView) pop.findViewById(R.id.list_id)).performItemClick(null, 2, 2);
		((ListView) pop.findViewById(R.id.item_list_id)).performItemClick(null, 0, 0);
		// The pick must reload from page 0 with cid 3.
		final List<String> shopping = page("cid", "3", "now_page", "0");
		// Guards the check itself, since a filter that matched no goods or every goods would prove
		// nothing.
		assertTrue(shopping.size() > 0 && shopping.size() < expected.size());
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(shopping)));
		assertEquals("全部", ((TextView) a.findViewById(R.id.text_class)).getText().toString());

		// the pop-up opened again and closed without a pick, then 价格最高: still 购物 > 全部
		a.findViewById(R.id.layout_class).performClick();
		TestSupport.latestPopup().dismiss();
		a.findViewById(R.id.layout_other).performClick();
		((ListView) TestSupport.latestPopup().getContentView().findViewById(R.id.list_class)).performItemClick(null, 3, 3);
		// Dismissing without a pick must keep cid 3, and row 3 of the sort list then adds order 3
		// to it.
		final List<String> dearest = page("cid", "3", "order", "3", "now_page", "0");
		// Without this, the wait could pass on the unchanged list.
		assertTrue(!dearest.equals(shopping));
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(list).equals(dearest)));
	}

	@Test
	public void showsTheCachedListOffline() throws Exception {
		final ListView online = (ListView) Robolectric.buildActivity(BuyGoodsActivity.class).setup().get()
				.findViewById(R.id.goods_listView);
		// Ten rows, a full first page, must be shown before the host goes offline.
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(online).size() == 10));
		TestSupport.setOnline(false);
		// Built offline, the second activity must show the first one's ids and keep the no-network
		// panel hidden.
		BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		assertEquals(TestSupport.listedIds(online), TestSupport.listedIds((ListView) a.findViewById(R.id.goods_listView)));
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());
	}

	@Test
	public void aRowWithoutIntroSaysNone() {
		GoodsListBean goods = new GoodsListBean();
		goods.setId("1");
		goods.setName("茶叶");
		goods.setPrice("10");
		// The adapter is used on its own with a null parent, and the bean has no intro set.
		View row = new GoodsListAdapter(TestSupport.context(), Collections.singletonList(goods)).getView(0, null, null);
		assertEquals("暂无", ((TextView) row.findViewById(R.id.goods_content)).getText().toString());
	}
}
