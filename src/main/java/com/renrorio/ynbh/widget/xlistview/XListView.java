/*
 * Adds the header as row 0 in the constructor, and adds the footer on the first setAdapter so that
 * it follows the data. onTouchEvent turns finger movement, divided by 1.8, into header height at
 * the top or footer bottom margin at the bottom. On release it starts a refresh or a load when
 * past the threshold, then animates back through one shared Scroller, whose target computeScroll
 * picks by mScrollBack. The owner must call stopRefresh or stopLoadMore when loading ends, since
 * mPullRefreshing and mPullLoading block new requests until then.
 */
package com.renrorio.ynbh.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.renrorio.ynbh.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。下拉头是第 0 行（数据从第 1 行开始），底部是最后一行；
 * 在顶部下拉超过下拉头高度后松开即刷新，在底部上拉超过 PULL_LOAD_MORE_DELTA 后松开或点底部即加载更多。
 */
public class XListView extends ListView {
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过这个距离（像素）松开就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与下拉头伸长的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked; raw screen Y is used so that the list's own movement
	 * does not shift the reference.
	 */
	private float mLastY = -1;
	private final Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height or the footer
	 * margin; only one runs at a time because they share mScroller.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private final XListViewHeader mHeaderView;
	private final View mHeaderViewContent;
	private final TextView mHeaderTimeView;
	private boolean mPullRefreshing = false;

	private final XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在数据之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any pending load state, so the next pull or click can load.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** 下拉头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// The header grows by the scaled delta; e.g. a 90 px drag becomes 90 / 1.8 = 50 px of
		// extra height.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			// Taller than its content means ready to refresh; during a refresh the state is left
			// alone.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewContent.getHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	/** 松手后下拉头收回：刷新中停在下拉头高度，否则收起 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// There is nothing to animate when the header is collapsed, or when it is refreshing and
		// no taller than its content.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewContent.getHeight())) {
			return;
		}
		// Example: refreshing with content height 60 and visible height 150 animates from 150 down
		// to 60; otherwise it animates to 0.
		int finalHeight = mPullRefreshing ? mHeaderViewContent.getHeight() : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Example: margin 40 plus delta 15 gives 55, which is over 50, so the footer shows
			// ready.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/** 正在加载时不再重复请求 */
	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, pulling down or an already visible header resizes the header; otherwise,
			// at the last row, pulling up or a footer that is already out grows the footer.
			if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped because moving the finger up gives a negative deltaY, which
				// must enlarge the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// The default case covers UP, CANCEL and any other action, and ends gesture tracking.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only once per pull, and only when one is not already running.
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewContent.getHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Loading needs pull-load enabled and a margin over 50 px; startLoadMore itself
				// ignores the call while a load is running.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// Applies each animation step; postInvalidate schedules the next computeScroll
				// until the scroller finishes.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
