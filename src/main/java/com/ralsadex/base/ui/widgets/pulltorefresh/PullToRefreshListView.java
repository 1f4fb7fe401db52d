/*
 * Wraps a ListView in the pull-to-refresh base and keeps a second pair of LoadingLayout views
 * inside the list itself, the header as a list header row and the footer as a footer row. Every
 * label, drawable and text-style setter first updates the base class and then mirrors the value
 * onto these in-list layouts. When show-while-refreshing is on and the adapter has items,
 * setRefreshingInternal hides the base layout and shows the in-list one, and resetHeader swaps
 * them back. The inner InternalListView attaches the footer row on its first setAdapter call,
 * reports scroll changes to a listener and routes setEmptyView to the outer view.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsadex.base.utils.PlatformUtil;

/**
 * 下拉上拉刷新List
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/** listview滚动改变的监听器 */
	public static interface OnListViewScrollChangeListener {
		public void onScrollChanged(ListView listView, int l, int t, int oldl, int oldt);
	}

	/** 头部刷新布局 */
	private LoadingLayout mHeaderLoadingView;

	/** 底部listview的frame布局 */
	private FrameLayout mLvFooterLoadingFrame;

	/** 底部刷新布局 */
	private LoadingLayout mFooterLoadingView;

	/** listview滚动改变的监听器 */
	private OnListViewScrollChangeListener mListViewScrollChangeListener;

	/**
	 * 构造方法(使用默认布局)
	 * 
	 * @param context
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		// Each constructor passes false to the base class, so scrolling is not disabled while a
		// refresh is running.
		setDisableScrollingWhileRefreshing(false);
	}

	/**
	 * 构造方法(使用指定的布局文件)
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	/**
	 * 指定模式的构造方法
	 * 
	 * @param context
	 * @param mode
	 */
	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast relies on the refreshable view being the InternalListView that
		// createRefreshableView builds.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		super.setLastUpdatedLabel(label);

		// The in-list layouts are only assigned in createRefreshableView, so every setter checks
		// them for null before mirroring the base class value.
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setSubHeaderText(label);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setSubHeaderText(label);
		}
	}

	@Override
	public void setPullLabel(String pullLabel, Mode mode) {
		super.setPullLabel(pullLabel, mode);
		// The mode goes only to the base class; both in-list layouts get the label whatever the
		// mode is.
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setPullLabel(pullLabel);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		super.setRefreshingLabel(refreshingLabel, mode);
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(String releaseLabel, Mode mode) {
		super.setReleaseLabel(releaseLabel, mode);
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setPullBackground(Drawable drawable, Mode mode) {
		super.setPullBackground(drawable, mode);
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setBackgroundDrawable(drawable);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		super.setLoadingDrawable(drawable, mode);
		if (null != this.mHeaderLoadingView) {
			this.mHeaderLoadingView.setLoadingDrawable(drawable);
		}
		if (null != this.mFooterLoadingView) {
			this.mFooterLoadingView.setLoadingDrawable(drawable);
		}
	}

	@Override
	public void setTextSize(float size, TextType type, Mode mode) {
		super.setTextSize(size, type, mode);
		if (null != this.mHeaderLoadingView) {
			// A type that is neither main nor sub changes nothing on the in-list layouts.
			if (type.isMain()) {
				this.mHeaderLoadingView.setTextSize(size);
			} else if (type.isSub()) {
				this.mHeaderLoadingView.setSubTextSize(size);
			}
		}
		if (null != this.mFooterLoadingView) {
			if (type.isMain()) {
				this.mFooterLoadingView.setTextSize(size);
			} else if (type.isSub()) {
				this.mFooterLoadingView.setSubTextSize(size);
			}
		}
	}

	@Override
	public void setTextColor(ColorStateList color, TextType type, Mode mode) {
		super.setTextColor(color, type, mode);
		if (this.mHeaderLoadingView != null) {
			// Unlike the other setters, the mode filters here: a mode whose canPullDown() is false
			// leaves the header colors alone, and canPullUp() gates the footer the same way.
			if (mode.canPullDown()) {
				if (type.isMain()) {
					this.mHeaderLoadingView.setTextColor(color);
				} else if (type.isSub()) {
					this.mHeaderLoadingView.setSubTextColor(color);
				}
			}
		}
		if (this.mFooterLoadingView != null) {
			if (mode.canPullUp()) {
				if (type.isMain()) {
					this.mFooterLoadingView.setTextColor(color);
				} else if (type.isSub()) {
					this.mFooterLoadingView.setSubTextColor(color);
				}
			}
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Builds the list plus both in-list loading rows; the header row is attached at once,
		// while the footer frame is only kept in a field.
		ListView listView = new InternalListView(context, attrs);

		// 创建头部默认布局
		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH);
		if (PlatformUtil.version() >= 8) {}
		frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Hidden until setRefreshingInternal swaps it in for the base header.
		mHeaderLoadingView.setVisibility(GONE);
		mHeaderLoadingView.setPosition(0);
		// Passing false makes the header frame a non-selectable row.
		listView.addHeaderView(frame, null, false);
		// 创建底部默认布局
		mLvFooterLoadingFrame = new FrameLayout(context);
		mFooterLoadingView = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH);
		if (PlatformUtil.version() >= 8) {}
		// The footer frame is added to the list later, by InternalListView.setAdapter.
		mLvFooterLoadingFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mFooterLoadingView.setPosition(1);
		mFooterLoadingView.setVisibility(GONE);

		((InternalListView) listView).setOnListViewScrollChangeListener(mListViewScrollChangeListener);

		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void resetHeader() {
		// Undoes setRefreshingInternal: it shows the base layout again, hides the in-list row and,
		// when the list sits at that edge, moves the view so the base layout is in view.
		ListAdapter adapter = mRefreshableView.getAdapter();

		// The same test as in setRefreshingInternal, so in this case the in-list row was never
		// shown and the base reset is enough.
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.resetHeader();
			return;
		}

		LoadingLayout originalLoadingLayout, listViewLoadingLayout;

		// Positive for pull-up and negated for pull-down; with a header height of 100 the wrapper
		// scrolls to 100 or to -100.
		int scrollToHeight = getHeaderHeight();
		boolean selectFirst = true;
		int selection = 0;

		switch (getCurrentMode()) {
			case PULL_UP_TO_REFRESH:
				originalLoadingLayout = getFooterLayout();
				listViewLoadingLayout = mFooterLoadingView;
				selection = mRefreshableView.getCount() - 1;
				// The scroll is only adjusted when the last item is visible, so a list the user
				// has scrolled away from the edge is left where it is.
				selectFirst = mRefreshableView.getLastVisiblePosition() == selection;
				break;
			case PULL_DOWN_TO_REFRESH:
			default:
				originalLoadingLayout = getHeaderLayout();
				listViewLoadingLayout = mHeaderLoadingView;
				scrollToHeight *= -1;
				selection = 0;
				selectFirst = mRefreshableView.getFirstVisiblePosition() == selection;
				break;
		}

		// The base layout becomes visible before the in-list copy is hidden, so a loading view
		// stays on screen throughout the swap.
		originalLoadingLayout.setVisibility(VISIBLE);

		if (selectFirst) {
			mRefreshableView.setSelection(selection);
			// Jumps to the edge item and offsets the wrapper by the layout height, so the base
			// layout is in view at that edge.
			setHeaderScroll(scrollToHeight);
		}

		listViewLoadingLayout.setVisibility(GONE);

		// Finally, call the super class
		super.resetHeader();
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		// Shows refreshing inside the list instead of in the base layout, except when
		// show-while-refreshing is off or the adapter is null or empty.
		ListAdapter adapter = mRefreshableView.getAdapter();

		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}

		// False stops the base class from scrolling; this method does its own scrolling below.
		super.setRefreshingInternal(false);

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToY;

		switch (getCurrentMode()) {
			case PULL_UP_TO_REFRESH:
				originalLoadingLayout = getFooterLayout();
				listViewLoadingLayout = mFooterLoadingView;
				selection = mRefreshableView.getCount() - 1;
				// Example: with scrollY 0 and a header height of 100, pull-up targets -100 and
				// pull-down targets 100.
				scrollToY = getScrollY() - getHeaderHeight();
				break;
			case PULL_DOWN_TO_REFRESH:
			default:
				originalLoadingLayout = getHeaderLayout();
				listViewLoadingLayout = mHeaderLoadingView;
				scrollToY = getScrollY() + getHeaderHeight();
				selection = 0;
				break;
		}

		if (doScroll) {
			// The wrapper is first offset by one layout height toward the in-list row.
			setHeaderScroll(scrollToY);
		}

		// INVISIBLE keeps the base layout's space, while the in-list copy becomes visible and
		// starts its refreshing state.
		originalLoadingLayout.setVisibility(INVISIBLE);
		listViewLoadingLayout.setVisibility(VISIBLE);
		listViewLoadingLayout.refreshing();

		if (doScroll) {
			mRefreshableView.setSelection(selection);
			// After selecting the edge item, the offset is animated back to 0, so the in-list row
			// slides into place.
			smoothScrollTo(0);
		}
	}

	/**
	 * 设置listview滚动改变的监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnListViewScrollChangeListener(OnListViewScrollChangeListener listener) {
		// Forwards the listener to an existing list right away.
		ListView listView = getRefreshableView();
		if (null != listView) {
			((InternalListView) getRefreshableView()).setOnListViewScrollChangeListener(listener);
		}

		// Also kept in the field, which createRefreshableView passes to the InternalListView it
		// builds.
		mListViewScrollChangeListener = listener;
	}

	/**
	 * The ListView subclass the wrapper creates; it links its empty-view and footer handling to
	 * the outer class.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		/** 是否已添加底部view */
		private boolean mAddedLvFooter = false;

		/** listview滚动改变的监听器 */
		private OnListViewScrollChangeListener mListViewScrollChangeListener;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void draw(Canvas canvas) {
			// Exceptions thrown while drawing are logged and swallowed
			try {
				// A failing draw only prints a stack trace, and the frame continues.
				super.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the Footer View at the last possible moment
			if (!mAddedLvFooter) {
				// The flag makes sure the footer frame is added only once, however often
				// setAdapter is called.
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends empty-view requests to the outer view; setEmptyViewInternal below reaches
			// ListView's own implementation.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);

			if (null != mListViewScrollChangeListener) {
				// The listener receives this list together with the new and old scroll positions.
				mListViewScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
			}
		}

		/**
		 * 设置listview滚动改变的监听器
		 * 
		 * @param listener
		 *            监听器
		 */
		public void setOnListViewScrollChangeListener(OnListViewScrollChangeListener listener) {
			mListViewScrollChangeListener = listener;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			try {
				super.onLayout(changed, l, t, r, b);
			} catch (IllegalStateException e) {
				// Rethrows with the context and adapter in the message and keeps the original
				// exception as the cause.
				IllegalStateException illegalStateException = new IllegalStateException("exception occurs when layout, context:" + getContext() + ", adapter:" + getAdapter());
				illegalStateException.initCause(e);
				throw illegalStateException;
			}
		}
	}

}
