/*
 * Searches video entries by name and lists them with SquareVideoSearchAdapter, opening
 * NewDetailActivity for a tapped row. It pages through results the same way as the other square
 * search fragments. init creates the SearchViedoProtocol, the adapter and the SearchEvent
 * subscription. A SEARCH_EVENT_ALL event resets searchText, pageOffset and the list before calling
 * search. Replies append to searchLists and advance pageOffset to the list size, and the same list
 * object is handed to the adapter each time.
 */
package com.ralsadex.recipe.ui.activities.search.square;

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
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.fragments.base.BaseSearchFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchVideoFragment extends BaseSearchFragment {
    private SquareVideoSearchAdapter mSearchAdapter;
    private SearchViedoProtocol mSearchProtocol;
    /**
     * Shared by the callback, the subscriber and the click handler. It only grows between resets,
     * so the adapter's count is the total loaded so far.
     */
    protected List<SearchEntity> searchLists = new ArrayList<SearchEntity>();
    IProviderCallback<SearchVideoResponse> searchCallback = new IProviderCallback<SearchVideoResponse>() {
        @Override
        public void onSuccess(SearchVideoResponse data) {
            if (data != null) {
                if (data.data.size() > 0) {
                    searchLists.addAll(data.data);
                }
                // No further pages to load
                if(pageOffset + pageLimit >= data.count){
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
    	// The searchText passed here does not last: search() sets name from the current searchText
    	// before every send.
    	mSearchProtocol = new SearchViedoProtocol(searchText, pageOffset, pageLimit, searchCallback);
    	mSearchAdapter = new SquareVideoSearchAdapter(getActivity());
    	mListView.setAdapter(mSearchAdapter);
    	NotificationCenter.defaultCenter().subscriber(SearchEvent.class, mSubscriber);
    }
    
    @Override
    protected void search() {
    	// Cancelling first matters because this one protocol object is reused for every page and
    	// every query, and its fields are changed below before sending.
    	mSearchProtocol.cancel();
    	mSearchProtocol.name = searchText;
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
        	// A SEARCH_EVENT_ALL event restarts from offset 0 with an empty list and load-more
        	// enabled.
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
    	// Taps for which UIHelper.isFastDoubleClick returns true are ignored.
    	if (!UIHelper.isFastDoubleClick()){
    		position--;
    		if (position < searchLists.size()) {
				// Unlike the picture page, the id goes into the intent unconverted,
				// correlationType is the literal "2", and type is NewDetailActivity.VIDEO.
				Intent intent = new Intent(getActivity(), NewDetailActivity.class);
				intent.putExtra("correlationId", searchLists.get(position).id);
				intent.putExtra("correlationType", "2");
				intent.putExtra("detailName", searchLists.get(position).name);
				intent.putExtra("type", NewDetailActivity.VIDEO);
				this.startActivity(intent);
			}
    		
    	}
    	
    	
    	
    }
}
