/*
 * Robolectric tests for the home screen, run against the server that setUp starts. The goods list,
 * banner pager and category grid must match the server's own answers. Clicking the first category
 * must start MainActivity on the goods tab, with the list filtered by that category. The banner
 * pager must keep turning when its pages arrive late, and must be replaced on refresh. Checks on
 * views that are filled after setup() returns go through TestSupport.waitFor inside assertTrue.
 * Tab order and the filter are read back through Robolectric shadows and the static Constant.id
 * field.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.constant.Constant;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: the server's goods, banners and categories; a category opens the goods tab filtered. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so every activity built inside a test finds the server started
		// and the location set.
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	@Test
	public void showsTheServersDataAndACategoryOpensTheGoodsTabFiltered() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView goods = (ListView) home.findViewById(R.id.search_goods_listView);
		// The expected ids are the server's own goods_list answer for the home flag and these
		// coordinates. The assertion therefore follows whatever data the server holds, not fixed
		// ids.
		final List<String> expected = TestSupport.answerIds(TestSupport.post("goods_list", "home", "1",
				"coordinates", "102.712251,25.040609"), "goods_list");
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(goods).equals(expected)));
		// 4 ads: the first two page in the banner with a dot each, the last two are the small ads
		final ViewPager banners = (ViewPager) home.findViewById(R.id.home_goods_viewpager);
		// The adapter is only checked once it is non-null, so the page count below is read from
		// the answer's adapter and not from an empty pager.
		assertTrue(TestSupport.waitFor(() -> banners.getAdapter() != null));
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.home_goods_viewGroup)).getChildCount());
		final GridView grid = (GridView) home.findViewById(R.id.gridview_class);
		// Index 0 of goods_classification is the category that clicking grid position 0 must
		// choose. Its id and name are compared after the click.
		final JSONObject food = new JSONObject(TestSupport.post("goods_classification"))
				.getJSONArray("goods_classification").getJSONObject(0);
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));

		// The click uses a null view and position 0. The intent it starts is taken from
		// Robolectric's queue on the next line.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = main.getTabHost();
		// Tab 2 is the goods tab. The loop checks that tags "0" to "3" hold home, information,
		// goods and merchant in that order.
		assertEquals(2, tabs.getCurrentTab());
		Class<?>[] order = { HomeActivity.class, InformationActivity.class, BuyGoodsActivity.class, MerchantActivity.class };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag("" + i)).getContentAsIntent()
					.getComponent().getClassName());
		}
		// The current tab's content intent is built into a BuyGoodsActivity, so the filter
		// MainActivity put into that intent is what the goods list receives.
		Intent goodsTab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		BuyGoodsActivity list = Robolectric.buildActivity(BuyGoodsActivity.class, goodsTab).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.goods_listView);
		// The filtered answer is the goods_list_erji post with the category id as cid, order 0,
		// and page 0 of size 10.
		final List<String> filtered = TestSupport.answerIds(TestSupport.post("goods_list_erji", "type", "1",
				"cid", food.getString("id"), "coordinates", "102.712251,25.040609", "order", "0", "now_page", "0",
				"page_num", "10"), "goods_list_erji");
		// A non-empty answer keeps the equality check below from passing on two empty lists.
		assertTrue(filtered.size() > 0);
		assertTrue(TestSupport.waitFor(() -> TestSupport.listedIds(rows).equals(filtered)));
		// The category choice reaches the goods list in two ways: as the label text and through
		// the static Constant.id, which stays set after the test.
		assertEquals(food.getString("name"), ((TextView) list.findViewById(R.id.text_class)).getText().toString());
		assertEquals(food.getString("id"), Constant.id);
	}

	@Test
	public void bannersThatArriveAfterTheFirstTickStillTurn() throws Exception {
		// Going offline before the build means the first banner request gets nothing.
		TestSupport.setOnline(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Thread.sleep(1500);// the first tick (1 s) finds no banners yet
		TestSupport.setOnline(true);
		// Back online, the update_data click reloads, so the banners arrive after the timer has
		// already ticked once with none.
		home.findViewById(R.id.update_data).performClick();
		final ViewPager banners = (ViewPager) home.findViewById(R.id.home_goods_viewpager);
		assertTrue(TestSupport.waitFor(() -> banners.getAdapter() != null));
		// Reaching item 1 means the pager turned by itself. This shows the timer still turns pages
		// that were added after it started.
		assertTrue(TestSupport.waitFor(() -> banners.getCurrentItem() == 1));// the tick at 5 s
	}

	@Test
	public void refreshingReplacesTheBanners() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewPager banners = (ViewPager) home.findViewById(R.id.home_goods_viewpager);
		assertTrue(TestSupport.waitFor(() -> banners.getAdapter() != null));
		// The first adapter is kept so the test can prove that a refresh installs a different
		// adapter instance.
		final PagerAdapter first = banners.getAdapter();
		home.findViewById(R.id.update_data).performClick();
		assertTrue(TestSupport.waitFor(() -> banners.getAdapter() != first));
		// The new adapter still holds 2 pages, so the refresh replaces the banners rather than
		// adding to them.
		assertEquals(2, banners.getAdapter().getCount());
	}
}
