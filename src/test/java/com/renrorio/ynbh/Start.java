/*
 * Drives the app end to end under Robolectric and prints what its first tab displays. Control
 * passes through three activities built here, each from an intent read off the application's or
 * the TabHost's shadow. Between steps the main looper is idled by hand, so posted callbacks and
 * network answers get handled. Output goes to stdout, and the only assertion is that
 * LoadingActivity opens some activity.
 */
package com.renrorio.ynbh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.ynbh.activity.LoadingActivity;
import com.renrorio.ynbh.activity.MainActivity;
import com.renrorio.ynbh.application.StsApplication;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/**
 * The start (mvn -q -Pstart test), not a test: runs the app under Robolectric as its host. It starts
 * the backend stand-in, gives the host a location fix, launches LoadingActivity, follows the
 * activities it starts (MainActivity, then its current tab, which Robolectric's TabHost does not
 * launch itself) and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		// setup() runs create, start, postCreate and resume, and makes the activity visible.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("started " + loading.getClass().getSimpleName());
		// the host's geocoder (the one the map engine asks) knows the city at the fix
		Geocoder geocoder = ReflectionHelpers.getField(((StsApplication) app).mBMapMan, "geocoder");
		Address answer = new Address(Locale.CHINA);
		answer.setLocality("昆明市");
		// The shadow answers geocoder lookups with this one address, whatever coordinates are
		// asked.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(answer));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.04);
		fix.setLongitude(102.71);
		fix.setTime(System.currentTimeMillis());
		// The shadow hands the fix to listeners registered with the location manager and keeps it
		// as the last known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		System.out.println("location fix " + fix.getLatitude() + "," + fix.getLongitude());
		// Waits up to 10 s. A null result means nothing was started, or only LoadingActivity
		// itself.
		Intent next = waitForStart(app, 10000);
		if (next == null) {
			throw new AssertionError("LoadingActivity opened nothing");
		}
		System.out.println("opened " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The current spec's content intent is read from the shadow and then built as a separate
		// activity.
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		Intent tab = shadowOf(spec).getContentAsIntent();
		System.out.println("tab " + main.getTabHost().getCurrentTab() + ": " + tab.getComponent().getShortClassName());
		// asSubclass throws ClassCastException if the tab's class is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		// Unlike waitForStart, this loop has no exit condition, so it always idles for the full 5
		// s before printing.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("---- " + screen.getClass().getSimpleName() + " shows ----");
		print(screen.getWindow().getDecorView(), "");
	}

	/**
	 * Polls every 50 ms, idling the looper first so queued startActivity calls take effect.
	 * getNextStartedActivity removes each intent it returns, so starts of LoadingActivity and
	 * intents without a component are dropped, not kept for later. With 10000 ms this allows at
	 * most about 200 polls before null is returned.
	 */
	private static Intent waitForStart(Application app, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && !i.getComponent().getClassName().equals(LoadingActivity.class.getName())) {
				return i;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Prints the texts of the visible views, and the rows of each list, indented by depth. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		// This check comes before the ViewGroup one because an AdapterView is also a ViewGroup.
		// Returning here keeps attached row views from printing twice. Rows are built from the
		// adapter with no recycled view, so every row prints, not only those laid out.
		if (v instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
			android.widget.Adapter adapter = list.getAdapter();
			if (adapter != null) {
				System.out.println(indent + "[" + adapter.getCount() + " rows]");
				for (int i = 0; i < adapter.getCount(); i++) {
					View row = adapter.getView(i, null, list);
					if (row != null) {
						print(row, indent + "  ");
					}
				}
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
