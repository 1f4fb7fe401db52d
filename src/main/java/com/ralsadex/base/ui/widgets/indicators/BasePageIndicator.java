/*
 * Subclasses draw from mCurrentPage, mPageOffset and mScrollState, which the pager callbacks here
 * keep current. The indicator registers itself as the pager's page-change listener. Anyone else
 * who wants those events must go through setOnPageChangeListener, and each event is passed on
 * after the indicator's own state is updated.
 */
package com.ralsadex.base.ui.widgets.indicators;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the indicators share: binding to a ViewPager, following its page and scroll offset, and
 * forwarding the pager's events to the listener set with setOnPageChangeListener.
 */
abstract class BasePageIndicator extends View implements PageIndicator {

	protected ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
	 */
	protected int mScrollState;
	protected int mCurrentPage;
	protected float mPageOffset;

	BasePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return the pager's page count, 0 while no pager with an adapter is bound
	 */
	protected int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the pager that is already bound does nothing.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager is detached so it stops calling back into this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		// A pager with no adapter is rejected, so getPageCount can rely on having one after
		// binding.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// A layout is requested because a subclass's size may depend on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The pager is bound first, because setCurrentItem throws while no pager is bound.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The position is stored at once rather than waiting for the pager's callback.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// A change in page count may change the measured width, so a layout is requested.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The position is the page at the left and the offset is the fraction toward the next
		// page; 2 and 0.25 together mean a quarter of the way from page 2 to page 3.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager scrolls, onPageScrolled keeps the position; at rest it is taken here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}
}
