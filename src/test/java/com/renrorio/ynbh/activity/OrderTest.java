/*
 * Drives the order screens under Robolectric against the server that setUp starts: goods go into
 * the cart, the cart settles into the submit screen and is paid, and orders are then listed,
 * opened, confirmed, deleted and commented on. Each check compares what the screens show with what
 * TestSupport.post reads back from the server. Lists, toasts and broadcasts arrive asynchronously,
 * so every read waits through TestSupport.waitFor, listOf or settleDown first. Most tests log in
 * before opening a screen, because the screens load the logged-in user's cart and orders. The last
 * test calls the two adapters directly to check that a recycled row is redrawn for its new order.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.adapter.OrderAdapter;
import com.renrorio.ynbh.adapter.SubmitOrderAdapter;
import com.renrorio.ynbh.beans.Order;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, submitting and paying an order, my orders, order details, comments. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() {
		// Runs before every test; each screen load and each direct post below needs the server to
		// answer.
		TestSupport.startServer();
	}

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first loads have begun; a null intent is passed on unchanged for screens that need no
		// extras.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static String text(View v) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	private static void waitToast(final String text) {
		// Polls until the latest toast equals the text; text.equals(null) is false, so having no
		// toast yet just keeps waiting, and the assertion message names the toast that never came.
		assertTrue(text, TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static ListView listOf(Activity a, int id) {
		final ListView lv = (ListView) a.findViewById(id);
		// Waits until an adapter is set and every row is a laid-out child, so getChildAt(0) is
		// safe afterwards; an empty adapter passes as soon as it is set.
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount()));
		return lv;
	}

	private static void settleDown() throws InterruptedException {
		// Ten rounds of idling the main looper with 20 ms pauses, about 200 ms in all, so work
		// posted from other threads during a pause runs on the next idle.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static JSONArray orders(String uid) throws Exception {
		// The list comes back under the same key as the request name; tests read it by index.
		return new JSONObject(TestSupport.post("getOrderList", "uid", uid)).getJSONArray("getOrderList");
	}

	/** Adds one to the first goods of the first shop through its quantity dialog. */
	private static void addOne(Activity a, int listId) throws Exception {
		// The nested goods list lives inside the first shop row of the outer list.
		ListView goods = (ListView) listOf(a, listId).getChildAt(0).findViewById(R.id.shopcar_listView);
		// The nested list can fill after the outer row is drawn, so the test waits for its first
		// goods.
		assertTrue(TestSupport.waitFor(() -> goods.getChildCount() > 0));
		// Clicking the count opens the quantity dialog, which is then the latest dialog.
		goods.getChildAt(0).findViewById(R.id.goods_count).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.add_iv_id).performClick();
		d.findViewById(R.id.submit).performClick();
		settleDown();// the broadcasts and redraws
	}

	private static String shopTotal(Activity a, int listId) {
		// Reads the first shop's subtotal, after listOf has waited for its rows.
		return text(listOf(a, listId).getChildAt(0).findViewById(R.id.totalPrice));
	}

	/** The cart (one shop, delivered goods) settled into the submit screen. */
	private SubmitOrderActivity settle(MyShopCarActivity cart) {
		cart.findViewById(R.id.submit_order).performClick();
		// getNextStartedActivity consumes the intent, so later calls in the same test will not
		// return it again.
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("fromCart"));
		assertEquals("1", next.getStringExtra("claim"));// the goods is delivered: an address is needed
		// The submit screen is built from that intent, so its fromCart and claim extras reach it.
		return open(SubmitOrderActivity.class, next);
	}

	@Test
	public void cartSettlesIntoAnUnpaidOrderAndTotalsFollowTheQuantityOnce() throws Exception {
		// The server checks below use uid 1 for this login.
		TestSupport.loginZhangsan();
		Intent in = new Intent(TestSupport.context(), GoodsInfoActivity.class);
		in.putExtra("goods_id", "3");// 199.00, freight 10
		in.putExtra("type", "1");
		GoodsInfoActivity goods = open(GoodsInfoActivity.class, in);
		assertTrue(TestSupport.waitFor(() -> text(goods.findViewById(R.id.goods_info_name)).length() > 0));
		goods.findViewById(R.id.add_shopcar).performClick();
		// The cart must hold the goods before the cart screen is opened, so the test waits for the
		// success toast.
		waitToast(goods.getString(R.string.add_shopcar_successd));

		MyShopCarActivity cart = open(MyShopCarActivity.class, null);
		assertEquals(1, listOf(cart, R.id.myShopcar_lv_id).getCount());
		// One goods at 199.00 gives a cart total of 199.0.
		assertEquals("199.0", text(cart.shopcar_totalprice));
		addOne(cart, R.id.myShopcar_lv_id);
		// After one more, 2 × 199.0 = 398.0, and the shop subtotal and the cart total agree.
		assertEquals("398.0", shopTotal(cart, R.id.myShopcar_lv_id));
		assertEquals("398.0", text(cart.shopcar_totalprice));

		final SubmitOrderActivity s = settle(cart);
		assertTrue(TestSupport.waitFor(() -> text(s.address_info).contains("东风西路1号")));
		assertEquals("398.0", shopTotal(s, R.id.submitorder_lv_id));
		// The submit total adds the freight: 398.0 + 10.0 = 408.0.
		assertEquals("408.0(运费：10.0)", text(s.submitorder_totalprice));
		addOne(s, R.id.submitorder_lv_id);
		// A third goods gives 3 × 199.0 = 597.0 and 597.0 + 10.0 = 607.0, so each click counts
		// once on this screen too.
		assertEquals("597.0", shopTotal(s, R.id.submitorder_lv_id));
		assertEquals("607.0(运费：10.0)", text(s.submitorder_totalprice));

		s.findViewById(R.id.pay).performClick();
		waitToast("支付未完成");// the order was created, the payment answers unpaid
		JSONObject order = orders("1").getJSONObject(0);
		// Pay "2" is the unpaid state that the toast above reported; the stored total keeps two
		// decimals.
		assertEquals("2", order.getString("pay"));
		assertEquals("607.00", order.getString("totalPrice"));
		// Creating the order emptied the user's cart on the server.
		assertEquals(0, new JSONObject(TestSupport.post("getCartList", "uid", "1")).getJSONArray("getCartList").length());

		// Without the reset, the toast from the first payment already matches and the wait at the
		// end would pass at once.
		ShadowToast.reset();
		MyOrderActivity my = open(MyOrderActivity.class, null);
		ListView lv = listOf(my, R.id.myorder_lv_id);
		assertEquals(1, lv.getCount());// the unpaid tab
		assertEquals("订单号:" + order.getString("orderNum"), text(lv.getChildAt(0).findViewById(R.id.order_number)));
		lv.getChildAt(0).findViewById(R.id.pay).performClick();
		waitToast("支付未完成");
	}

	@Test
	public void cartAndSubmitListsStopListeningWhenReplacedOrClosed() throws Exception {
		TestSupport.loginZhangsan();
		// The cart is filled through the server directly instead of through the goods screen.
		TestSupport.post("changeCart", "uid", "1", "gid", "3", "number", "1");
		ActivityController<MyShopCarActivity> cart = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		final ListView lv = listOf(cart.get(), R.id.myShopcar_lv_id);
		final Object first = lv.getAdapter();
		cart.pause().resume();// the cart is fetched again
		// A pause and resume swap in a new adapter; the old one must drop its receiver, or the
		// count below would be more than four.
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != first));
		cart.get().findViewById(R.id.submit_order).performClick();
		ActivityController<SubmitOrderActivity> submit = Robolectric.buildActivity(SubmitOrderActivity.class,
				shadowOf(cart.get()).getNextStartedActivity()).setup();
		Intent update = new Intent("ynbh.submitorder_update");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(4, app.getReceiversForIntent(update).size());// each screen's own and its list's
		submit.pause().stop().destroy();
		cart.pause().stop().destroy();
		// Destroying both screens leaves no receiver for the action, so every list adapter
		// unregisters along with its screen.
		assertEquals(0, app.getReceiversForIntent(update).size());
	}

	@Test
	public void submitRefusesABadPhoneAndAMissingAddress() throws Exception {
		// User 2 has no saved address, which the visible add_address view shows below.
		TestSupport.login("2", "lisi", "13999999999");// no address
		TestSupport.post("changeCart", "uid", "2", "gid", "3", "number", "1");
		MyShopCarActivity cart = open(MyShopCarActivity.class, null);
		assertEquals(1, listOf(cart, R.id.myShopcar_lv_id).getCount());
		final SubmitOrderActivity s = settle(cart);
		assertTrue(TestSupport.waitFor(() -> s.add_address.getVisibility() == View.VISIBLE));
		EditText tel = (EditText) s.findViewById(R.id.tel);
		// Seven digits fails the phone check, so no order is sent.
		tel.setText("1399999");
		s.findViewById(R.id.pay).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// An eleven-digit number passes the phone check, so the address check runs next.
		tel.setText("17999999999");
		s.findViewById(R.id.pay).performClick();
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		// Neither refused click created an order for user 2.
		assertEquals(0, orders("2").length());
	}

	private static ListView myOrdersTab(int tab) {
		TestSupport.loginZhangsan();
		MyOrderActivity my = open(MyOrderActivity.class, null);
		// The unpaid tab opens first and is empty for this user.
		assertTrue(TestSupport.waitFor(() -> my.show_noData.getVisibility() == View.VISIBLE));// nothing unpaid
		my.findViewById(tab).performClick();
		// Read straight after the click, with no wait.
		assertEquals(View.GONE, my.show_noData.getVisibility());// this tab has rows
		return listOf(my, R.id.myorder_lv_id);
	}

	@Test
	public void confirmReceiptAndDeleteChangeTheOrderOnTheServer() throws Exception {
		ListView lv = myOrdersTab(R.id.order_yespay_no);// YN2024050100001, paid, not received
		assertEquals(1, lv.getCount());
		// The nested row is built by calling getView on the nested adapter directly, not read from
		// laid-out children.
		TextView confirm = (TextView) ((ListView) lv.getChildAt(0).findViewById(R.id.order_listView)).getAdapter()
				.getView(0, null, lv).findViewById(R.id.go_comment);
		assertEquals("确认收货", text(confirm));
		confirm.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("确认成功");
		// The confirmed order sits at index 1 of this user's server list; used "1" marks it
		// received.
		assertEquals("1", orders("1").getJSONObject(1).getString("used"));

		View delete = lv.getChildAt(0).findViewById(R.id.order_deleted);
		delete.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		delete.performClick();// asked twice; the second yes comes when the list is empty
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(lv.getContext().getString(R.string.del_succeed));
		assertEquals(0, lv.getAdapter().getCount());
		// One of this user's orders is left on the server after the delete.
		assertEquals(1, orders("1").length());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second confirmation asks about a row that is already gone and ends in this toast,
		// not a second deletion.
		waitToast("亲！这网络好像不给力啊");
	}

	@Test
	public void aRowOpensTheOrdersDetails() throws Exception {
		ListView lv = myOrdersTab(R.id.order_yespay_yes);// YN2024050200002
		// A click on position 0 starts OrderInfoActivity with the order's intent.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		final OrderInfoActivity info = open(OrderInfoActivity.class, next);
		// The details load asynchronously; a filled order number means every field has been set.
		assertTrue(TestSupport.waitFor(() -> text(info.order_number).length() > 0));
		assertEquals("YN2024050200002", text(info.order_number));
		assertEquals("13888888888", text(info.order_tel));
		assertEquals("靠窗的位置", text(info.order_remark));
		assertEquals("老昆明火锅店", text(info.order_merchant));
		assertEquals("148.00", text(info.totalPrice));
		// The order's two goods are both listed.
		assertEquals(2, listOf(info, R.id.order_listView).getCount());
	}

	@Test
	public void aWrittenCommentMarksItsItemAndShowsInTheGoodsComments() throws Exception {
		TestSupport.loginZhangsan();
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class).setup();
		ListView lv = listOf(c.get(), R.id.myorder_lv_id);
		assertEquals(1, lv.getCount());// YN2024050200002, listed once: two of its goods not commented yet
		ListView goods = (ListView) lv.getChildAt(0).findViewById(R.id.order_listView);
		// The second goods still offers a comment link, which keeps the order listed after the
		// first is commented.
		assertEquals("去评论", text(goods.getAdapter().getView(1, null, goods).findViewById(R.id.go_comment)));
		View toComment = goods.getAdapter().getView(0, null, goods).findViewById(R.id.go_comment);
		assertEquals("去评论", text(toComment));
		toComment.performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// The goods id travels to the comment screen as the gid extra.
		assertEquals("1", next.getStringExtra("gid"));
		final SendCommentActivity send = open(SendCommentActivity.class, next);
		send.findViewById(R.id.send).performClick();
		// An empty comment is refused at once, without a request.
		assertEquals(send.getString(R.string.comment_not_null), ShadowToast.getTextOfLatestToast());
		send.editText_write_comment.setText("汤底很好，下次再来。");
		send.findViewById(R.id.send).performClick();
		waitToast(send.getString(R.string.comment_success));
		// A successful send closes the comment screen.
		assertTrue(send.isFinishing());

		final Object before = lv.getAdapter();
		c.pause().resume();
		// The reload gives a new adapter that still lists the order once, since one goods is still
		// waiting.
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != before && lv.getAdapter().getCount() == 1));
		ListView reloaded = (ListView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.order_listView);
		// The row is rebuilt from the new adapter, so it shows the server's commented state.
		assertEquals("已评论", text(reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.go_comment)));
		Intent in = new Intent(TestSupport.context(), GoodsCommentListActivity.class);
		in.putExtra("goods_id", "1");
		ListView comments = listOf(open(GoodsCommentListActivity.class, in), R.id.goods_comment_listView);
		// The new comment is the first row in goods 1's comment list.
		assertEquals("汤底很好，下次再来。", text(comments.getChildAt(0).findViewById(R.id.textView_comment_content)));
	}

	@Test
	public void reloadsShowEachOrderOnceAndNoOrdersAsNoRows() throws Exception {
		TestSupport.loginZhangsan();
		CommentActivity c = open(CommentActivity.class, null);
		final ListView waiting = listOf(c, R.id.myorder_lv_id);
		final Object before = waiting.getAdapter();
		c.findViewById(R.id.update_data).performClick();
		assertTrue(TestSupport.waitFor(() -> waiting.getAdapter() != before));
		// A manual refresh replaces the rows, not appends to them, so the order still appears
		// once.
		assertEquals(1, waiting.getAdapter().getCount());// YN2024050200002, still once

		final ListView mine = myOrdersTab(R.id.order_yespay_yes);
		TestSupport.login("2", "lisi", "13999999999");// no orders
		// Both screens refresh after the login changes to user 2, who has no orders.
		c.findViewById(R.id.update_data).performClick();
		((Activity) mine.getContext()).findViewById(R.id.update_data).performClick();
		// CommentActivity is checked by its laid-out children and my orders by its adapter count;
		// both must be empty.
		assertTrue(TestSupport.waitFor(() -> waiting.getChildCount() == 0 && mine.getAdapter().getCount() == 0));
	}

	/** An order (or a cart shop) of the given pay state with n goods. */
	private static Order order(String pay, int n) {
		// For example, order("1", 2) gives name 店2, total "20.00", number "YN12" and two goods at
		// 10.00 × 1.
		Order o = new Order();
		o.setName("店" + n);
		o.setTotalPrice(n + "0.00");
		o.setOrderNum("YN" + pay + n);
		o.setPay(pay);
		o.setUsed("2");
		o.setOrderList(new ArrayList<Order>());
		for (int i = 0; i < n; i++) {
			Order g = new Order();
			g.setGoodsName("商品" + i);
			g.setPrice("10.00");
			g.setCount("1");
			o.getOrderList().add(g);
		}
		return o;
	}

	private static int goodsHeight(View row, int id) {
		// Reads the height the adapter set on the nested list's layout params.
		return row.findViewById(id).getLayoutParams().height;
	}

	@Test
	public void recycledRowsShowTheirOwnOrder() {
		TestSupport.loginZhangsan();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(a);
		// Order 0 is paid with two goods and order 1 unpaid with one; the second argument is null
		// here.
		OrderAdapter orders = new OrderAdapter(a, null, Arrays.asList(order("1", 2), order("2", 1)));
		View paid = orders.getView(0, null, parent);
		View unpaid = orders.getView(1, null, parent);
		// each nested goods list is as high as its own goods
		assertTrue(goodsHeight(paid, R.id.order_listView) > goodsHeight(unpaid, R.id.order_listView));
		assertTrue(goodsHeight(unpaid, R.id.order_listView) > 0);
		// Rebinding a row into its own view must leave the other row's view alone.
		orders.getView(0, paid, parent);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.pay_time_text).getVisibility());
		orders.getView(1, paid, parent);// the paid order's row now shows the unpaid one
		// The pay button returns when the recycled row shows an unpaid order.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.pay).getVisibility());

		// Both shops are unpaid; the two-goods shop must get the taller nested list.
		SubmitOrderAdapter shops = new SubmitOrderAdapter(a, Arrays.asList(order("2", 2), order("2", 1)), null);
		View two = shops.getView(0, null, parent);
		View one = shops.getView(1, null, parent);
		assertTrue(goodsHeight(two, R.id.shopcar_listView) > goodsHeight(one, R.id.shopcar_listView));
		assertTrue(goodsHeight(one, R.id.shopcar_listView) > 0);
	}
}
