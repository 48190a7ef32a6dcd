/*
 * Opens GoodsInfoActivity for a goods id and checks it against direct server posts: goods_info for
 * its fields, getCartList after adding to the cart, and the share answer for the text handed to
 * the system chooser. open waits until the name is filled in, which marks the goods answer as
 * handled. Adding to the cart needs a saved user; without one, the page opens LoginActivity with a
 * toast.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Goods details: the server's goods, add to cart (login first), its comments, share. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private GoodsInfoActivity open(String goodsId) {
		Intent in = new Intent(TestSupport.context(), GoodsInfoActivity.class);
		in.putExtra("goods_id", goodsId);
		in.putExtra("type", "1");
		final GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.goods_info_name);
		assertTrue(TestSupport.waitFor(() -> name.getText().length() > 0));
		return a;
	}

	private static String text(GoodsInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersGoodsForItsId() throws Exception {
		GoodsInfoActivity a = open("2");
		JSONObject g = new JSONObject(TestSupport.post("goods_info", "id", "2")).getJSONObject("goods_info");
		assertEquals(g.getString("name"), text(a, R.id.goods_info_name));
		assertEquals(g.getString("price"), text(a, R.id.goods_info_price));
		assertEquals(g.getString("old_price"), text(a, R.id.goods_info_oldPrice));
		// The discount is shown with 折 appended, so a value of 8 appears as 8折.
		assertEquals(g.getString("discount") + "折", text(a, R.id.goods_info_discount));
		assertEquals(g.getString("intro"), text(a, R.id.goods_info_intro));
		assertEquals(g.getString("company"), text(a, R.id.merchant_name));
	}

	@Test
	public void addToCartPutsTheGoodsInTheUsersCart() throws Exception {
		TestSupport.login("2", "lisi", "13999999999");
		GoodsInfoActivity a = open("3");
		a.findViewById(R.id.add_shopcar).performClick();
		final String ok = a.getString(R.string.add_shopcar_successd);
		assertTrue(TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
		String cart = TestSupport.post("getCartList", "uid", "2");
		// The first line of the first cart group is taken as the added goods, and one tap must add
		// a count of 1.
		JSONObject line = new JSONObject(cart).getJSONArray("getCartList").getJSONObject(0)
				.getJSONArray("orderList").getJSONObject(0);
		assertEquals("3", line.getString("gid"));
		assertEquals("1", line.getString("count"));
	}

	@Test
	public void addToCartWithoutLoginOpensLogin() throws Exception {
		GoodsInfoActivity a = open("3");
		// No user is saved in this test, so the tap must lead to LoginActivity.
		a.findViewById(R.id.add_shopcar).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsTheGoodsNameTextAndLinkToTheHost() throws Exception {
		// Fills in the share content before the page opens; the sent text is later checked to
		// start with it.
		Utils.analyShareContent(TestSupport.post("share"));// as the splash screen does
		GoodsInfoActivity a = open("1");
		a.findViewById(R.id.goods_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_share_cancel_id).performClick();
		assertFalse(pop.isShowing());
		// Cancel must close the first pop-up, so the second tap's pop-up is fetched again.
		a.findViewById(R.id.goods_share).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wx = pop.getContentView().findViewById(R.id.llay_wx_id);
		// Tapping llay_wx_id must start a chooser wrapping ACTION_SEND, with the goods name as
		// subject and text that begins with the share content and ends with the goods link for id
		// 1. It must also close the pop-up.
		wx.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text(a, R.id.goods_info_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String sent = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.startsWith(new JSONObject(TestSupport.post("share")).getJSONObject("share").getString("content")));
		assertTrue(sent, sent.endsWith("goods_info?id=1"));
		assertFalse(pop.isShowing());
	}
}
