package com.ralsadex.recipe.ui.activities.search;

import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.protocol.SearchSimpleProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseSearchActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.utils.UIHelper;

/**
 *
 * 更多搜索页
 *
 */
public class SearchSimpleActivity extends BaseSearchActivity {

    private SearchSimpleProtocol mSearchSimpleProtocol;

    @Override
    protected void init() {
        mSearchSimpleProtocol = new SearchSimpleProtocol(pageOffset,pageLimit,searchCallback);
    }

    @Override
    protected void search() {
        // Cancels the pending request first, then resends with the current name and offset.
        mSearchSimpleProtocol.cancel();
        mSearchSimpleProtocol.name = searchText;
        mSearchSimpleProtocol.offset = pageOffset;
        mSearchSimpleProtocol.send();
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
            // For example, offset 0 and count 7 stops after one page.
            if (pageOffset + pageLimit >= data.count) {
                mListView.setCanLoadMore(false);
                mListView.setFootViewGone();
            }
            mListView.onLoadMoreComplete(true);
            // The next request starts after everything appended so far.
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
        // List positions run one ahead of searchLists indexes because a row precedes the results.
        position--;
        if (position < searchLists.size()) {
            UIHelper.startDetailActivity(this, MenuSimpleDetailActivity.class,
                    searchLists.get(position).id, searchLists.get(position).name);
        }

    }
}
