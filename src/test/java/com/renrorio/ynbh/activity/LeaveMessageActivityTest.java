/*
 * Robolectric test of leaving a message as the user logged in by setUp. An empty commit must show
 * the leave_msg_first toast and keep the screen open. Typed text must update the counter, and a
 * commit must then close the screen with the commit_success toast.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveMessageActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginZhangsan();
	}

	@Test
	public void emptyMessageRefusedThenStored() {
		final LeaveMessageActivity a = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		a.findViewById(R.id.commit_message).performClick();
		assertEquals(a.getString(R.string.leave_msg_first), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.editText_write_comment)).setText("送货很快");
		// The counter reads typed over maximum: the four characters typed give 4, against a limit
		// of 80.
		assertEquals("4/80", ((TextView) a.findViewById(R.id.tv_et_count_id)).getText().toString());
		a.findViewById(R.id.commit_message).performClick();
		// Finishing is awaited because the commit goes to the server. After that, the latest toast
		// must be the success text.
		assertTrue(TestSupport.waitFor(() -> a.isFinishing()));
		assertEquals(a.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
	}
}
