/*
 * Draws the letters set by setB in equal-height slots and highlights the one under the finger. It
 * maps the touch Y to a slot index and calls the listener only when that index changes. Lifting or
 * cancelling the touch clears the highlight.
 */
package com.renrorio.ynbh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引：自上而下平均排列 setB 给出的字母，手指按到或滑到哪个字母就报告哪个。
 */
public class RightCharacterListView extends View {
	/**
	 * Starts empty, so drawing and touch handling do nothing until setB is called.
	 */
	private String[] b = new String[0];
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前按住的字母位置，-1 表示没有 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setB(String[] b) {
		this.b = b;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.length == 0) {
			return;
		}
		// Each letter gets height / count pixels, and its baseline sits 75% of the way down its
		// slot.
		float singleHeight = (float) getHeight() / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(b[i])) / 2;
			canvas.drawText(b[i], x, singleHeight * i + singleHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (b.length == 0) {
			return false;
		}
		// Example: height 520 with 26 letters and y = 130 gives 130 / 520 × 26 = 6.5, so slot 6,
		// the seventh letter; the clamp maps touches above or below the view to the first or last
		// letter.
		int c = (int) (event.getY() / getHeight() * b.length);
		c = Math.max(0, Math.min(b.length - 1, c));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (c != choose) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Returns true so the view keeps receiving the rest of the gesture.
		return true;
	}
}
