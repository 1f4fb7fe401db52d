/*
 * Shows the food types for one hot category in a grid, and turns a tapped type or typed search
 * text into a fuzzy search. The category id from the launching intent is fixed into the
 * HotTypeProtocol at creation. Each doReload resends that request; its callback stores the list in
 * mList and the adapter, then a Handler message shows the content. Clicks read their category from
 * mList by position, so the grid and mList must hold the same list.
 */
package com.ralsadex.recipe.ui.activities.classification;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.FoodType;
import com.ralsadex.recipe.protocol.HotTypeProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.adapters.HotTypeAdapter;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.ui.widgets.TGridView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

/**
 * 热点分类
 */
public class HotTypeActivity extends NetworkBaseActivity implements SearchBar.OnSearchKeyListener,
        AdapterView.OnItemClickListener {

    private HotTypeProtocol mHotTypeProtocol;
    private TGridView mGridView;
    private HotTypeAdapter mHotTypeAdapter;

    private SearchBar mSearchBar;
    private int id;
    private ArrayList<FoodType> mList;

    @Override
    protected int getSubContentLayout() {
        return R.layout.hot_type_activity;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View content) {
        super.onContentCreate(savedInstanceState, content);
        mGridView = (TGridView) findViewById(R.id.hot_type_list);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        // A missing "id" extra yields -1, which is still passed to the protocol unchanged.
        id = getIntent().getIntExtra("id", -1);
        mHotTypeProtocol = new HotTypeProtocol(id, callback);
        mHotTypeAdapter = new HotTypeAdapter(this);
        mGridView.setAdapter(mHotTypeAdapter);
        // A fully transparent drawable (color 0) replaces the default selector, so pressed cells
        // show no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setOnItemClickListener(this);
        mSearchBar.setSearchKeyListener(this);

        loadRefresh();
    }

    @Override
    protected boolean loadRefresh() {
        return super.loadRefresh();
    }

    /**
     * A null result is ignored, which leaves the previous list and the current screen state in
     * place; a failure switches to the fail view, and a cancel does nothing.
     */
    IProviderCallback<ArrayList<FoodType>> callback = new IProviderCallback<ArrayList<FoodType>>() {

        @Override
        public void onSuccess(ArrayList<FoodType> data) {
            if (data != null) {
                mList = data;
                mHotTypeAdapter.setData(data);
                // The Handler was created with the activity on the main thread, so showing content
                // and refreshing the grid run there whichever thread delivers onSuccess.
                mHandler.sendEmptyMessage(0);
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

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showContent();
                    mHotTypeAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void initTitle() {
        super.initTitle();
        // The title is the "name" extra, which is null when the launcher sends none.
        String name = getIntent().getStringExtra("name");
        setTitleText(name);
        setTitleIcon(R.drawable.btn_back_selector);
        enableBack(true);
    }

    @Override
    protected void doReload() {
        super.doReload();
        // The protocol keeps the id given at creation, so every reload asks for the same category.
        mHotTypeProtocol.send();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onKey(String input) {
        // Empty or null text is ignored; any other text starts a fuzzy search.
        if (!TextUtils.isEmpty(input)) {
            UIHelper.startSearchActivity(this, SearchActivity.class, Constants.SEARCH_TYPE_FUZZY, input);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The tapped position indexes mList, which holds the same list the adapter shows; the
        // category is read before the network check.
        String input = mList.get(position).getCategory();
        // Without a network only the tip is shown and no search starts, even for a valid category.
        if(!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showTip(getString(R.string.tip_net_unavailable));
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            UIHelper.startSearchActivity(this, SearchActivity.class, Constants.SEARCH_TYPE_FUZZY, input);
        }
    }
}
