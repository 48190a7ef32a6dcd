/*
 * Every touch event first asks the parent not to intercept, so horizontal swipes reach the pager
 * instead of an enclosing scroll view.
 */
package com.renrorio.ynbh.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在 ScrollView 里的 ViewPager：手指按在上面时不让外层截走横向滑动。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
