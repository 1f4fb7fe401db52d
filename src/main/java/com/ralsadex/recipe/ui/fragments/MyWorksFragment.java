/*
 * Shows the first page of at most five of the account's works, read from MyWorksProvider, in a
 * list whose footer opens the full UserWorksActivity. loadData runs on a new thread, from
 * initViews and on UPDATE_FRAGEMENT_MYWORKS events, and posts its result to the main thread. There
 * myWorks and pageList are replaced, and updateView sets visibility, gives the list a fixed height
 * and publishes that height in a ViewPagerEvent for the containing pager. Item taps open a detail
 * screen chosen by the work's type.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.MyWorksProvider;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.user.UserWorksActivity;
import com.ralsadex.recipe.ui.activities.user.ViewPagerEvent;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.UserMyWorksAdapter;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MyWorksFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Page size, and also the threshold for the footer: with more than 5 stored works the "load
     * more" footer is shown.
     */
    private static final int MAX_ITEM = 5;

    /**
     * The heights below are in dp, converted by getHeight into the list's fixed pixel height.
     */
    private static final int ITEM_HEIGHT = 190;
    private static final int ITEM_DIVIDER_HEIGHT = 2;
    private static final int ITEM_PEDDING = 50;
    private static final int FOODER_HEITHT = 50;
    private static final int ITEM_PEDDING_BOTTOM = 10;

    private MyWorksProvider dbProvider;
    private UserMyWorksAdapter myWorksAdapter;
    private LinearLayout hint;
    private ListView myWorksList;
    private List<MyWorksEntity> myWorks;
    /**
     * Always 0, so the page always starts at the first stored work.
     */
    private static final int pageOffset = 0;
    private LinearLayout footerItem;
    private TextView loadMore;
    private View mfooterView;
    /**
     * Rows handed to the adapter; its contents are replaced only on the main thread, in loadData's
     * posted runnable.
     */
    private List<MyWorksEntity> pageList = new ArrayList<MyWorksEntity>();

    /**
     * loadData runs on worker threads and posts its result here, to the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Subscriber<MyUpdateEvent> mSubscriber = new Subscriber<MyUpdateEvent>() {

        @Override
        public void onEvent(final MyUpdateEvent event) {
            if (event == null) {
                return;
            }
            switch (event.updateType) {
                case MyUpdateEvent.UPDATE_FRAGEMENT_MYWORKS:
                    // Type 10 reloads from the database off the main thread; loadData replaces both
                    // lists on the main thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loadData();
                        }
                    }).start();
                    break;
            }

        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mywoks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().unsubscribe(MyUpdateEvent.class, mSubscriber);
    }

    @Override
    protected void findViewByIds(View v) {
        super.findViewByIds(v);
        myWorksList = (ListView) v.findViewById(R.id.myworks_list);
        hint = (LinearLayout) v.findViewById(R.id.hint);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The provider is bound to the account that is current when initViews runs.
        dbProvider = new MyWorksProvider(AccountManager.getInstance().getAccount());
        myWorksAdapter = new UserMyWorksAdapter(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        mfooterView = layoutInflater.inflate(R.layout.list_item_load_more, null);
        footerItem = (LinearLayout) mfooterView.findViewById(R.id.footer_item);
        loadMore = (TextView) mfooterView.findViewById(R.id.load_more);
        // The footer is added before setAdapter, which older Android ListView versions require.
        myWorksList.addFooterView(mfooterView);
        myWorksList.setAdapter(myWorksAdapter);
        myWorksList.setOnItemClickListener(this);
        footerItem.setOnClickListener(this);
        // The footer starts with the end-of-list text; updateView swaps in the load-more text when
        // there are more than MAX_ITEM works.
        loadMore.setText(getString(R.string.p2refresh_doing_end_refresh));
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }).start();
        // The subscription is made after the first load has started, and pairs with the
        // unsubscribe in onDestroy.
        NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class, mSubscriber);
    }

    private void updateView() {
        // A non-empty page shows the list, sizes it and publishes its height; an empty page shows
        // the hint and publishes the fixed empty height.
        if (pageList != null && pageList.size() != 0) {
            hint.setVisibility(View.GONE);
            myWorksList.setVisibility(View.VISIBLE);
            if (myWorks.size() > MAX_ITEM) {
                footerItem.setVisibility(View.VISIBLE);
                loadMore.setText(getString(R.string.appfw_pull_to_refresh_load_more));
            } else {
                footerItem.setVisibility(View.GONE);
            }
            myWorksAdapter.setData(pageList);
            measureLayout();
            notifyUpdate();
        } else {
            showHint();
            notifyUpdate();
        }
    }

    /**
     * Gives the list a fixed height from getHeight so that every row of the page is laid out at
     * once.
     */
    private void measureLayout() {
        if (pageList == null || pageList.size() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = myWorksList.getLayoutParams();
        params.height = getHeight();
        myWorksList.setLayoutParams(params);
    }

    /**
     * For 3 rows: per = dp(190) + dp(3*2) = 196dp, height = 3*196 + 10 = 598dp. One row adds a
     * footer allowance: 192 + 50 + 10 = 252dp. A full page with more than 5 stored works gives
     * 5*200 + 10 + 50 = 1060dp. Each part is converted separately, so pixel rounding can add up.
     */
    private int getHeight() {
        int height = 0;
        if (pageList == null || pageList.size() == 0) {
            height = 0;
        } else {
            int item = pageList.size();
            int per = DeviceManager.dip2px(getActivity(), ITEM_HEIGHT)
                    + DeviceManager.dip2px(getActivity(), item * ITEM_DIVIDER_HEIGHT);
            height = item * per;
            if (item == 1) {
                height = height + DeviceManager.dip2px(getActivity(), FOODER_HEITHT);// 增加底部footLayout的高度
            }
            height += DeviceManager.dip2px(getActivity(), ITEM_PEDDING_BOTTOM);// 高度+10dp
            if (myWorks.size() > MAX_ITEM) {
                height += DeviceManager.dip2px(getActivity(), FOODER_HEITHT);// 增加底部footLayout的高度
            }
        }
        return height;
    }

    private void showHint() {
        hint.setVisibility(View.VISIBLE);
        myWorksList.setVisibility(View.GONE);
        footerItem.setVisibility(View.GONE);
    }

    private void notifyUpdate() {
        // Type 1 marks this height report for the pager; an empty page reports the
        // myworks_viewpage_empty_height dimension and any other reports getHeight.
        ViewPagerEvent key = new ViewPagerEvent();
        key.type = 1;
        if (pageList == null || pageList.size() == 0) {
            key.height = (int) getActivity().getResources().getDimension(
                    R.dimen.myworks_viewpage_empty_height);
            NotificationCenter.defaultCenter().publish(key);
        } else {
            key.height = getHeight();
            NotificationCenter.defaultCenter().publish(key);
        }
    }

    private void loadData() {
        // Runs on a worker thread. The page is built apart, and both lists are replaced on the
        // main thread, which the adapter reads them from.
        final List<MyWorksEntity> allWorks = dbProvider.findAll();
        final List<MyWorksEntity> newPage = new ArrayList<MyWorksEntity>();
        if (allWorks != null && allWorks.size() != 0) {
            // With pageOffset 0 this is min(size, MAX_ITEM) from index 0: 8 works give subList(0,
            // 5), 3 works give subList(0, 3).
            int pagBegin = MAX_ITEM * pageOffset;
            int pageCount = allWorks.size();
            if (allWorks.size() >= MAX_ITEM) {
                pageCount = MAX_ITEM;
            }
            newPage.addAll(allWorks.subList(pagBegin, pagBegin + pageCount));
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The full list and the page are replaced together on the main thread, so
                // updateView and onItemClick see matching data.
                myWorks = allWorks;
                pageList.clear();
                pageList.addAll(newPage);
                updateView();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes myWorks, the full list; since the page always starts at index 0,
        // the first MAX_ITEM entries line up with the rows shown.
        MyWorksEntity work = myWorks.get(position);
        // Type 0 opens the recipe detail by recipeId and name, types 1 and 2 the simple detail by
        // id and description, type 3 the video player with "video_id", and any other type is
        // ignored.
        switch (work.type) {
            case 0:// 打开菜谱详情
                UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class,
                        work.recipeId, work.name);
                break;
            case 1:// 打开图文详情
            case 2:
                UIHelper.startDetailActivity(getActivity(), MenuSimpleDetailActivity.class,
                        work.id, work.description);
                break;
            case 3:// 打开视频详情
                Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
                intent.putExtra("video_id", work.videoId);
                startActivity(intent);
                break;
            default:// 其他情况不予处理
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The footer tap opens the full works screen.
        switch (v.getId()) {
            case R.id.footer_item:
                UIHelper.startActivity(getActivity(), UserWorksActivity.class);
                break;
            default:
                break;
        }
    }

}
