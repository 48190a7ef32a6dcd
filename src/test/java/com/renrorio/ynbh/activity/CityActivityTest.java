/*
 * Exercises CityActivity from both ends. Reached from HomeActivity's city button, its pick travels
 * back as an activity result, updates the home screen and the stored preferences, and raises
 * refresh flags that each tab clears for itself. A second test destroys the picker before its list
 * answer is handled and checks that the letter overlay is not left attached.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The city picker: the server's cities, a pick goes back to home. */
@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.locateKunming();
	}

	@Test
	public void aPickedCityGoesBackToHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.layout_sercher_city).isEnabled());
		home.findViewById(R.id.layout_sercher_city).performClick();
		// The same intent builds the picker and later routes its result, so receiveResult finds
		// the original request code.
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
		final ListView cities = (ListView) city.findViewById(R.id.listView_city);
		// The reset server store is expected to yield six cities.
		assertTrue(TestSupport.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 6));
		// The position is found by value, so a change in the list's order does not break the
		// click.
		int dali = 0;
		while (!"大理市".equals(cities.getAdapter().getItem(dali))) {
			dali++;
		}
		cities.performItemClick(null, dali, dali);
		assertTrue(city.isFinishing());

		// Activities built separately are not linked, so the result is handed to home by hand.
		shadowOf(home).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("大理市", ((TextView) home.findViewById(R.id.sercher_city)).getText().toString());
		assertEquals("大理市", SharePerfenceUtil.getChooseTargetCity(home));
		assertTrue(SharePerfenceUtil.getUpdateGoodsData(home));
		assertTrue(SharePerfenceUtil.getUpdateMerchantData(home));

		// the merchant tab reloads for the new city and leaves the goods tab's flag to the goods tab
		final MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		// The merchant flag dropping shows the reload ran; the goods flag is then checked to be
		// still set.
		assertTrue(TestSupport.waitFor(() -> !SharePerfenceUtil.getUpdateMerchantData(merchants)));
		assertTrue(SharePerfenceUtil.getUpdateGoodsData(merchants));
	}

	@Test
	public void leavingBeforeTheCitiesArriveLeavesNoLetterOverlay() throws Exception {
		Intent pick = new Intent().putExtra(TestSupport.context().getString(R.string.city_name), "昆明市");
		// Only create() runs, and finish and destroy follow before the looper is idled, so the
		// list answer arrives after destroy.
		ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class, pick).create();
		CityActivity city = controller.get();
		city.finish();
		controller.destroy();// back before the list's answer is handled
		final ListView cities = (ListView) city.findViewById(R.id.listView_city);
		assertTrue(TestSupport.waitFor(() -> cities.getAdapter() != null));
		// txtOverlay is private, so it is read by reflection; a null parent means it is attached
		// nowhere.
		assertNull(((View) ReflectionHelpers.getField(city, "txtOverlay")).getParent());
	}
}
