/*
 * Runs a paged video search through SearchViedoProtocol and fills a load-more list from
 * BaseSearchFragment. Each reply appends its page, sets pageOffset to the number of items held,
 * and turns off loading once offset plus limit reaches the server's total count. A SearchEvent of
 * type SEARCH_EVENT_ALL clears the results and restarts from offset 0. Tapping a row opens the
 * video player with that entry's id. A fast double tap is ignored.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.entity.SearchVideoResponse;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.protocol.SearchViedoProtocol;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.VideoSearchAdapter;
import com.ralsadex.recipe.ui.fragments.base.BaseSearchFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoFragment extends BaseSearchFragment{
	private SearchViedoProtocol mSearchProtocol;
	private VideoSearchAdapter mSearchAdapter;
	
	protected List<SearchEntity> searchLists = new ArrayList<SearchEntity>();
	/**视频搜索*/
	IProviderCallback<SearchVideoResponse> searchCallback = new IProviderCallback<SearchVideoResponse>() {
		@Override
		public void onSuccess(SearchVideoResponse data) {
			if (data != null){
				if (data.data.size() > 0){
					searchLists.addAll(data.data);
				}
				// Uses the offset from before this page. For example, offset 0 with a limit of 10
				// and a count of 8 gives 10 ≥ 8, so the first page is also the last.
				if ((pageOffset+pageLimit)>=data.count){
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				// Paging moves forward by the number of items actually held, so the next request
				// continues from the end of the list.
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
		// The protocol is built with the keyword known at init, and search() overwrites the name
		// and offset before each send.
		mSearchProtocol = new SearchViedoProtocol(searchText, pageOffset, pageLimit, searchCallback);
		mSearchAdapter = new VideoSearchAdapter(getActivity());
		mListView.setAdapter(mSearchAdapter);
		NotificationCenter.defaultCenter().subscriber(SearchEvent.class, mSubscriber);
	}
	
	@Override
	protected void search(){
		// Cancels any earlier request first so that its reply cannot append to a list that was
		// reset.
		mSearchProtocol.cancel();
		mSearchProtocol.name = searchText;
		mSearchProtocol.offset = pageOffset;
		mSearchProtocol.send();
	}
	
	private Subscriber<SearchEvent> mSubscriber = new Subscriber<SearchEvent>() {
		@Override
		public void onEvent(SearchEvent event) {
			if (event != null && event.searchType == SearchEvent.SEARCH_EVENT_ALL) {
				searchText = event.searchText;
				// Restarting from offset 0 with an empty list means the first reply rebuilds the
				// results from scratch.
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
		// Taps that follow too closely on the previous one are dropped, so the player is not
		// started twice.
		if (!UIHelper.isFastDoubleClick()){
			// the list has a header row at position 0
			int pos = position - 1;
			if (pos >= 0 && pos < searchLists.size()){
				Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
				// The player activity receives the entry id under the "video_id" extra.
				intent.putExtra("video_id", searchLists.get(pos).id);
				startActivity(intent);
			}
		}
	}

}
