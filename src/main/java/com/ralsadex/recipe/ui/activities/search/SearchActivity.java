package com.ralsadex.recipe.ui.activities.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralsadex.base.ui.widgets.indicators.ArrowlinePageIndicator;
import com.ralsadex.base.ui.widgets.indicators.PageIndicator;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.event.SearchEvent;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.PagerAdapter;
import com.ralsadex.recipe.ui.fragments.SearchFuzzyFragment;
import com.ralsadex.recipe.ui.fragments.SearchIngreFragment;
import com.ralsadex.recipe.ui.fragments.SearchVideoFragment;
import com.ralsadex.recipe.ui.widgets.ColorTextView;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts three search fragments in a ViewPager. Tabs, the indicator and the "type" extra all select
 * pages by index.
 */
public class SearchActivity extends NetworkBaseActivity implements SearchBar.OnSearchKeyListener, View.OnClickListener {

    private static final String TAG = "SearchActivity";

    private SearchBar mSearchBar;
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private PagerAdapter mAdapter;
    private String searchText;
    
    private ColorTextView mTab1, mTab2, mTab3;
    
    private int searchType;

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View rootView) {

        super.onContentCreate(savedInstanceState, rootView);
        searchText = this.getIntent().getStringExtra("key");
        // -1 when absent, which leaves initTab on page 0.
        searchType = this.getIntent().getIntExtra("type", -1);
        mPageIndicator = (PageIndicator) rootView.findViewById(R.id.search_Indicator);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mViewPager = (ViewPager) rootView.findViewById(R.id.search_viewpager);
        mTab1 = (ColorTextView) rootView.findViewById(R.id.search_tab1);
        mTab2 = (ColorTextView) rootView.findViewById(R.id.search_tab2);
        mTab3 = (ColorTextView) rootView.findViewById(R.id.search_tab3);
        mSearchBar.setSearchKeyListener(this);
        mSearchBar.setSearchText(searchText);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
        

        // 切换页面
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        // The order of addFragment fixes page indexes 0, 1 and 2, which the tab clicks and
        // searchType rely on.
        mAdapter.addFragment(new SearchFuzzyFragment());
        mAdapter.addFragment(new SearchIngreFragment());
        mAdapter.addFragment(new SearchVideoFragment());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // The indicator is bound after the pager has its adapter, then styled through the concrete
        // ArrowlinePageIndicator type.
        mPageIndicator.setViewPager(mViewPager);
        ((ArrowlinePageIndicator) mPageIndicator).setFades(false);
        ((ArrowlinePageIndicator) mPageIndicator).setSelectedColor(ColorTextView.COLOR_FOCUS);
        
        // Counted once per activity creation, not per query.
        MobclickAgent.onEvent(this, "search_Statistic");   //统计，搜索次数
        
        initTab();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitleText(this.getString(R.string.txt_search_recipe));
        this.setTitleIcon(R.drawable.btn_back_selector);
        this.enableBack(true);
    }

    @Override
    protected void doReload() {
        super.doReload();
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
        // The network is checked first. Offline, no event is published and the pages keep their
        // old results.
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showTip(getString(R.string.tip_net_unavailable));
            return;
        }
        // Empty input is ignored. The pages do not get the keyword directly; they receive it
        // through a SearchEvent on the NotificationCenter.
        if (!input.isEmpty()) {
            // 通知各页面按新关键字搜索
            SearchEvent event = new SearchEvent();
            event.searchText = input;
            NotificationCenter.defaultCenter().publish(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tab1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.search_tab2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.search_tab3:
                mViewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }
    
    /**
     * Types 0–2 pick the matching page. Any other value leaves page 0 from onContentCreate.
     */
    private void initTab(){
        if(searchType!=-1){
            switch (searchType) {
                case Constants.SEARCH_TYPE_FUZZY:
                    mViewPager.setCurrentItem(0);
                    break;
                case Constants.SEARCH_TYPE_INGREDIENTS:
                    mViewPager.setCurrentItem(1);
                    break;
                case Constants.SEARCH_TYPE_VIDEO:
                    mViewPager.setCurrentItem(2);
                    break;

                default:
                    break;
            }
        }
    }
}
