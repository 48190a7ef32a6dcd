/*
 * Robolectric tests for the member centre. Logged out, each of the six entries must show the
 * login_first toast and start nothing, and the bottom button must read my_order_login and open
 * login. Logged in, the title must show the name and each entry must open its screen. The button
 * must then read cancel_login, open login and leave no stored name.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	/**
	 * ENTRIES and SCREENS are parallel arrays: the view at index i must open the screen at index
	 * i. Both must change together.
	 */
	private static final int[] ENTRIES = { R.id.layout_my_order, R.id.wait_discuss, R.id.layout_my_shopcar,
			R.id.layout_goods_collect, R.id.layout_my_address, R.id.layout_more_leave_message };
	private static final Class<?>[] SCREENS = { MyOrderActivity.class, CommentActivity.class, MyShopCarActivity.class,
			CollectListActivity.class, MyAddressActivity.class, LeaveMessageActivity.class };

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void eachEntryAsksForLoginFirst() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		for (int id : ENTRIES) {
			my.findViewById(id).performClick();
			// No intent is queued by the click, so getNextStartedActivity returns null.
			assertNull(shadowOf(my).getNextStartedActivity());
			assertEquals(my.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		}
		TextView button = (TextView) my.findViewById(R.id.user_cancel);
		assertEquals(my.getString(R.string.my_order_login), button.getText().toString());
		button.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachEntryOpensAfterLoginAndLogoutClearsTheUser() {
		TestSupport.loginZhangsan();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("zhangsan", ((TextView) my.findViewById(R.id.page_title)).getText().toString());
		for (int i = 0; i < ENTRIES.length; i++) {
			my.findViewById(ENTRIES[i]).performClick();
			Intent it = shadowOf(my).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), it.getComponent().getClassName());
			// Only the collect entry is checked for an extra, and its type must be "2".
			if (SCREENS[i] == CollectListActivity.class) {
				assertEquals("2", it.getStringExtra("type"));
			}
		}
		TextView button = (TextView) my.findViewById(R.id.user_cancel);
		assertEquals(my.getString(R.string.cancel_login), button.getText().toString());
		button.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		// After logout, the stored user reads back with a null name.
		assertNull(SharePerfenceUtil.getUserInfo(my).getName());
	}
}
