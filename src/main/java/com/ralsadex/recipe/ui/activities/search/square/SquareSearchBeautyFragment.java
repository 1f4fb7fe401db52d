/*
 * Searches accounts by nickname page by page, lists them, and opens a user's home page when a row
 * is tapped. init sets up the request, the adapter and a subscription to SearchEvent. A
 * SEARCH_EVENT_ALL event resets the paging state and calls search, which sends the request with
 * the current text and offset. The success callback appends the page to searchLists, moves
 * pageOffset to the list size and hands the list back to the adapter. onDestroy drops the
 * subscription opened in init.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.AccountResponse;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.protocol.SearchNickProtocol;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.fragments.base.BaseSearchFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchBeautyFragment extends BaseSearchFragment {
	private SquareSearchBeautyAdapter mSearchAdapter;
	private SearchNickProtocol mSearchProtocol;
	
	/**
	 * Holds every page received since the last reset. The adapter is given this same list, and its
	 * size becomes the offset of the next request.
	 */
	protected List<AccountEntity> searchLists = new ArrayList<AccountEntity>();
	
	IProviderCallback<AccountResponse> searchCallback = new IProviderCallback<AccountResponse>() {
        @Override
        public void onSuccess(AccountResponse data) {
            if (data != null){
                if (data.data.size() > 0) {
                    searchLists.addAll(data.data);
                } 
                // No further pages to load
                if(pageOffset + pageLimit >= data.count){
                	mListView.setCanLoadMore(false);
                	mListView.setFootViewGone();
                }
                mListView.onLoadMoreComplete(true);
                // pageOffset still holds the offset of the request just answered, so the end check
                // above must read it before this line moves it on. With a limit of 20 and a count
                // of 35, offset 0 gives 0 + 20 < 35, so more pages remain. The list then holds 20
                // rows and the next offset is 20. Then 20 + 20 = 40 >= 35, which stops paging.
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
    	mSearchProtocol = new SearchNickProtocol(pageOffset, pageLimit, searchCallback);
    	mSearchAdapter = new SquareSearchBeautyAdapter(getActivity());
    	mListView.setAdapter(mSearchAdapter);
    	NotificationCenter.defaultCenter().subscriber(SearchEvent.class, mSubscriber);
    }
    
    @Override
    protected void search() {
    	// One protocol object serves every page and every query, so any pending request is
    	// cancelled before its fields are changed and it is sent again.
    	mSearchProtocol.cancel();
    	mSearchProtocol.nickName = searchText;
    	mSearchProtocol.offset = pageOffset;
    	mSearchProtocol.send();
    }
    
    @Override
    protected boolean isImpty(){
    	return searchLists == null || searchLists.size() == 0;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	NotificationCenter.defaultCenter().unsubscribe(SearchEvent.class, mSubscriber);
    }
    
    private Subscriber<SearchEvent> mSubscriber = new Subscriber<SearchEvent>() {
        @Override
        public void onEvent(SearchEvent event) {
        	// Only SEARCH_EVENT_ALL starts a new query. Offset, rows and load-more are all reset
        	// before the first request goes out.
        	if(event != null && event.searchType == SearchEvent.SEARCH_EVENT_ALL){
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The list position is one higher than the index in searchLists, so it is shifted down
    	// before the bounds check. UIHelper.getName combines the row's nickname and account into
    	// the name passed on.
    	position--;
    	if(position < searchLists.size()){
    		UIHelper.startUserHomeActivity(getActivity(), UserHomePageActivity.class,
    			UIHelper.getName(searchLists.get(position).getNickName(), searchLists.get(position).getAccount()), searchLists.get(position).getAccount());
    	}
    }
}
