/*
 * Shows the bottom row of an XListView in one of three states and lets the caller stretch or
 * collapse it. setState swaps between a hint text and a progress bar, setBottomMargin and
 * getBottomMargin move the content's bottom margin, and hide and show switch the content's height
 * between 0 and WRAP_CONTENT. Every geometry change goes through the inflated content view's
 * LinearLayout.LayoutParams, so the outer layout's own params are left alone.
 */
package com.renrorio.ynbh.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorio.ynbh.R;

/**
 * XListView 的底部：“查看更多 / 松开载入更多 / 加载中”，上拉时底边距随手指变化。
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mContentView;
	private final ProgressBar mProgressBar;
	private final TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		addView(LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Any state other than STATE_LOADING shows the hint. READY picks the ready text, and every
		// other value, unknown ones included, picks the normal text.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Negative heights clamp to zero: setBottomMargin(-30) stores 0, which getBottomMargin
		// then returns.
		lp.bottomMargin = Math.max(0, height);
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 不能加载更多时收起底部 */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Only the content collapses; the footer view itself stays in place with a zero-height
		// child.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
