/*
 * Hosts the square search screen: a search bar above a three-page pager holding the nickname,
 * picture and video search fragments, with three tab labels and an indicator for the current page.
 * Typed text never reaches the fragments directly. onKey publishes it as a SearchEvent through
 * NotificationCenter, and each fragment's subscriber decides whether to run it. The intent extras
 * "key" and "type" set the bar's starting text and the starting page. The current page's tab label
 * is disabled. Tab clicks only move the pager, and setTab runs from the indicator's page-change
 * listener.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.ui.widgets.indicators.ArrowlinePageIndicator;
import com.ralsadex.base.ui.widgets.indicators.PageIndicator;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.PagerAdapter;
import com.ralsadex.recipe.ui.widgets.ColorTextView;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.umeng.analytics.MobclickAgent;

public class SquareSearchCenterActivity extends NetworkBaseActivity implements
		SearchBar.OnSearchKeyListener, View.OnClickListener {

	private PageIndicator mPageIndicator;
	private SearchBar mSearchBar;
	private PagerAdapter mAdapter;
	private ViewPager mViewPager;
	private TextView mTab1;
	private TextView mTab2;
	private TextView mTab3;

	private String searchText;
	private int searchType;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_square_search;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		// The extra text is only shown in the search bar. No SearchEvent is published here, so no
		// fragment searches until onKey runs. A missing "type" extra gives -1, which initTab
		// treats as the first page.
		this.searchText = getIntent().getStringExtra("key");
		this.searchType = getIntent().getIntExtra("type", -1);

		mPageIndicator = (PageIndicator) content
				.findViewById(R.id.search_Indicator);
		mSearchBar = (SearchBar) findViewById(R.id.search_bar);
		mViewPager = (ViewPager) content.findViewById(R.id.search_viewpager);
		mTab1 = (TextView) content.findViewById(R.id.search_tab1);
		mTab2 = (TextView) content.findViewById(R.id.search_tab2);
		mTab3 = (TextView) content.findViewById(R.id.search_tab3);
		mSearchBar.setSearchKeyListener(this);
		mSearchBar.setSearchText(searchText);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);

		// The order of addFragment fixes the page indices used by onClick, initTab and setTab: 0
		// is the nickname search, 1 is pictures and 2 is videos.
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		mAdapter.addFragment(new SquareSearchBeautyFragment());
		mAdapter.addFragment(new SquareSearchPictureFragment());
		mAdapter.addFragment(new SquareSearchVideoFragment());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mPageIndicator.setViewPager(mViewPager);
		((ArrowlinePageIndicator) mPageIndicator).setFades(false);
		((ArrowlinePageIndicator) mPageIndicator)
				.setSelectedColor(ColorTextView.COLOR_FOCUS);
		MobclickAgent.onEvent(this, "search_Statistic");

		initTab();
		((ArrowlinePageIndicator) mPageIndicator)
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						setTab(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(getString(R.string.txt_search_plaza));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onKey(String key) {
		// The network is checked before anything is published. With no connection only a tip is
		// shown, and the fragments keep their current results. An empty key is also ignored
		// without publishing.
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			showTip(getString(R.string.tip_net_unavailable));
		} else {
			if (!key.isEmpty()) {
				MobclickAgent.onEvent(this, "beauty_search_btn_click");
				SearchEvent event = new SearchEvent();
				event.searchText = key;
				// The event's searchType is left as SearchEvent sets it. The fragments restart
				// their search only when it equals SEARCH_EVENT_ALL.
				NotificationCenter.defaultCenter().publish(event);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tab1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.search_tab2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.search_tab3:
			mViewPager.setCurrentItem(2);
			break;

		default:
			break;
		}

	}

	private void initTab() {
		// -1 and 0 both select the first tab. For -1 the pager is not moved and stays on the page
		// 0 set in onContentCreate. Any value outside -1 to 2 matches no case and leaves all three
		// tabs enabled.
		if (searchType == -1) {
			setTab(0);
		} else {
			switch (searchType) {
			case 0:
				setTab(0);
				mViewPager.setCurrentItem(0);
				break;
			case 1:
				setTab(1);
				mViewPager.setCurrentItem(1);
				break;
			case 2:
				setTab(2);
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	}

	/**
	 * The tab for the given page is disabled and the other two are enabled, so exactly one label
	 * shows the selected state. Positions outside 0 to 2 change nothing.
	 */
	private void setTab(int position) {
		switch (position) {
		case 0:
			mTab1.setEnabled(false);
			mTab2.setEnabled(true);
			mTab3.setEnabled(true);
			break;
		case 1:
			mTab1.setEnabled(true);
			mTab2.setEnabled(false);
			mTab3.setEnabled(true);
			break;
		case 2:
			mTab1.setEnabled(true);
			mTab2.setEnabled(true);
			mTab3.setEnabled(false);
			break;

		default:
			break;
		}

	}
}
