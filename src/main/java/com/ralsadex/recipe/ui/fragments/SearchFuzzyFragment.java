/*
 * Runs two searches in a chain for one keyword and shows their results in a SearchView. A
 * full-text search fills the top section. When it succeeds, it starts a similar-name search that
 * fills the bottom section. The first keyword comes from the activity's "key" extra. Each later
 * SearchEvent of type SEARCH_EVENT_ALL resets the view and searches again. Taps on items open
 * detail screens, and taps on "more" open the matching search activities with the current keyword.
 */
package com.ralsadex.recipe.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.protocol.SearchProtocol;
import com.ralsadex.recipe.protocol.SearchSimpleProtocol;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.search.SearchMoreActivity;
import com.ralsadex.recipe.ui.activities.search.SearchSimpleActivity;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;
import com.ralsadex.recipe.ui.widgets.SearchView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchFuzzyFragment extends BaseFragment implements SearchView.OnSearchItemClickListener{
	private SearchView mSearchView;
	private LinearLayout mProgressBar;
	private RelativeLayout emptyView;

	private SearchProtocol mSearchProtocol;
	private SearchSimpleProtocol mSearchSimpleProtocol;
	/**
	 * Both protocols ask for 5 results. pageOffset stays 0 in this class, so each section only
	 * shows the first page.
	 */
	private final int pageLimit = 5;
	private List<SearchEntity> searchLists = new ArrayList<SearchEntity>();
	private List<SearchEntity> searchSimpleLists = new ArrayList<SearchEntity>();

	private Subscriber<SearchEvent> mSubscriber;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_searchfuzzy;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		mSearchView = (SearchView) parent.findViewById(R.id.search_view);
		mProgressBar = (LinearLayout) parent.findViewById(R.id.progress);
		emptyView = (RelativeLayout) parent.findViewById(R.id.empty);
	}
	
	//模糊搜索
	IProviderCallback<SearchResponse> searchCallback = new IProviderCallback<SearchResponse>() {
		@Override
		public void onSuccess(SearchResponse data) {
			if (data != null){
				mProgressBar.setVisibility(View.GONE);
				mSearchView.setVisibility(View.VISIBLE);
				System.out.println("onSuccess:"+data.data.size());
				// search() cleared the list before sending, so an empty result leaves the top
				// section empty and does not keep the old results.
				if (data.data.size()>0){
					searchLists.clear();
					searchLists.addAll(data.data);
				}
				mSearchView.setDataTop(searchLists);
				// The similar search starts only after the full-text search succeeds. If the first
				// request fails, the bottom section is never requested.
				searchSimple();//查询相似结果
			}
		}
		@Override
		public void onFailed(int code, String msg, Object obj) {
			System.out.println("onSuccess: showFail");
			showFail();
		}

		@Override
		public void onCancel() {
		}
	};
	//相似搜索
	IProviderCallback<SearchResponse> searchSampleCallback = new IProviderCallback<SearchResponse>() {
		@Override
		public void onSuccess(SearchResponse data) {
			if (data != null){
				if (data.data.size()>0){
					searchSimpleLists.clear();
					searchSimpleLists.addAll(data.data);
				}
				// The bottom section is filled last. A failure here calls showFail, which hides
				// the whole search view even though the top results were already shown.
				mSearchView.setDataBottom(searchSimpleLists);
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
	protected void initViews() {
		super.initViews();
		// Reads the keyword before the protocols are built. The field initializers below have
		// already run at construction time, so pageOffset is 0 here.
		searchText = getActivity().getIntent().getStringExtra("key");
		mSearchProtocol = new SearchProtocol(pageOffset, pageLimit, searchCallback);
		mSearchSimpleProtocol = new SearchSimpleProtocol(pageOffset, pageLimit, searchSampleCallback);
		mSearchView.setOnSearchItemClickListener(this);
		emptyView.setVisibility(View.GONE);
		// The subscriber is built in the constructor, so it exists before this registration. It is
		// removed again in onDestroy.
		NotificationCenter.defaultCenter().subscriber(SearchEvent.class, mSubscriber);
		search();
	}
	private int pageOffset = 0;
	private String searchText = "";
	
	public SearchFuzzyFragment() {
		mSubscriber = new Subscriber<SearchEvent>() {
			@Override
			public void onEvent(SearchEvent event) {
				// Only SEARCH_EVENT_ALL events restart this search. Other event types are ignored.
				if (event != null && event.searchType == SearchEvent.SEARCH_EVENT_ALL) {
					searchText = event.searchText;
					pageOffset = 0;
					searchLists.clear();
					// The view is reset and hidden and the progress bar is shown until
					// searchCallback succeeds.
					mSearchView.initView();
					mSearchView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					search();
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(SearchEvent.class, mSubscriber);
	}
	
	private void search(){
		searchLists.clear();
		searchSimpleLists.clear();
		// Cancels any request still running so that a late reply for an older keyword does not
		// overwrite the new one.
		mSearchProtocol.cancel();
		mSearchProtocol.fullText = searchText;
		mSearchProtocol.offset = pageOffset;
		mSearchProtocol.send();
	}
	
	private void searchSimple(){
		System.out.println("onSuccess: searchSimple");
		// Cancels the previous similar search before it is re-sent with the same keyword and
		// offset.
		mSearchSimpleProtocol.cancel();
		mSearchSimpleProtocol.name = searchText;
		mSearchSimpleProtocol.offset = pageOffset;
		mSearchSimpleProtocol.send();
	}
	
	private void showFail(){
		mProgressBar.setVisibility(View.GONE);
		mSearchView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(int viewId, Object... params) {
		switch (viewId) {
		case SearchView.SEARCH_CLICK_TYPE_TOP:
			// params[0] carries the tapped row index as an Integer. The size check ignores indexes
			// past the list.
			int topPos = (Integer) params[0];
			if (topPos < searchLists.size()){
				UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class, searchLists.get(topPos).id, searchLists.get(topPos).name);
			}
			break;
		case SearchView.SEARCH_CLICK_TYPE_TOP_MORE:
			// Opens the full search with offset 0 and the current keyword.
			UIHelper.startSearchActivity(getActivity(), SearchMoreActivity.class, 0, searchText);
			break;
		case SearchView.SEARCH_CLICK_TYPE_BOTTOM:
			int bottomPos = (Integer) params[0];
			if (bottomPos < searchSimpleLists.size()){
				UIHelper.startDetailActivity(getActivity(), MenuSimpleDetailActivity.class, searchSimpleLists.get(bottomPos).id, searchSimpleLists.get(bottomPos).name);
			}
			break;
		case SearchView.SEARCH_CLICK_TYPE_BOTTOM_MORE:
			UIHelper.startSearchActivity(getActivity(), SearchSimpleActivity.class, 0, searchText);
			break;
		}
	}
	

}
