/*
 * Robolectric tests for the start screen. Given a GPS fix and a geocoder answer, it must save the
 * city, its coordinates and the chosen target city, then start MainActivity. Offline, it must
 * start MainActivity only after a delay longer than 2 s, and then finish.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.application.StsApplication;
import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.utils.SharePerfenceUtil;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void locatedCityIsSavedAndMainActivityOpens() {
		final LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// the host's geocoder (the one the map engine asks) knows the city at the fix
		Geocoder geocoder = ReflectionHelpers.getField(((StsApplication) a.getApplication()).mBMapMan, "geocoder");
		Address answer = new Address(Locale.CHINA);
		answer.setLocality("大理市");
		// setFromLocation makes the shadow geocoder return this single address for a location
		// lookup.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(answer));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.6);
		fix.setLongitude(100.27);
		// simulateLocation delivers the fix to the listeners registered on the shadow
		// LocationManager during setup.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		final Intent[] next = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		City located = SharePerfenceUtil.getLocationInfo(a);
		assertEquals("大理市", located.getName());
		// The coordinates come back as strings, so 25.6 and 100.27 must read exactly "25.6" and
		// "100.27".
		assertEquals("25.6", located.getLat());
		assertEquals("100.27", located.getLon());
		assertEquals("大理市", SharePerfenceUtil.getChooseTargetCity(a));
	}

	@Test
	public void offlineOpensMainActivityAfterItsTimer() throws Exception {
		TestSupport.setOnline(false);
		final LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Thread.sleep(2000);
		// After 2 s offline nothing has started yet. The wait below then expects MainActivity, so
		// the screen's timer runs longer than 2 s.
		assertNull(shadowOf(a).getNextStartedActivity());
		final Intent[] next = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// Besides starting MainActivity, the screen must be finishing itself.
		assertTrue(a.isFinishing());
	}
}
