/*
 * Shows the video learning screen: a search bar and a list whose header holds one featured video,
 * with the list rows holding a second group of videos. One VideoRecommendProtocol request, sent
 * from doReload, fills both parts through the shared callback, which keeps the response in
 * dataList. Clicks on the header image or a row read their video from dataList. They then play the
 * video at once on wifi, ask for confirmation on other networks, or show a tip when there is no
 * network. Playing starts VideoViewPlayingActivity with the video's id as the "video_id" extra.
 */
package com.ralsadex.recipe.ui.activities.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.entity.VideoInfo;
import com.ralsadex.recipe.protocol.VideoRecommendProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.VideoAdapter;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频学习
 */
public class VideoActivity extends NetworkBaseActivity implements View.OnClickListener, SearchBar.OnSearchKeyListener {
    private SearchBar mSearchBar;
    private VideoRecommendProtocol mProtocol;
    private View headView;
    private VideoAdapter myAdapter;

    private ListView listView;

    private List<VideoInfo> dataList;

    private AsyncImageView imgOne;
    private TextView txOne;


    /**
     * Expects at least two groups: group 0 fills the header and group 1 fills the list rows. Any
     * shorter or empty response, and any failure, shows the fail state instead of content.
     */
    IProviderCallback<ArrayList<VideoInfo>> callback = new IProviderCallback<ArrayList<VideoInfo>>() {

        @Override
        public void onSuccess(ArrayList<VideoInfo> data) {
            if (data == null || data.isEmpty() || data.size() < 2) {
                showFail();
            } else {
                dataList = data;
                // Each group needs at least one entry, because the header reads obj.get(0) of
                // group 0 and the adapter is given group 1.
                if (data.get(0).obj == null || data.get(0).obj.isEmpty() || data.get(1).obj == null || data.get(1).obj.isEmpty()) {
                    showFail();
                } else {
                    imgOne.displayImage(dataList.get(0).obj.get(0).picUrl);
                    txOne.setText(dataList.get(0).obj.get(0).name);


                    showContent();


                    // size the list so that the header and all items are shown in full
                    ViewGroup.LayoutParams linearParams = listView.getLayoutParams();
                    float itemHeight = 0;
                    itemHeight = getResources().getDimension(R.dimen.video_item_height);
                    myAdapter.setData(dataList.get(1).obj);
                    listView.setAdapter(myAdapter);

                    // The height counts the header, count + 1 item heights, count dividers, and
                    // the pixel value DeviceManager.dip2px returns for 60. For example, a 300 px
                    // header, 200 px items, 4 items, 2 px dividers and a 120 px result give 300 +
                    // 1000 + 8 + 120 = 1428 px.
                    linearParams.height = headView.getHeight() + ((int) itemHeight) * (myAdapter.getCount() + 1) + listView.getDividerHeight() * myAdapter.getCount() + DeviceManager
                            .dip2px(VideoActivity.this, 60);
                    listView.setLayoutParams(linearParams);
                    myAdapter.notifyDataSetChanged();

                }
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


    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_video;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View content) {
        super.onContentCreate(savedInstanceState, content);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchBar.setSearchKeyListener(this);

        // The header must be inflated and its views found before the request is sent, because the
        // callback writes into imgOne and txOne.
        listView = (ListView) findViewById(R.id.gv_videos);
        headView = LayoutInflater.from(this).inflate(R.layout.head_view_grid, null);
        imgOne = (AsyncImageView) headView.findViewById(R.id.ima_video_one);
        txOne = (TextView) headView.findViewById(R.id.tx_video_one);
        listView.addHeaderView(headView);


        imgOne.setOnClickListener(this);
        // init must run before loadRefresh, since doReload sends through mProtocol and the
        // callback fills myAdapter.
        init();

        loadRefresh();
    }

    private void init() {
        mProtocol = new VideoRecommendProtocol("101*102", callback);
        // The activity is passed as the adapter's click listener, so row clicks arrive in onClick
        // with R.id.line_one or R.id.line_two.
        myAdapter=new VideoAdapter(this, this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.text_video_learn);
        setTitleIcon(R.drawable.btn_back_selector);
        enableBack(true);
    }

    @Override
    protected void doReload() {
        super.doReload();
        mProtocol.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        // dataList stays null until the first successful response, so clicks made before then are
        // ignored.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        VideoEntity data = null;
        switch (v.getId()) {
            case R.id.line_one:
                // Row views carry their index into group 1 as an Integer tag.
                data = dataList.get(1).obj.get((Integer) v.getTag());
                break;
            case R.id.line_two:
                data = dataList.get(1).obj.get((Integer) v.getTag());
                break;

            case R.id.ima_video_one:
                data = dataList.get(0).obj.get(0);
                break;
        }

        // Wifi plays at once. Any other connection goes through doPlay's confirmation popup first.
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            if (NetworkHelper.sharedHelper().isWifiActive()) {
                play(data);
            } else {
                doPlay(v, data);
            }
        } else {
            showTip(R.string.net_unavailable);
        }
    }

    private void play(VideoEntity data) {
        Intent intent = new Intent(VideoActivity.this, VideoViewPlayingActivity.class);
        // The receiving activity looks up the video by this id.
        intent.putExtra("video_id", data.id);
        startActivity(intent);
    }

    @Override
    public void onKey(String keyword) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // asks for confirmation before playing over a non-wifi connection
    private void doPlay(View v, final VideoEntity data) {
        if (isFinishing()) {
            return;
        }

        YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(this, new BaseBottomPopupWindow.OnBottomWindowClickListener() {
            @Override
            public void onClick(int flag, Object... obj) {
                // Only the confirm button starts playback. Any other flag closes the popup without
                // playing.
                switch (flag) {
                    case R.id.btn_sure:
                        play(data);
                        break;
                }
            }
        });
        dialog.setTitleText(getString(R.string.connect_title));
        dialog.setContentText(getString(R.string.connect_wifi));
        dialog.showAsDropDown(v);
    }

}
