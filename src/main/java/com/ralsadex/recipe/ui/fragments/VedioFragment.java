/*
 * Shows a video list whose header holds one featured video, filled first from the VideoDbProvider
 * cache and then from a VideoRecommendProtocol request. Both sources are a list of groups: the
 * first entry of group 0 fills the header, and group 1's entries feed VideoAdapter. onClick finds
 * the tapped entry, then plays it at once on Wi-Fi, asks for confirmation on other connections,
 * and shows a tip when offline. onKey starts a video search, and scrolling toggles the
 * MainTabActivity bar.
 */
package com.ralsadex.recipe.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.VideoDbProvider;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.entity.VideoInfo;
import com.ralsadex.recipe.listeners.ListViewScrollStateListener;
import com.ralsadex.recipe.listeners.QuickReturnListViewOnScrollListener;
import com.ralsadex.recipe.protocol.VideoRecommendProtocol;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.VideoAdapter;
import com.ralsadex.recipe.ui.fragments.base.NetworkBaseFragment;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.OnEventHelper;
import com.ralsadex.recipe.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VedioFragment extends NetworkBaseFragment implements View.OnClickListener, SearchBar.OnSearchKeyListener {

    private static final String TAG = "VedioFragment";
    private ListView listView;
    private AsyncImageView imgOne;
    private TextView txOne;
    private VideoAdapter myAdapter;
    private View headView;
    private VideoRecommendProtocol mProtocol;
    private VideoDbProvider dbProvider;
    /**
     * Groups currently displayed, from cache or network; whether it is empty decides if a failure
     * replaces the screen or the shown content is kept.
     */
    private List<VideoInfo> dataList;
    private Activity mActivity;
    private RelativeLayout mSearchContainer;
    
    IProviderCallback<ArrayList<VideoInfo>> callback = new IProviderCallback<ArrayList<VideoInfo>>() {

        @Override
        public void onSuccess(ArrayList<VideoInfo> data) {
            // A reply is used only if it has at least two groups and both of the first two have
            // non-empty entry lists; anything else is treated like a failure.
            if (data != null && !data.isEmpty() && data.size() >= 2 && data.get(0).obj != null && !data.get(0).obj.isEmpty() && data.get(1).obj != null && !data.get(1).obj.isEmpty()) {
                // Switches to the content view only when nothing was shown before, i.e. on a first
                // load without cache.
                if (dataList == null || dataList.isEmpty()) {
                    showContent();
                }
                dataList = data;
                imgOne.displayImage(dataList.get(0).obj.get(0).picUrl);
                txOne.setText(dataList.get(0).obj.get(0).name);
                myAdapter.setData(dataList.get(1).obj);
                myAdapter.notifyDataSetChanged();
            } else if (dataList == null || dataList.isEmpty()) {
                showFail();
            }

        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            // Same rule as an unusable reply: the cached content stays visible on network failure.
            if (dataList == null || dataList.isEmpty()) {
                showFail();
            }

        }

        @Override
        public void onCancel() {
        }
    };
    private QuickReturnListViewOnScrollListener mScrollListener;

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_vedio;
    }

    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);
        listView = (ListView) view.findViewById(R.id.gv_videos);
        // Inflated without a parent and added as a list header, so the featured video scrolls with
        // the rows.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_view_grid, null);
        mSearchContainer= (RelativeLayout) headView.findViewById(R.id.header_view);
        imgOne = (AsyncImageView) headView.findViewById(R.id.ima_video_one);
        txOne = (TextView) headView.findViewById(R.id.tx_video_one);
        listView.addHeaderView(headView);
        // Only the featured image is wired here; row clicks reach onClick through the adapter,
        // which receives this fragment in initViews.
        imgOne.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Built once and reused by LoadData and doReload; every reply arrives in callback.
        mProtocol = new VideoRecommendProtocol("101*102", callback);
        myAdapter = new VideoAdapter(getActivity(), this);
        listView.setAdapter(myAdapter);
        mScrollListener = new QuickReturnListViewOnScrollListener.Builder(
				QuickReturnListViewOnScrollListener.QuickReturnViewType.HEADER).setListViewScrollStateListener(
				scrollStateListener).build();
		listView.setOnScrollListener(mScrollListener);
        dbProvider = new VideoDbProvider();
        // Must run after dbProvider and myAdapter exist, since LoadData uses both.
        LoadData();
    }

    private void LoadData() {
        // Like the network path, a non-empty cache is read as group 0 with at least one entry plus
        // a group 1.
        dataList = dbProvider.findAll();
        if (dataList != null && !dataList.isEmpty()) {
            showContent();
            imgOne.displayImage(dataList.get(0).obj.get(0).picUrl);
            txOne.setText(dataList.get(0).obj.get(0).name);
            myAdapter.setData(dataList.get(1).obj);
            myAdapter.notifyDataSetChanged();
            // Cached content is shown immediately, and the request then replaces it with fresh
            // data.
            mProtocol.send();
        } else {
            // With no cache, loading is handed to the base class's loadRefresh.
            loadRefresh();
        }
    }

    @Override
    protected void doReload() {
        super.doReload();

        mProtocol.send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped before anything opens.
        if(UIHelper.isFastDoubleClick()) return ;
        if (dataList == null || dataList.isEmpty())
            return;
        VideoEntity entity = null;
        switch (v.getId()) {
            case R.id.line_one:
                // Row views carry their index into group 1 as the tag, e.g. tag 3 picks the fourth
                // entry; both row ids use the same lookup.
                entity = dataList.get(1).obj.get((Integer) v.getTag());
                break;
            case R.id.line_two:
                entity = dataList.get(1).obj.get((Integer) v.getTag());
                break;
            case R.id.ima_video_one:
                entity = dataList.get(0).obj.get(0);
                break;
        }

        // The featured image has no tag set here, so only tagged row taps send the statistic
        // event.
        if (v.getTag() != null) {
            MobclickAgent.onEvent(getActivity(), OnEventHelper.getEventRadioTopicStatistic((Integer) v.getTag()));
        }
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            if (NetworkHelper.sharedHelper().isWifiActive()) {
                play(entity);
            } else {
                // On a non-Wi-Fi connection the user confirms first in a popup anchored to the
                // tapped view.
                doPlay(v,entity);
            }
        } else {
            showTip(R.string.net_unavailable);
        }

    }

    private void play(VideoEntity entity) {
        Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
        intent.putExtra("video_id", entity.id);
        startActivity(intent);
    }
    @Override
	public void onResume() {
		super.onResume();
	}

    // not on wifi: ask the user before playing over mobile data
    private void doPlay(View v,final VideoEntity entity) {
    	// Only the confirm button starts playback; any other id does nothing.
    	YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(getActivity(), new BaseBottomPopupWindow.OnBottomWindowClickListener() {
			@Override
			public void onClick(int what, Object... values) {
				switch(what){
				case R.id.btn_sure :
					play(entity);
					break;
				default:
					break;
				}
			}
		});
    	dialog.setTitleText(getString(R.string.connect_title));
    	dialog.setContentText(getString(R.string.connect_wifi));
    	dialog.showAsDropDown(v);;
    }

    @Override
    public void onKey(String input) {
        // Offline, a tip is shown and no search starts; empty input is ignored.
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showTip(getString(R.string.tip_net_unavailable));
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            UIHelper.startSearchActivity(getActivity(), SearchActivity.class,
                    Constants.SEARCH_TYPE_VIDEO, input);
        }
        
       
    }
    
    /**
     * Casts the attached activity to MainTabActivity, so this fragment must be hosted by one.
     */
    private ListViewScrollStateListener scrollStateListener = new ListViewScrollStateListener() {
		@Override
		public void onScrollStateUp() {
			((MainTabActivity)mActivity).showBar();
		}

		@Override
		public void onScrollStateDown() {
			((MainTabActivity)mActivity).hideBar();
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

}
