/*
 * Plays one video whose id comes from the "video_id" intent extra, and lets the user collect it.
 * Playback needs two things that can arrive in either order: the fetched VideoEntity, from the
 * callback, and the fragment's ready signal, from onFragmentReady. The isReady flag and a non-null
 * videoEntity make sure playVideo runs once both are present. playVideo chooses a comma-separated
 * list of segment URLs for the current network type. onCompletion then steps through that list
 * using position. A network listener is registered in onCreate and removed in onDestroy.
 */
package com.ralsadex.recipe.ui.activities.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.VideoProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.video.VideoPlayerFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends BaseActivity implements VideoPlayerFragment.VideoPlayerFragmentListener {

    private final static String TAG = "VideoPlayerActivity";

    private VideoPlayerFragment videoPlayFragment;
    private VideoProtocol videoProtocol;
    private String id;
    private CollectionProtocol collectionProtocol;
    private CollectionProvider collectionProvider;
    private FragmentManager mFragMgr;
    private VideoEntity videoEntity;
    private AccountManager mAccountManager;
    /**
     * Segment URLs of the chosen quality. They stay null until initVideoUrl finds a non-empty
     * list.
     */
    private String[] videoUrl;
    /**
     * Index into videoUrl of the segment now playing. It starts at 0.
     */
    private int position;
    /**
     * Set when the fragment reports ready. The callback checks it so that it does not play into a
     * fragment that cannot accept a source yet.
     */
    private boolean isReady = false;
    IProviderCallback<VideoEntity> callback = new IProviderCallback<VideoEntity>() {

        @Override
        public void onSuccess(VideoEntity data) {
            if (data == null) {
                showTip(getResources().getString(R.string.tip_net_unavailable));
                finish();
            } else {
                videoEntity = data;
                // If the fragment is not ready yet, onFragmentReady plays the stored entity later.
                if (isReady) {
                    playVideo();
                }
            }
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            showTip(getResources().getString(R.string.tip_net_unavailable));
            finish();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Reacts only to losing reachability, and only with a tip. Playback is left running.
     */
    private NetworkHelper.NetworkInductor inductor = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus ns) {
            if (ns == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                showTip(getResources().getString(R.string.tip_net_unavailable));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        id = getIntent().getStringExtra("video_id");

        videoProtocol = new VideoProtocol(id, callback);
        videoProtocol.send();

        NetworkHelper.sharedHelper().addNetworkInductor(inductor);

        mFragMgr = getSupportFragmentManager();
        collectionProtocol = new CollectionProtocol();
        collectionProvider = new CollectionProvider(this);
        mAccountManager = AccountManager.getInstance();

        // Auto play is enabled before the fragment is shown, so the first source set in playVideo
        // starts by itself.
        videoPlayFragment = new VideoPlayerFragment();
        videoPlayFragment.setEnableAutoPlay(true);
        showFragments("f1", false);
    }

    /**
     * With needback the fragment is added and placed on the back stack, so Back removes it.
     * Otherwise it replaces whatever is in the container, with no back stack entry.
     */
    private void showFragments(String tag, boolean needback) {
        FragmentTransaction trans = mFragMgr.beginTransaction();
        if (needback) {
            trans.add(R.id.door_root_content_fl, videoPlayFragment, tag);
            trans.addToBackStack(tag);
        } else {
            trans.replace(R.id.door_root_content_fl, videoPlayFragment, tag);
        }
        trans.commit();
    }

    @Override
    public void onFragmentReady(VideoPlayerFragment view) {
        isReady = true;
        if (videoEntity != null) {
            playVideo();
        }
    }

    @Override
    public void onVideoReady() {

    }

    // plays the next segment, or rewinds to the first one without auto play
    @Override
    public void onCompletion() {
        // With 3 segments, finishing index 2 makes position 3. That is not below the length, so
        // playback goes back to index 0 with auto play off, and the first segment waits for the
        // user.
        position++;
        if (videoUrl != null && videoPlayFragment != null) {
            if (videoUrl.length > position) {
                videoPlayFragment.setEnableAutoPlay(true);
                videoPlayFragment.setVideoSourcePath(videoUrl[position].trim(), videoEntity.picUrl);
            } else {
                position = 0;
                videoPlayFragment.reset();
                videoPlayFragment.setEnableAutoPlay(false);
                videoPlayFragment.setVideoSourcePath(videoUrl[position].trim(), videoEntity.picUrl);
            }
        }
    }

    @Override
    public void onCollection() {
        // Users who are not logged in are sent to login, and nothing is toggled. They have to tap
        // again after logging in.
        if (!mAccountManager.isLogin()) {
            accontSDKLogin(null);
        } else {
            collection();
            MobclickAgent.onEvent(this, "video_collection_btn_Statistic");
        }
    }

    /**
     * On wifi prefers high, then standard, super and low; otherwise standard, then high, super and
     * low. If none is set, videoUrl is left as it was, which is null on the first call, so
     * playVideo falls back to sourceUrl.
     */
    private void initVideoUrl() {
        if (NetworkHelper.sharedHelper().isWifiActive()) {
            if (!StringUtils.isEmpty(videoEntity.highVideoUrls)) {
                // Each comma-separated part becomes one segment. Whitespace around a URL is
                // trimmed only when the URL is passed to the fragment.
                videoUrl = videoEntity.highVideoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.videoUrls)) {
                videoUrl = videoEntity.videoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.superVideoUrls)) {
                videoUrl = videoEntity.superVideoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.lowVideoUrls)) {
                videoUrl = videoEntity.lowVideoUrls.split(",");
            }
        } else {
            if (!StringUtils.isEmpty(videoEntity.videoUrls)) {
                videoUrl = videoEntity.videoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.highVideoUrls)) {
                videoUrl = videoEntity.highVideoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.superVideoUrls)) {
                videoUrl = videoEntity.superVideoUrls.split(",");
            } else if (!StringUtils.isEmpty(videoEntity.lowVideoUrls)) {
                videoUrl = videoEntity.lowVideoUrls.split(",");
            }
        }
    }

    // toggles the collected state locally and on the server
    private void collection() {
        // This is the new state: a video that is collected now (isCollect == 1) gives false, which
        // removes it.
        boolean isCollect = !(videoEntity.isCollect == 1);

        Collection collection = new Collection();
        collection.correlationId = videoEntity.id;
        collection.correlationType = Constants.CORRELATION_TYPE_VIDEO;
        collection.name = videoEntity.name;
        collection.image = videoEntity.picUrl;
        collection.videoUrl = videoEntity.videoUrls;
        collection.lowVideoUrls = videoEntity.lowVideoUrls;
        collection.highVideoUrls = videoEntity.highVideoUrls;
        collection.superVideoUrls = videoEntity.superVideoUrls;

        if (isCollect) {
            collectionProtocol.action = 1;
            // The local table changes at once. The server request goes out in the background
            // through AsynTaskManager and does not wait for it.
            collectionProvider.insert(collection);
            showTip(getString(R.string.text_collected));
        } else {
            collectionProtocol.action = 0;
            collectionProvider.deleteById(collection.correlationId, collection.correlationType);
            showTip(getString(R.string.text_cancel_collected));
        }
        // The server request identifies the item as correlationId*correlationType, with action 1
        // to add or 0 to remove.
        collectionProtocol.batch = collection.correlationId + "*" + collection.correlationType;

        AsynTaskManager.getInstance().submitTask(collectionProtocol);

        // Writing the new state back makes the next tap flip it again. The fragment's collect
        // button is updated to match.
        videoEntity.isCollect = isCollect ? 1 : 0;
        videoPlayFragment.isCollection(isCollect);
    }

    @Override
    protected void showTip(String text) {
        Toast.makeText(VideoPlayerActivity.this, text, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onError() {
        showTip(getResources().getString(R.string.video_play_error));
        finish();
    }

    private void playVideo() {
        initVideoUrl();
        // With no segment list, sourceUrl is the only fallback. If it is empty the activity
        // closes. Otherwise the fragment gets the web path and is put into its error state with
        // true.
        if (videoUrl == null) {
            if (StringUtils.isEmpty(videoEntity.sourceUrl)) {
                showTip(getResources().getString(R.string.video_play_error));
                finish();
            } else {
                videoPlayFragment.setVideoWebPath(videoEntity.sourceUrl);
                videoPlayFragment.onError(true);
            }
        } else {
            videoPlayFragment.setVideoSourcePath(videoUrl[0].trim(), videoEntity.picUrl);
            videoPlayFragment.isCollection(videoEntity.isCollect == 1 ? true : false);
            // sourceUrl is passed along even when segments exist.
            videoPlayFragment.setVideoWebPath(videoEntity.sourceUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener that was added in onCreate, so the shared NetworkHelper stops
        // calling back into this activity.
        NetworkHelper.sharedHelper().removeNetworkInductor(inductor);
        super.onDestroy();
    }
}
