package com.ralsadex.recipe.ui.activities.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchContentEntity;
import com.ralsadex.recipe.entity.SearchContentResponse;
import com.ralsadex.recipe.entity.SearchKey;
import com.ralsadex.recipe.protocol.GetSearchContentProtocol;
import com.ralsadex.recipe.protocol.SearchKeyProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.search.square.SquareSearchCenterActivity;
import com.ralsadex.recipe.ui.adapters.SearchContentAdapter;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 更多搜索页
 * 
 */
public class SearchContentActivity extends NetworkBaseActivity implements SearchBar.OnSearchKeyListener {
    private static final String TAG = "SearchContentActivity";

    private TListView mListView;
    private GetSearchContentProtocol mGetSearchContentProtocol;

    private SearchBar mSearchBar;
    private String searchText;
    private SearchContentAdapter mSearchContentAdapter;

    private final int pageLimit = 20;
    /**
     * The number of items loaded so far, used as the offset of the next request.
     */
    private int pageOffset = 0;

    private List<SearchContentEntity> mSearchLists = new ArrayList<SearchContentEntity>();

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_search_content;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View rootView) {

        super.onContentCreate(savedInstanceState, rootView);

        searchText = this.getIntent().getStringExtra("key");

        mListView = (TListView) findViewById(R.id.list_view);
        View headerView = LayoutInflater.from(this).inflate(R.layout.headview_searchbar_layout, null);
        mSearchBar = (SearchBar) headerView.findViewById(R.id.search_bar);
        mSearchContentAdapter = new SearchContentAdapter(this);
        // Built with offset 0; loadNextPage writes the current offset into the protocol before
        // each send.
        mGetSearchContentProtocol = new GetSearchContentProtocol(pageOffset, pageLimit, callback);

        mListView.addHeaderView(headerView);
        mListView.setCanRefresh(false);
        mListView.setCanLoadMore(true);
        mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        mListView.setAdapter(mSearchContentAdapter);
        mSearchBar.setSearchKeyListener(this);
        // A missing "key" extra shows as empty text.
        mSearchBar.setSearchText(searchText == null ? "" : searchText);
        loadRefresh();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitleText(this.getString(R.string.app_name));
        this.setTitleIcon(R.drawable.btn_back_selector);
        this.enableBack(true);
        // When the recommendation arrives it replaces the text taken from the "key" extra.
        SearchKeyProtocol searchKeyProtocol = new SearchKeyProtocol("searchrecommend",
                new IProviderCallback<SearchKey>() {

                    @Override
                    public void onFailed(int code, String msg, Object obj) {
                        NLog.e(TAG, "error %d %s", code, msg);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(SearchKey obj) {
                        try {
                            mSearchBar.setSearchText(obj.getData().get(0).getSearchKey());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        searchKeyProtocol.send();
    }

    private void loadNextPage() {
        if (mGetSearchContentProtocol != null) {
            mGetSearchContentProtocol.offset = pageOffset;
            mGetSearchContentProtocol.send();
        }
    }

    @Override
    protected void doReload() {
        super.doReload();
        // Resends with whatever offset the protocol last held.
        mGetSearchContentProtocol.send();
    }

    IProviderCallback<SearchContentResponse> callback = new IProviderCallback<SearchContentResponse>() {

        @Override
        public void onSuccess(SearchContentResponse data) {
            if (data == null) {
                return;
            }
            if (data.data.size() > 0) {
                mSearchLists.addAll(data.data);
            }
            // Uses the offset from before this page. With offset 0, limit 20 and count 35, loading
            // continues; at offset 20, 40 >= 35, so it stops.
            if (pageOffset + pageLimit >= data.count) {
                mListView.setCanLoadMore(false);
                mListView.setFootViewGone();
            }
            mListView.onLoadMoreComplete(true);
            // Advancing by the list size, not by pageLimit, keeps a short page from skipping
            // items.
            pageOffset = mSearchLists.size();
            updateUI();
            showContent();
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            // A failure on any page, not just the first, switches to the fail view.
            showFail();
        }

        @Override
        public void onCancel() {
        }
    };

    private void updateUI() {
        mSearchContentAdapter.setData(mSearchLists);
    }

    /**
     * A search here does not filter this list. It opens SquareSearchCenterActivity with type 0.
     */
    @Override
    public void onKey(String input) {
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showTip(getString(R.string.tip_net_unavailable));
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            MobclickAgent.onEvent(this, "beauty_search_btn_click");
            UIHelper.startSearchActivity(this, SquareSearchCenterActivity.class, 0, input);
        }
    }
}
