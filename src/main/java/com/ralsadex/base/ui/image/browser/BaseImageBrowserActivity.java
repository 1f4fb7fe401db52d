/*
 * Builds its whole view in code: a black FrameLayout with a HackyViewPager filling it and optional
 * top and bottom bars inflated from subclass layouts. The pager's ImagePagerAdapter reads
 * mImageList directly, so a subclass that changes the list and calls notifyDataSetChanged gets its
 * pages rebuilt. The start page and each page change go through publishPosition to the
 * NotificationCenter.
 */
package com.ralsadex.base.ui.image.browser;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsadex.base.ui.image.event.PhotoUIEvent;
import com.ralsadex.base.ui.photoview.HackyViewPager;
import com.ralsadex.base.ui.photoview.PhotoView;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.utils.Util;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures from "image_list" (URLs or local paths), one a page with pinch zoom,
 * starting at "current_img_position". A subclass may lay a title bar over the top and a bar over
 * the bottom. Each page shown is announced as a PhotoUIEvent with the text "n/total".
 */
public abstract class BaseImageBrowserActivity extends BaseActivity {

	/**
	 * Shared with subclasses. The adapter reads it on every call, so it must change only together
	 * with mPagerAdapter.notifyDataSetChanged.
	 */
	protected List<String> mImageList = new ArrayList<String>();
	protected HackyViewPager mViewPager;
	protected PagerAdapter mPagerAdapter;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves an empty list and an empty pager.
		List<String> images = (List<String>) getIntent().getSerializableExtra("image_list");
		if (images != null) {
			mImageList.addAll(images);
		}
		int position = getIntent().getIntExtra("current_img_position", 0);

		// The bars are added after the pager so the FrameLayout draws them over the pictures.
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		mViewPager = new HackyViewPager(this);
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(this);
		// A layout id of 0 or less means no bar; the matching created hook runs only when a bar
		// was inflated, right after it is placed in the tree.
		if (getTitleLayout() > 0) {
			View title = inflater.inflate(getTitleLayout(), root, false);
			root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
			onTitleContentCreated(title);
		}
		if (getBottomLayout() > 0) {
			View bottom = inflater.inflate(getBottomLayout(), root, false);
			root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			onBottomContentCreated(bottom);
		}
		setContentView(root);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				publishPosition(position);
			}
		});
		// An out-of-range start position is ignored and the pager stays on its first page; for
		// example, 9 with 5 pictures opens "1/5".
		if (position >= 0 && position < mImageList.size()) {
			mViewPager.setCurrentItem(position, false);
		}
		// The bars were created above, so their subscribers hear the first page too.
		publishPosition(mViewPager.getCurrentItem());
	}

	/**
	 * Announces the page at position, e.g. the 2nd of 5 as "2/5"; nothing for an empty list.
	 */
	protected void publishPosition(int position) {
		// Guards the empty list, where the pager still reports item 0. event.position stays
		// zero-based while the text counts from 1.
		if (position < mImageList.size()) {
			PhotoUIEvent event = new PhotoUIEvent();
			event.position = position;
			event.textContent = (position + 1) + "/" + mImageList.size();
			NotificationCenter.defaultCenter().publish(event);
		}
	}

	/**
	 * @return the layout laid over the top of the pictures, or 0 for none
	 */
	protected int getTitleLayout() {
		return 0;
	}

	/**
	 * @return the layout laid over the bottom of the pictures, or 0 for none
	 */
	protected int getBottomLayout() {
		return 0;
	}

	protected void onTitleContentCreated(View titleView) {
	}

	protected void onBottomContentCreated(View bottomView) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView; pages are not reused, and destroyItem removes them
			// from the pager.
			PhotoView photoView = new PhotoView(container.getContext());
			String uri = mImageList.get(position);
			// Local files are given as plain paths; the loader needs them as file:// URIs.
			if (uri != null && uri.startsWith("/")) {
				uri = Util.getLocalUri(uri);
			}
			// Entries not starting with "/", such as http URLs, are passed on unchanged, and a
			// null entry reaches the loader as null.
			ImageLoader.getInstance().displayImage(uri, photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after the list changes (a picture removed by the editor).
			return POSITION_NONE;
		}
	}
}
