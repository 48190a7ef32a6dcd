/*
 * Checks an XListView over three strings with pull-to-load on: which rows the header shifts, a
 * footer load that fires once until stopLoadMore, and a refresh that needs a long enough drag. The
 * listener only counts calls, and setUp idles the main looper so the list is laid out before any
 * touch.
 */
package com.renrorio.ynbh.widget.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list of the goods, merchant and information screens. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	private int refreshes, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends one gesture: down at the first y, a move for each later y, and up at the last. It then
	 * idles the looper so whatever the list posted on release runs before the test asserts.
	 */
	private void drag(float... ys) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headerIsRowZeroAndDataStartsAtRowOne() {
		// Five rows for three strings: the header at position 0 and one more row after the data.
		assertEquals(5, list.getCount());
		assertEquals(null, list.getItemAtPosition(0));
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("c", list.getItemAtPosition(3));
	}

	@Test
	public void footerLoadsMoreOnceUntilStopped() {
		// The last child is expected to be the footer; the second click must not start a second
		// load while the first is unfinished.
		list.getChildAt(list.getChildCount() - 1).performClick();
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		// After stopLoadMore, an upward drag of 140 px loads again.
		drag(60, 40, 0, -40, -80);
		assertEquals(2, loads);
		list.setPullLoadEnable(false);
		drag(60, 0, -60, -120);
		assertEquals(2, loads);
	}

	@Test
	public void pullingDownPastTheHeaderRefreshes() {
		// A 30 px pull is too short to refresh; the 300 px pull below is long enough.
		drag(10, 20, 40);
		assertEquals(0, refreshes);
		drag(10, 110, 210, 310);
		assertEquals(1, refreshes);
		assertEquals(0, loads);
	}
}
