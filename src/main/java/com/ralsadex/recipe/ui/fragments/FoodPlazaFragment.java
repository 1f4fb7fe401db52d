/*
 * Builds a food plaza screen: a list whose header holds an auto-advancing recommendation pager and
 * two featured tiles, and whose rows come from a fourth data group. initViews reads cached
 * FoodPlazaInfo groups from the database provider. If exactly four are cached it shows them at
 * once and still sends a network request; otherwise it calls loadRefresh. The request callback
 * replaces dataList and calls showView, which fills the pager, the tiles and the list from groups
 * 0 to 3 in that order. A Timer posts message 1 to the handler to advance the pager, and taps on
 * tiles or rows open a page through startPage.
 */
package com.ralsadex.recipe.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.FoodPlazaDbProvider;
import com.ralsadex.recipe.entity.FoodPlazaInfo;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.listeners.ListViewScrollStateListener;
import com.ralsadex.recipe.listeners.QuickReturnListViewOnScrollListener;
import com.ralsadex.recipe.protocol.FoodPlazaProtocol;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.activities.special.SpecialActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.PlazaListAdapter;
import com.ralsadex.recipe.ui.adapters.RecommendPageAdapter;
import com.ralsadex.recipe.ui.fragments.base.NetworkBaseFragment;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.utils.OnEventHelper;
import com.ralsadex.recipe.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 美食广场
 *
 */
public class FoodPlazaFragment extends NetworkBaseFragment implements View.OnClickListener, SearchBar.OnSearchKeyListener {

    public static String TAG = FoodPlazaFragment.class.getSimpleName();

    /**
     * Set in onAttach and cast to MainTabActivity by the scroll listener, so the host must be that
     * activity.
     */
    private Activity mActivity;

    private RelativeLayout searchContainer;

    private View headView;

    /**
     * Null means no timer is running; startTimer and endTimer use this as the flag, so at most one
     * timer exists at a time.
     */
    private Timer timer;

    private AsyncImageView collectImage;

    private AsyncImageView bakingImage;

    private TextView collectTv;

    private TextView bakingTv;

    private ViewPager recommendPager;

    /**
     * Groups two to four are kept after showView so the click handlers can read them later.
     */
    private ArrayList<RecipeInfo> courtTwo;

    ArrayList<RecipeInfo> courtThree;

    ArrayList<RecipeInfo> courtFour;

    private ListView courtlistView;

    private RecommendPageAdapter recommendAdapter;

    private FoodPlazaProtocol mProtocol;

    private PlazaListAdapter mAdapter;

    /**
     * Treated as valid only when it holds exactly four groups; every size check in this class
     * tests for 4.
     */
    private List<FoodPlazaInfo> dataList;

    private FoodPlazaDbProvider dbProvider;

