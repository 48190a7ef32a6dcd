/*
 * Builds UpdateUtil from the version that get_version returns, which shows the update question
 * whose message holds the version string. Yes shows a progress dialog while the file downloads,
 * then starts the package installer with a file whose bytes match the served APK and closes the
 * progress. No closes the question and starts nothing, with no other dialog shown.
 */
package com.renrorio.ynbh.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.beans.Version;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
	Activity a;
	Version version;
	AlertDialog ask;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		version = Utils.analyversion(TestSupport.post("get_version"));
		// Creating the object alone shows the question dialog; the instance is not kept.
		new UpdateUtil(a, version);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains(version.getVersion()));
	}

	@Test
	public void yesDownloadsTheFileAndStartsTheInstaller() throws Exception {
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the progress dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the progress shows until the download is over
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		final Intent[] next = new Intent[1];
		// A one-element array carries the started intent out of the lambda.
		assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		// The installed file must hold the same bytes as the file the server sends.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/ynbh-1.1.apk")),
				Files.readAllBytes(Paths.get(next[0].getData().getPath())));
		assertFalse(progress.isShowing());
	}

	@Test
	public void noDoesNothing() throws Exception {
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		// No new dialog appeared after the refusal.
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
