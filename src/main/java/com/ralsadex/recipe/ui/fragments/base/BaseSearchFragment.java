/*
 * Shared search screen built on BaseFragment that binds a list, an empty view and a progress panel
 * from one layout. Subclasses supply init, search and isImpty. initViews runs init before the
 * first search, and every load-more request from the list calls search again. Subclasses show
 * results through updateUI and failures through showFail, and showProgress goes back to the
 * loading state.
 */
package com.ralsadex.recipe.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.recipe.R;

public abstract class BaseSearchFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    protected TListView mListView;
    /**
     * Paging values for subclasses; nothing in this class changes them.
     */
    protected int pageOffset = 0;
    protected final int pageLimit = 10;
    private RelativeLayout emptyView;
    protected String searchText = "";
    private LinearLayout mProgressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);
        mListView = (TListView) parent.findViewById(R.id.list_view);
        emptyView = (RelativeLayout) parent.findViewById(R.id.empty);
        mProgressBar = (LinearLayout) parent.findViewById(R.id.progress);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The search text comes from the hosting activity's intent extra "key". getStringExtra
        // returns null when the extra is absent, and that null replaces the empty default.
        searchText = getActivity().getIntent().getStringExtra("key");
        mListView.setSelector(getResources().getDrawable(R.drawable.setting_item_selector));
        mListView.setOnItemClickListener(this);
        // Pull-to-refresh is off, so only reaching the end of the list triggers more loading.
        mListView.setCanRefresh(false);
        mListView.setCanLoadMore(true);
        mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Starts in the loading state, with the same three visibilities that showProgress sets.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        init();
        search();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadNextPage() {
        search();
    }

    protected abstract void init();

    protected abstract boolean isImpty();

    protected void showProgress() {
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    protected void updateUI() {
        // Empty results and a failure show the same empty view; only isImpty chooses between that
        // view and the list.
        if (isImpty()) {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void showFail() {
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected abstract void search();
}