    private QuickReturnListViewOnScrollListener mScrollListener;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment. This lets
     * the timer thread's messages update the pager on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // From item 0 the pager jumps straight to 10000 rather than 1; from any other
                    // item it moves forward by one, e.g. 10000 then 10001 on the next tick.
                    if (recommendPager.getCurrentItem() == 0) {
                        recommendPager.setCurrentItem(10000);
                    } else {
                        recommendPager.setCurrentItem(
                                recommendPager.getCurrentItem() + 1);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The analytics event uses the raw list position, so the header offset is included.
            MobclickAgent.onEvent(getActivity(), OnEventHelper.getEventDetailTopicStatistic(position));
            // position 0 is the list header
            int index = position - 1;
            // Position 1 maps to courtFour index 0. Taps on the header, or on positions beyond the
            // current list, are ignored.
            if (index < 0 || courtFour == null || index >= courtFour.size()) {
                return;
            }
            startPage(courtFour.get(index));
        }
    };

    public FoodPlazaFragment() {
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_food_plaza;
    }

    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);
        courtlistView = (ListView) view.findViewById(R.id.food_court_list);
        courtlistView.setOnItemClickListener(itemListener);

        // The header must exist before initViews adds it to the list and sets the pager adapter.
        creatHeadView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The quick-return listener reports scroll direction to scrollStateListener, which shows
        // or hides the host's bar.
        mScrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnListViewOnScrollListener.QuickReturnViewType.HEADER)
                .setListViewScrollStateListener(scrollStateListener)
                .build();

        courtlistView.setOnScrollListener(mScrollListener);

        // The header is added before setAdapter, which older ListView versions require.
        courtlistView.addHeaderView(headView);

        // 初始化适配器
        recommendAdapter = new RecommendPageAdapter(getActivity());
        recommendPager.setAdapter(recommendAdapter);

        mAdapter = new PlazaListAdapter(getActivity());
        courtlistView.setAdapter(mAdapter);


        // The callback passed here receives every response, both from this send and from doReload.
        mProtocol = new FoodPlazaProtocol("1*2*3*4", callback);
        dbProvider = new FoodPlazaDbProvider();
        dataList = dbProvider.findAll();

        // A complete cached set is shown at once, and the request still goes out so fresh data can
        // replace it.
        if (null != dataList && dataList.size() == 4) {
            showContent();

            showView();

            mProtocol.send();

        } else {
            // With no usable cache, loadRefresh is called and the screen waits for the callback.
            loadRefresh();
        }

    }

    @Override
    protected void doReload() {
        super.doReload();
        // Reload resends the same protocol, and the result goes through the callback below.
        mProtocol.send();
    }

    private void creatHeadView() {
        // The header is inflated with no parent because the ListView attaches it later through
        // addHeaderView.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.plaza_list_head, null);

        searchContainer = (RelativeLayout) headView.findViewById(R.id.header_view);

        recommendPager = (ViewPager) headView.findViewById(R.id.viewpager);
        recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float mPagerOffset,
                                       int mPagerOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is idle and state 1 is dragging. Auto-advance pauses while the user
                // drags and resumes when the pager settles; state 2 (settling) changes nothing.
                switch (state) {
                    case 0:
                        startTimer();
                        break;
                    case 1:
                        endTimer();
                        break;
                    default:
                        break;
                }
            }
        });

        collectImage = (AsyncImageView) headView.findViewById(R.id.iv_collect);
        collectImage.setOnClickListener(this);
        bakingImage = (AsyncImageView) headView.findViewById(R.id.iv_baking);
        bakingImage.setOnClickListener(this);
        collectTv = (TextView) headView.findViewById(R.id.tv_collect);
        bakingTv = (TextView) headView.findViewById(R.id.tv_baking);
    }

    /**
     * 显示view
     */
    private void showView() {

        // Stopping first means a redraw never leaves a timer running for a pager with three or
        // fewer items.
        endTimer();

        ArrayList<RecipeInfo> courtOne = dataList.get(0).obj;

        // Each group is checked in turn. The first missing or empty group calls showFail and
        // returns, so the later widgets keep their previous content.
        if (null == courtOne || courtOne.isEmpty()) {
            showFail();
            return;
        }

        recommendAdapter.setData(courtOne);
        recommendAdapter.notifyDataSetChanged();
        // Auto-advance needs more than three items. For example, with 4 items the timer starts and
        // the immediate message moves the pager from 0 to 10000.
        if (courtOne.size() > 3) {
            startTimer();
            mHandler.sendEmptyMessage(1);
        }

        courtTwo = dataList.get(1).obj;
        if (null == courtTwo || courtTwo.isEmpty()) {
            showFail();
            return;
        }
        // The first item of group two is forced to VIDEO type, so the collect tile always opens
        // the video player. This changes the list object held in dataList.
        courtTwo.get(0).setType(Constants.VIDEO);
        String urlCollect = courtTwo.get(0).getPic();
        collectTv.setText(courtTwo.get(0).getName());

        collectImage.displayImage(urlCollect);

        courtThree = dataList.get(2).obj;
        if (null == courtThree || courtThree.isEmpty()) {
            showFail();
            return;
        }
        String urlBaking = courtThree.get(0).getPic();
        bakingTv.setText(courtThree.get(0).getName());
        bakingImage.displayImage(urlBaking);

        courtFour = dataList.get(3).obj;
        if (null == courtFour || courtFour.isEmpty()) {
            showFail();
            return;
        }
        mAdapter.setData(courtFour);
        mAdapter.notifyDataSetChanged();
    }

    IProviderCallback<ArrayList<FoodPlazaInfo>> callback = new IProviderCallback<ArrayList<FoodPlazaInfo>>() {

        @Override
        public void onSuccess(ArrayList<FoodPlazaInfo> data) {

            // Content is already visible from a valid cache, so a new 4-entry result replaces it
            // and redraws; anything else keeps the cache. With nothing shown, only a 4-entry
            // result switches to content.
            if (dataList != null && dataList.size() == 4) {
                if (data != null && data.size() == 4) {
                    dataList = data;
                    showView();
                }
            } else {
                if (data != null && data.size() == 4) {
                    dataList = data;
                    showContent();
                    showView();
                } else {
                    showFail();
                }
            }

        }

        @Override
        public void onFailed(int responseCode, String responseMsg, Object obj) {
            // A failure shows the fail state only when no complete set is on screen; otherwise the
            // cached content stays.
            if (dataList == null || dataList.size() != 4) {
                showFail();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private void startTimer() {
        // The guard prevents a second timer when startTimer is called while one is already
        // running, for example on repeated idle states.
        if (timer == null) {
            // This is a daemon timer. Its first tick comes after 5000 ms and then one every 5000
            // ms, each on the timer thread, so it only posts to the handler.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }, 5000, 5000);
        }
    }

    private void endTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so clearing the field lets startTimer
            // create a new one.
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collect:
                // The tiles can be tapped before any data has loaded, so an empty or null group
                // does nothing.
                if (courtTwo != null && !courtTwo.isEmpty())
                    startPage(courtTwo.get(0));
                break;
            case R.id.iv_baking:
                if (courtThree != null && !courtThree.isEmpty())
                    startPage(courtThree.get(0));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the page matching the item's type: recipe detail, special topic or video.
     *
     * @param foodCourtInfo
     */
    private void startPage(RecipeInfo foodCourtInfo) {
        // Only RECIPE, THEME and VIDEO types open a page; any other type returns without doing
        // anything.
        final Intent intent;
        if (foodCourtInfo.getType() == Constants.RECIPE) {
            intent = new Intent(getActivity(), MenuDetailActivity.class);
            // The recipe and theme pages receive both the related id and the name, while the video
            // page receives only the id.
            intent.putExtra("detailId",
                    foodCourtInfo.getRelatedId());
            intent.putExtra("detailName",
                    foodCourtInfo.getName());
            getActivity().startActivity(intent);

        }

        else if (foodCourtInfo.getType() == Constants.THEME) {
            intent = new Intent(getActivity(), SpecialActivity.class);
            intent.putExtra("specialId",
                    foodCourtInfo.getRelatedId());
            intent.putExtra("specialName",
                    foodCourtInfo.getName());
            getActivity().startActivity(intent);
        }

        else if (foodCourtInfo.getType() == Constants.VIDEO) {
            intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
            intent.putExtra("video_id",
                    foodCourtInfo.getRelatedId());
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so it stops posting pager moves once the fragment is
        // destroyed.
        endTimer();
    }

    @Override
    public void onKey(String key) {
        // 跳转到搜索页
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            // With no network a tip is shown and the key is dropped; an empty key is ignored and
            // nothing opens.
            showTip(getString(R.string.tip_net_unavailable));
        } else if (!TextUtils.isEmpty(key)) {
            UIHelper.startSearchActivity(getActivity(), SearchActivity.class, Constants.SEARCH_TYPE_FUZZY, key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ListViewScrollStateListener scrollStateListener = new ListViewScrollStateListener() {

        // Scrolling back up shows the host's bar again.
        @Override
        public void onScrollStateUp() {
            ((MainTabActivity) mActivity).showBar();
        }

        @Override
        public void onScrollStateDown() {
            ((MainTabActivity) mActivity).hideBar();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used only by scrollStateListener.
        mActivity = activity;
    }
}
