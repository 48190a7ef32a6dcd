/*
 * Robolectric test of the merchant details screen started with merchant_id "2". Its company,
 * address, tel and intro must equal the server's subbranch_info answer for id 2. The showcomment
 * button must start GoodsCommentListActivity with the same merchant_id.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Merchant details: the server's merchant for the id, and its comments button. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void showsTheServersMerchantAndOpensItsComments() throws Exception {
		Intent in = new Intent(TestSupport.context(), MerchantInfoActivity.class);
		in.putExtra("merchant_id", "2");
		MerchantInfoActivity a = Robolectric.buildActivity(MerchantInfoActivity.class, in).setup().get();
		final TextView company = (TextView) a.findViewById(R.id.merchant_name);
		// A non-empty company name is the marker that the answer has arrived. The other fields are
		// read after it.
		assertTrue(TestSupport.waitFor(() -> company.getText().length() > 0));

		JSONObject m = new JSONObject(TestSupport.post("subbranch_info", "id", "2")).getJSONObject("subbranch_info");
		assertEquals(m.getString("company"), company.getText().toString());
		assertEquals(m.getString("address"), ((TextView) a.findViewById(R.id.merchant_address)).getText().toString());
		assertEquals(m.getString("tel"), ((TextView) a.findViewById(R.id.merchant_tel)).getText().toString());
		assertEquals(m.getString("intro"), ((TextView) a.findViewById(R.id.merchant_info_intro)).getText().toString());

		a.findViewById(R.id.showcomment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsCommentListActivity.class.getName(), next.getComponent().getClassName());
		// The id is passed on unchanged as a string extra, so the comment list receives the same
		// merchant.
		assertEquals("2", next.getStringExtra("merchant_id"));
	}
}
