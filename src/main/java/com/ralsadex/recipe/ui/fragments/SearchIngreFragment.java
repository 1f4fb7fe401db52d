/*
 * Runs a paged full-text search through SearchProtocol and fills a load-more list from
 * BaseSearchFragment. Each successful reply appends its page to searchLists, moves pageOffset to
 * the number of loaded items, and stops further loading once the server's total count is reached.
 * A SearchEvent of type SEARCH_EVENT_ALL clears the list, turns loading back on and starts again
 * from offset 0. Tapping a row opens the recipe detail for that entry.
 */
package com.ralsadex.recipe.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.protocol.SearchProtocol;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.adapters.SearchAdapter;
import com.ralsadex.recipe.ui.fragments.base.BaseSearchFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchIngreFragment extends BaseSearchFragment{
	
	private SearchProtocol mSearchProtocol;
	private SearchAdapter mSearchAdapter;

	/**
	 * Holds every page loaded so far and is handed to the adapter as a whole after each reply.
	 */
	protected List<SearchEntity> searchLists = new ArrayList<SearchEntity>();
	/**食材搜索*/
	IProviderCallback<SearchResponse> searchCallback = new IProviderCallback<SearchResponse>() {
		@Override
		public void onSuccess(SearchResponse data) {
			if (data != null){
				if (data.data.size() > 0){
					searchLists.addAll(data.data);
				}
				// Uses the offset from before this page. For example, offset 20 with a limit of 10
				// and a count of 25 gives 30 ≥ 25, so load-more is turned off and the footer is
				// hidden.
				if ((pageOffset+pageLimit)>=data.count){
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				// The next request starts right after the items already held. It uses the list
				// size, not offset + limit, so a short page does not skip entries.
				pageOffset = searchLists.size();
				mSearchAdapter.setData(searchLists);
				updateUI();
			}
		}
		@Override
		public void onFailed(int code, String msg, Object obj) {
			showFail();
		}

		@Override
		public void onCancel() {
		}
	};
	
	@Override
	protected void init() {
		mSearchProtocol = new SearchProtocol(pageOffset, pageLimit, searchCallback);
		mSearchAdapter = new SearchAdapter(getActivity());
		mListView.setAdapter(mSearchAdapter);
		NotificationCenter.defaultCenter().subscriber(SearchEvent.class, mSubscriber);
	}
	
	@Override
	protected void search(){
		// Cancels any request still in flight so that its late reply cannot append to a list that
		// was just cleared.
		mSearchProtocol.cancel();
		mSearchProtocol.fullText = searchText;
		mSearchProtocol.offset = pageOffset;
		mSearchProtocol.send();
	}

	private Subscriber<SearchEvent> mSubscriber = new Subscriber<SearchEvent>() {
		@Override
		public void onEvent(SearchEvent event) {
			if (event != null && event.searchType == SearchEvent.SEARCH_EVENT_ALL) {
				searchText = event.searchText;
				// A new keyword resets paging, and the footer and load-more are re-enabled because
				// a previous search may have turned them off.
				pageOffset = 0;
				searchLists.clear();
				mListView.setFootViewVisib();
				mListView.setCanLoadMore(true);
				showProgress();
				search();
			}
		}
	};
	
	@Override
	protected boolean isImpty() {
		return (searchLists == null || searchLists.size() == 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(SearchEvent.class, mSubscriber);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// the list has a header row at position 0
		int pos = position - 1;
		if (pos >= 0 && pos < searchLists.size()){
			UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class, searchLists.get(pos).id, searchLists.get(pos).name);
		}
	}
	
}
