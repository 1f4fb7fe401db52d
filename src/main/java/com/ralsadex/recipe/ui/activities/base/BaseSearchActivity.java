/*
 * Base for paged search result screens. The search term comes from the "key" intent extra; the
 * list starts hidden behind a progress view, then init() and search() run. Subclasses fill
 * searchLists and call updateUI, which chooses between the list and the empty view; scrolling to
 * the end calls search() again for the next page.
 */
package com.ralsadex.recipe.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.ui.adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends NetworkBaseActivity
		implements AdapterView.OnItemClickListener {

	protected TListView mListView;
	private RelativeLayout emptyView;
	private LinearLayout mProgressBar;
	private SearchAdapter mSearchAdapter;
	/**
	 * Replaced in onContentCreate by the "key" extra, which is null when the intent lacks it.
	 */
	protected String searchText = "";
	protected List<SearchEntity> searchLists = new ArrayList<SearchEntity>();

	/**
	 * Offset and page size for subclasses to use when they page through results.
	 */
	protected int pageOffset = 0;
	protected final int pageLimit = 10;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_search_more;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		// The super call inflates activity_search_more into the content stub, so the list, empty
		// and progress views can be found under content.
		super.onContentCreate(savedInstanceState, content);
		Intent  i = getIntent();
		searchText = i.getStringExtra("key");
		mListView = (TListView) content.findViewById(R.id.list_view);
		emptyView = (RelativeLayout) content.findViewById(R.id.empty);
		mProgressBar = (LinearLayout) content.findViewById(R.id.progress);

		mSearchAdapter = new SearchAdapter(this);
		// list view
		mListView.setAdapter(mSearchAdapter);
		mListView.setSelector(getResources().getDrawable(
				R.drawable.setting_item_selector));
		mListView.setOnItemClickListener(this);
		// Pull-to-refresh is off; only load-more paging is enabled.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});

		// Progress shows until the first updateUI or showFail call.
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		init();
		search();
	}

	protected abstract void init();

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(getString(R.string.txt_search_recipe));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);

	}

	protected abstract void search();

	/**
	 * Paging reuses search(), so subclasses must advance pageOffset themselves.
	 */
	private void loadNextPage() {
		search();
	}

	/**
	 * An empty list shows the empty view; for example, a first page with no hits hides both the
	 * list and progress.
	 */
	protected void updateUI() {
		if (searchLists.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			mSearchAdapter.setData(searchLists);
		}
	}

	/**
	 * Uses the list's empty view in place of the base fail stub, so the base retry button is never
	 * inflated here.
	 */
	@Override
	protected void showFail() {
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

}
