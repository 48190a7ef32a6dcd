/*
 * Robolectric test of the information details screen started with an information_id extra. It must
 * show the title, the formatted create_time and the content that the server returns for a
 * dynamic_info post with that id.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Information details: the server's item for the id. */
@RunWith(RobolectricTestRunner.class)
public class InformationInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void showsTheServersInformationForItsId() throws Exception {
		Intent in = new Intent(TestSupport.context(), InformationInfoActivity.class);
		in.putExtra("information_id", "2");
		InformationInfoActivity a = Robolectric.buildActivity(InformationInfoActivity.class, in).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.information_info_name);
		// The test waits for a non-empty title first. Only then are all fields compared with a
		// fresh dynamic_info answer for id 2.
		assertTrue(TestSupport.waitFor(() -> title.getText().length() > 0));

		JSONObject i = new JSONObject(TestSupport.post("dynamic_info", "id", "2")).getJSONObject("dynamic_info");
		assertEquals(i.getString("title"), title.getText().toString());
		// The attribute line holds create_time as StringUtil.pareData formats it, not the raw
		// value.
		assertEquals(StringUtil.pareData(i.getString("create_time")),
				((TextView) a.findViewById(R.id.information_info_attribute)).getText().toString());
		assertEquals(i.getString("content"), ((TextView) a.findViewById(R.id.information_info_content)).getText().toString());
	}
}
