/*
 * Draws the pull-down header of an XListView. Its inner container starts at height 0, and the
 * caller grows or shrinks it with setVisiableHeight while setState switches the arrow, the
 * progress bar and the hint text. The height lives in the container's layout params, so
 * getVisiableHeight reports the last value set, not a measured size.
 */
package com.renrorio.ynbh.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorio.ynbh.R;

/**
 * XListView 的下拉头：可见高度随手指变化，提示“下拉刷新 / 松开刷新 / 正在加载”。
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final LinearLayout mContainer;
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// A height of 0 keeps the header collapsed until setVisiableHeight is first called.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Children are laid out against the header's bottom edge.
		setGravity(Gravity.BOTTOM);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// INVISIBLE rather than GONE keeps the space of the arrow and the progress bar, so
		// swapping them does not shift the hint.
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative values clamp to zero: setVisiableHeight(-15) stores 0.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}
}
