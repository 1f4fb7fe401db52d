/*
 * Searches by name and lists the matching picture entries page by page, opening NewDetailActivity
 * for a tapped row. It follows the same cycle as the other square search pages. init builds a
 * SearchSimpleProtocol, the adapter and a SearchEvent subscription. A SEARCH_EVENT_ALL event
 * clears the list and calls search with offset 0. Each successful reply is appended, and
 * pageOffset becomes the list size, so the next load-more request starts after the rows already
 * shown.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.protocol.SearchSimpleProtocol;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.fragments.base.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchPictureFragment extends BaseSearchFragment {
	private SquareSearchPictureAdapter mSearchAdapter;
	private SearchSimpleProtocol mSearchProtocol;

	protected List<SearchEntity> searchLists = new ArrayList<SearchEntity>();

	/**
	 * These values are written into the detail intent: onItemClick sends PHOTO_TYPE as
	 * correlationType and TYPE_POHOT_SYMBOL as type. VIDEO_TYPE is not read in this class.
	 */
	public static final String PHOTO_TYPE = "3";
	public static final String VIDEO_TYPE = "2";
	public static final int TYPE_POHOT_SYMBOL = 1;

	IProviderCallback<SearchResponse> searchCallback = new IProviderCallback<SearchResponse>() {
		@Override
		public void onSuccess(SearchResponse data) {
			if (data != null) {
				if (data.data.size() > 0) {
					searchLists.addAll(data.data);
				}
				// No further pages to load
				if (pageOffset + pageLimit >= data.count) {
					// Once the page just answered reaches the reported count, load-more is
					// switched off and the footer is hidden. They stay that way until the next
					// SEARCH_EVENT_ALL turns them back on.
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				pageOffset = searchLists.size();
				mSearchAdapter.setData(searchLists);
				updateUI();
			}
		}

		@Override
		public void onFailed(int errorCode, String errorMsg, Object obj) {
			showFail();
		}

		@Override
		public void onCancel() {

		}
	};

	@Override
	protected void init() {
		mSearchProtocol = new SearchSimpleProtocol(pageOffset, pageLimit,
				searchCallback);
		mSearchAdapter = new SquareSearchPictureAdapter(getActivity());
		mListView.setAdapter(mSearchAdapter);
		NotificationCenter.defaultCenter().subscriber(SearchEvent.class,
				mSubscriber);
	}

	@Override
	protected void search() {
		mSearchProtocol.cancel();
		mSearchProtocol.name = searchText;
		// offset is set on every send because the same protocol object is reused for every page.
		// For a new query the subscriber has already reset pageOffset to 0.
		mSearchProtocol.offset = pageOffset;
		mSearchProtocol.send();
	}

	@Override
	protected boolean isImpty() {
		return searchLists == null || searchLists.size() == 0;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(SearchEvent.class,
				mSubscriber);
	}

	private Subscriber<SearchEvent> mSubscriber = new Subscriber<SearchEvent>() {
		@Override
		public void onEvent(SearchEvent event) {
			// Only SEARCH_EVENT_ALL triggers a fresh search from offset 0 with an empty list.
			if (event != null
					&& event.searchType == SearchEvent.SEARCH_EVENT_ALL) {
				searchText = event.searchText;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one to index searchLists. The entity id is converted to
		// a String for the correlationId extra.
		position--;
		if (position < searchLists.size()) {
			Intent intent = new Intent(AppApplication.getContext(),
					NewDetailActivity.class);
			intent.putExtra("correlationId",
					String.valueOf(searchLists.get(position).id));
			intent.putExtra("detailName", searchLists.get(position).name);
			intent.putExtra("type", TYPE_POHOT_SYMBOL);
			intent.putExtra("correlationType", PHOTO_TYPE);
			getActivity().startActivity(intent);
		}

	}

}
