/*
 * Checks SharePerfenceUtil's stored timing rules. Fresh preferences show the ad; saving "1" as the
 * ad time hides it, and saving "0" shows it again. The version check, which mirrors HomeActivity's
 * test, is due until saveState(true) records a check, and due again after saveState(false).
 */
package com.renrorio.ynbh.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two timing rules HomeActivity reads: the platform ad's close and the weekly version check. */
@RunWith(RobolectricTestRunner.class)
public class SharePerfenceUtilTest {
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms; the long literal makes the multiplication run in
	 * long.
	 */
	private static final long WEEK = 1000L * 60 * 60 * 24 * 7;

	/** HomeActivity's test before it asks the server for the version */
	private static boolean versionCheckDue(Context c) {
		// Due when more than WEEK has passed since the saved version time.
		return System.currentTimeMillis() - SharePerfenceUtil.getVersionTime(c) > WEEK;
	}

	@Test
	public void closedAdStaysHiddenForItsHours() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(SharePerfenceUtil.getShouldAdShow(c));
		SharePerfenceUtil.saveAdTime(c, "1");
		assertFalse(SharePerfenceUtil.getShouldAdShow(c));
		SharePerfenceUtil.saveAdTime(c, "0");
		assertTrue(SharePerfenceUtil.getShouldAdShow(c));
	}

	@Test
	public void versionIsCheckedAgainOnlyAfterAWeekOrWhenNotNewest() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(versionCheckDue(c));
		SharePerfenceUtil.saveState(c, true);
		assertFalse(versionCheckDue(c));
		SharePerfenceUtil.saveState(c, false);
		assertTrue(versionCheckDue(c));
	}
}
