/*
 * Robolectric tests of logging in. The home member button opens LoginActivity while logged out and
 * MyActivity after a successful login. That login stores the user's id, name and tel and ends with
 * RESULT_OK. Empty or blank fields and a wrong password are refused with toasts and leave no user
 * id stored.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * Fills both fields and clicks the login button. The caller checks whatever the click leads
	 * to.
	 */
	private static void logIn(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.user_name_edit)).setText(name);
		((EditText) a.findViewById(R.id.user_pass_edit)).setText(pwd);
		a.findViewById(R.id.login_button_id).performClick();
	}

	@Test
	public void homeMemberButtonLogsInThenOpensMemberCentre() {
		// offline: home only reads its cache, the member button works all the same
		TestSupport.setOnline(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.back_img_id).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());

		// The test goes back online before the login screen is built, so its login post can reach
		// the server.
		TestSupport.setOnline(true);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		logIn(login, "zhangsan", "123456");
		assertTrue(TestSupport.waitFor(() -> login.isFinishing()));
		// Login ends with RESULT_OK, and the user is read back through SharePerfenceUtil.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		LoginInfo user = SharePerfenceUtil.getUserInfo(TestSupport.context());
		assertEquals("1", user.getId());
		assertEquals("zhangsan", user.getName());
		assertEquals("13888888888", user.getTel());

		// The same home button now starts MyActivity, because a user is stored.
		home.findViewById(R.id.back_img_id).performClick();
		assertEquals(MyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "", "");
		assertEquals(login.getString(R.string.username_not_null), ShadowToast.getTextOfLatestToast());
		// A password of a single space gets the same userpwd_not_null toast as an empty one.
		logIn(login, "zhangsan", " ");
		assertEquals(login.getString(R.string.userpwd_not_null), ShadowToast.getTextOfLatestToast());

		logIn(login, "zhangsan", "654321");
		// The wrong password is refused only after the server answers, so the toast is awaited.
		// Afterwards the screen stays open and the stored user id is null.
		assertTrue(TestSupport.waitFor(() -> login.getString(R.string.login_fial).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertNull(SharePerfenceUtil.getUserInfo(login).getId());
	}
}
