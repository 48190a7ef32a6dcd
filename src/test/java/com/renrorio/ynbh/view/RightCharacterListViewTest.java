/*
 * Feeds a four-letter index laid out 400 px tall a scripted touch sequence and checks which
 * letters the listener hears; the expected letters fit one 100 px band per letter.
 */
package com.renrorio.ynbh.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city letter index: a touch reports the letter under the finger, once per change. */
@RunWith(RobolectricTestRunner.class)
public class RightCharacterListViewTest {

	@Test
	public void touchReportsTheLetterUnderTheFinger() {
		RightCharacterListView index = new RightCharacterListView(RuntimeEnvironment.getApplication(), null);
		index.setB(new String[] { "A", "B", "C", "D" });
		index.layout(0, 0, 30, 400);
		final List<String> letters = new ArrayList<String>();
		index.setOnTouchingLetterChangedListener(new RightCharacterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Jumping from A's band straight to y 250, the third band, must report C alone; B is never
		// touched, so it is not reported.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 250, 0));
		// Still inside C's band, so no second C is expected.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 290, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 290, 0));
		// A new touch after the lift, on the last pixel row, lands in D's band.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 399, 0));
		assertEquals("[A, C, D]", letters.toString());
	}
}
