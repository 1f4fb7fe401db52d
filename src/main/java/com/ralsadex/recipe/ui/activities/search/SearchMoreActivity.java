package com.ralsadex.recipe.ui.activities.search;

import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.protocol.SearchProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseSearchActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.utils.UIHelper;

/**
 * 
 * 更多搜索页
 * 
 */
public class SearchMoreActivity extends BaseSearchActivity {

    private SearchProtocol mSearchProtocol;

    @Override
    protected void init() {
        mSearchProtocol = new SearchProtocol(pageOffset, pageLimit, searchCallback);
    }

    @Override
    protected void search() {
        // Cancels any request in flight before resending with the current text and offset.
        mSearchProtocol.cancel();
        mSearchProtocol.fullText = searchText;
        mSearchProtocol.offset = pageOffset;
        mSearchProtocol.send();
    }
    


    IProviderCallback<SearchResponse> searchCallback = new IProviderCallback<SearchResponse>() {

        @Override
        public void onSuccess(SearchResponse data) {
            if (data == null) {
                return;
            }
            if (data.data.size() > 0) {
                searchLists.addAll(data.data);
            }
            // With offset 10 and count 18, 20 >= 18, so no further page is requested.
            if (pageOffset + pageLimit >= data.count) {
                mListView.setCanLoadMore(false);
                mListView.setFootViewGone();
            }
            mListView.onLoadMoreComplete(true);
            pageOffset = searchLists.size();
            updateUI();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the list comes before the first result, so positions shift down by one.
        position--;
        if (position < searchLists.size()) {
            UIHelper.startDetailActivity(this, MenuDetailActivity.class,
                    searchLists.get(position).id, searchLists.get(position).name);
        }

    }
}
