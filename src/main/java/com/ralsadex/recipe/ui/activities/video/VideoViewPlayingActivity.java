/*
 * Plays a recipe video full screen. On creation a network request fetches the video entity; on
 * success its comma-separated URL list is split, the first entry becomes the source, and playback
 * starts. Player commands are queued as messages to a handler on a background thread, which drives
 * the video view and restarts a one-second timer. That timer refreshes the seek bar through a
 * main-thread handler. Shared state lives in playerInfo, whose status decides whether play()
 * resumes or reloads, and in position, which walks the URL list as each segment completes.
 */
package com.ralsadex.recipe.ui.activities.video;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.IoTimer;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.thread.HandlerUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.protocol.VideoProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.video.VideoSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewPlayingActivity extends BaseActivity implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, VideoSeekBar.VideoSeekBarListener, View.OnClickListener {
    private static final String TAG = "VideoViewPlayingActivity";

    private static final int EVENT_PLAY = 0;

    public static final int PLAY_ERROR_CNT = 2;
    public static final long PLAY_TIMEOUT = 20000;
    private static final int EVENT_REPLAY = 1;
    private static final int EVENT_PAUSE = 2;
    private static final int EVENT_TRACKING = 3;

    private static final String AK = "YOUR_ACCESS_KEY";
    private static final String SK = "YOUR_SECRET_KEY";

    private ProgressBar mProgressBar;
    private RelativeLayout mRoot;
    private EventHandler mEventHandler;
    private HandlerThread mHandlerThread;
    private String mVideoSource = null;
    private Button mCenterPlayButton;
    private ImageButton mBarPlayButton;
    private BVideoView mVV = null;
    private RelativeLayout mViewHolder = null;
    public PlayerInfo playerInfo = new PlayerInfo();
    private VideoSeekBar mSeekBar;
    private RelativeLayout mBottomBarLayout;
    private int mLastPos = 0;
    private VideoProtocol videoProtocol;
    private String id;
    private VideoEntity videoEntity;
    private String[] videoUrl;
    private int position;
    private int mTimerId;
    private int mTimeoutId;

    /**
     * Receives the result of the video request sent in onCreate. A null entity is treated like a
     * failure: a tip is shown and the activity closes. Otherwise the URL list is parsed, the first
     * URL becomes the source, and playback is queued.
     */
    IProviderCallback<VideoEntity> callback = new IProviderCallback<VideoEntity>() {
        @Override
        public void onSuccess(VideoEntity data) {
            if (data == null) {
                showTip(getResources().getString(R.string.tip_net_unavailable));
                finish();
            } else {
                videoEntity = data;
                praseVideoUrl();
                initVideoUrl();
                play();
            }
        }

        @Override
        public void onFailed(int resultCode, String errorString, Object failData) {
            mProgressBar.setVisibility(View.GONE);
            showTip(getResources().getString(R.string.tip_net_unavailable));
            finish();
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showTip(getString(R.string.tip_net_unavailable));
            finish();
        } else {
            id = getIntent().getStringExtra("video_id");
            videoProtocol = new VideoProtocol(id, callback);
            videoProtocol.send();
            initUI();
            mHandlerThread = new HandlerThread("event handler thread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mEventHandler = new EventHandler(mHandlerThread.getLooper());
        }

    }

    private void initUI() {
        mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        mBottomBarLayout = (RelativeLayout) findViewById(R.id.video_player_bottomBarLayout);
        mSeekBar = (VideoSeekBar) findViewById(R.id.video_player_seekBar);
        mBarPlayButton = (ImageButton) findViewById(R.id.video_player_barPlayButton);
        mRoot = (RelativeLayout) findViewById(R.id.root);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mCenterPlayButton = (Button) findViewById(R.id.video_player_centerPlayButton);
        mCenterPlayButton.setOnClickListener(this);
        mBarPlayButton.setOnClickListener(this);
        mSeekBar.setSeekBarListener(this);
        BVideoView.setAK("YOUR_BAIDU_AK");
        mVV = new BVideoView(this);
        mViewHolder.addView(mVV);
        mViewHolder.setOnClickListener(this);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnClickListener(this);
        mVV.setOnPlayingBufferCacheListener(this);
        // software decoding
        mVV.setDecodeMode(1);
        showBars(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Choosing between the two events depends on status. From a pause, EVENT_REPLAY resumes the
     * existing stream. From any other status, EVENT_PLAY reloads mVideoSource and seeks to
     * mLastPos if one was saved. Pending copies of the event are removed first, so at most one is
     * queued. Status is set to play before the handler runs the command.
     */
    public void play() {
        if (playerInfo.status == playerInfo.PLAY_STATUS_PAUSE) {
            if (mEventHandler.hasMessages(EVENT_REPLAY)) {
                mEventHandler.removeMessages(EVENT_REPLAY);
            }
            mEventHandler.sendEmptyMessage(EVENT_REPLAY);
        } else {
            if (mEventHandler.hasMessages(EVENT_PLAY)) {
                mEventHandler.removeMessages(EVENT_PLAY);
            }
            mEventHandler.sendEmptyMessage(EVENT_PLAY);
        }
        playerInfo.status = PlayerInfo.PLAY_STATUS_PLAY;
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                mBarPlayButton.setImageResource(R.drawable.player_bar_ic_pause);
                mCenterPlayButton.setVisibility(View.GONE);
                scheduleToHideBar();
            }
        });
    }

    /**
     * Status becomes pause right away, so the next play() sends EVENT_REPLAY and resumes the
     * stream rather than reloading it.
     */
    public void pause() {
        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }
        mEventHandler.sendEmptyMessage(EVENT_PAUSE);
        playerInfo.status = playerInfo.PLAY_STATUS_PAUSE;
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                mBarPlayButton.setImageResource(R.drawable.selector_video_play_btn);
                mCenterPlayButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called after the user releases the seek bar. If the view is not playing, play() is queued
     * first, so the seek in EVENT_TRACKING runs after the load or resume on the same handler
     * thread.
     */
    private void playTrack() {
        if (!mVV.isPlaying()) {
            play();
        }
        if (mEventHandler.hasMessages(EVENT_TRACKING)) {
            mEventHandler.removeMessages(EVENT_TRACKING);
        }
        mEventHandler.sendEmptyMessage(EVENT_TRACKING);
        playerInfo.status = PlayerInfo.PLAY_STATUS_PLAY;
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                mCenterPlayButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A mobile-data tip is shown only when a network is up but Wi-Fi is not. The first non-empty
     * list, in the order high, normal, super, low, is split on commas. For example, "u1, u2" gives
     * {"u1", " u2"}; the leading space is removed later by trim(). If every list is empty,
     * videoUrl keeps its previous value.
     */
    private void praseVideoUrl() {
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            if (!NetworkHelper.sharedHelper().isWifiActive()) {
                showTip(R.string.network_data_tip);
            }
        }
        if (!StringUtils.isEmpty(videoEntity.highVideoUrls)) {
            videoUrl = videoEntity.highVideoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.videoUrls)) {
            videoUrl = videoEntity.videoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.superVideoUrls)) {
            videoUrl = videoEntity.superVideoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.lowVideoUrls)) {
            videoUrl = videoEntity.lowVideoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.videoUrls)) {
            videoUrl = videoEntity.videoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.highVideoUrls)) {
            videoUrl = videoEntity.highVideoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.superVideoUrls)) {
            videoUrl = videoEntity.superVideoUrls.split(",");
        } else if (!StringUtils.isEmpty(videoEntity.lowVideoUrls)) {
            videoUrl = videoEntity.lowVideoUrls.split(",");
        }
    }


    /**
     * Takes the first URL as the source. A null or empty list leaves mVideoSource unchanged.
     */
    private void initVideoUrl() {
        if (videoUrl == null
                || videoUrl.length == 0) {
        } else {
            mVideoSource = videoUrl[0].trim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before playback stops, so the EVENT_PLAY sent from onResume can
        // seek back to it.
        mLastPos = mVV.getCurrentPosition();
        mVV.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming reloads the source, once it is known, through EVENT_PLAY rather than resuming
        // the old stream.
        playerInfo.status = PlayerInfo.PLAY_STATUS_PLAY;
        // mVideoSource is still null on first launch, until the request callback sets it. In that
        // case the callback starts playback instead.
        if (mVideoSource != null) {
            mEventHandler.sendEmptyMessage(EVENT_PLAY);
        }
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                mBarPlayButton.setImageResource(R.drawable.player_bar_ic_pause);
                mCenterPlayButton.setVisibility(View.GONE);
                scheduleToHideBar();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
        // The handler thread's looper is stopped first, so queued player commands are no longer
        // handled. The refresh timer is then cancelled.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        reset();
        cancelTimer();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Only the two codes logged as buffering start and end are recognised; other codes are
        // ignored.
        switch (what) {
            case 701:
                NLog.d(TAG, "MEDIA_INFO_BUFFERING_START");
                break;
            case 702:
                NLog.d(TAG, "MEDIA_INFO_BUFFERING_END");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        NLog.d(TAG, "percent=%d", percent);
    }

    @Override
    public boolean onError(int what, int extra) {
        NLog.v(TAG, "onError what=%d extra=%d", what, extra);
        // Handled by showing the play-error tip and closing the player. Nothing here retries
        // playback.
        HandlerUtils.runUITask(mTimeOutRunnable);
        return true;
    }

    @Override
    public void onCompletion() {
        NLog.d(TAG, "onCompletion");
        // position indexes the URL list, and each completion advances it. With two URLs, the first
        // completion sets position to 1 and plays URL 1. The second sets it to 2, which is not
        // below the length, so the source goes back to URL 0 and reset() rewinds the controls.
        position++;
        if (videoUrl == null
                || videoUrl.length == 0) {

        } else {
            if (videoUrl.length > position) {
                mVideoSource = videoUrl[position].trim();
                play();
            } else {
                initVideoUrl();
                reset();
            }
        }
    }


    @Override
    public void onPrepared() {
        // Records the video's size and duration once it is ready, and hides the loading spinner.
        playerInfo.status = PlayerInfo.PLAY_STATUS_READY;
        playerInfo.videoWidth = mVV.getVideoWidth();
        playerInfo.videoHeight = mVV.getVideoHeight();
        playerInfo.totalPlayTime = mVV.getDuration();
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops playback and returns the controls to their initial state. The bars are shown, the play
     * button is visible, and time and position are zero. Nothing happens when no network is
     * available, including resetting position. The state changes run on the UI thread, so they
     * land after this method returns.
     */
    public void reset() {
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            if (mVV != null) {
                mVV.stopPlayback();
            }
            HandlerUtils.runUITask(new Runnable() {
                @Override
                public void run() {
                    if (mSeekBar != null) {
                        mSeekBar.setCurrentTime(0);
                    }

                    showBars(true);
                    cancelTimer();
                    mCenterPlayButton.setVisibility(View.VISIBLE);
                    playerInfo.currentPlayTime = 0;
                    mBarPlayButton.setImageResource(R.drawable.selector_video_play_btn);
                    playerInfo.status = PlayerInfo.PLAY_STATUS_READY;
                    position = 0;
                }
            });

        }

    }

    /**
     * Acts only when visibility actually changes. isShowingBars starts false, so the
     * showBars(true) call in initUI does show the bar.
     */
    private void showBars(boolean show) {
        NLog.d(TAG, "showBars show=%s", show + "");
        if (playerInfo.isShowingBars != show) {
            playerInfo.isShowingBars = show;
            if (show) {
                HandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        mBottomBarLayout.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                HandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        mBottomBarLayout.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * Run by the IoTimer five seconds after scheduleToHideBar.
     */
    private Runnable mHideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            showBars(false);
        }
    };

    /**
     * Used by onError to report a play error and close the player.
     */
    private Runnable mTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            showTip(getString(R.string.video_play_error));
            finish();
        }
    };

    /**
     * Cancels the previous countdown, so only the most recent one can hide the bar. Each tap, play
     * or seek therefore restarts the full 5000 ms delay.
     */
    private void scheduleToHideBar() {
        IoTimer.shareTimer().cancelTimer(mTimerId);
        mTimerId = IoTimer.shareTimer().scheduleTimer(5000L, mHideBarsRunnable);
    }

    /**
     * Bound to the main looper so seek-bar views are updated on the UI thread. The timer thread
     * only posts empty messages here.
     */
    private Handler mRefreshSeekHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            playerInfo.currentPlayTime = getCurrentPlayTime();
            playerInfo.totalPlayTime = getVideoTime();
            mSeekBar.setCurrentTime(playerInfo.currentPlayTime);
            mSeekBar.setTotalTime(playerInfo.totalPlayTime);
        }
    };

    public int getCurrentPlayTime() {
        return mVV != null ? mVV.getCurrentPosition() : 0;
    }

    public int getVideoTime() {
        return mVV != null ? mVV.getDuration() : 0;
    }

    private Timer mRefreshTimer;

    /**
     * Any existing timer is cancelled first, so at most one runs. The task fires immediately and
     * then every 1000 ms.
     */
    private void startTimer() {
        if (mRefreshTimer != null) {
            cancelTimer();
        }
        mRefreshTimer = new Timer();
        mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mRefreshSeekHandler.sendEmptyMessage(0);
            }
        }, 0L, 1000L);
    }

    /**
     * Clearing the field lets startTimer create a fresh Timer, since a cancelled Timer cannot be
     * scheduled again.
     */
    private void cancelTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_holder:
                // While paused, tapping the video area leaves the bars unchanged and returns
                // before the hide countdown is rescheduled.
                if (playerInfo.status == PlayerInfo.PLAY_STATUS_PAUSE) {
                    return;
                }
                if (playerInfo.isShowingBars) {
                    showBars(false);
                } else {
                    showBars(true);
                }
                break;
            case R.id.video_player_centerPlayButton:
            case R.id.video_player_barPlayButton:
                // Both play buttons toggle according to the view's actual playing state rather
                // than playerInfo.status.
                if (!mVV.isPlaying()) {
                    play();
                } else {
                    pause();
                }
                break;
            default:
                break;
        }
        scheduleToHideBar();
    }

    @Override
    public void onSeekChange(VideoSeekBar seekBar, int timeMs) {

    }

    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        // Set while the user drags the seek bar, and cleared on release.
        playerInfo.isTriggeringSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar, final int currentTime) {
        playerInfo.isTriggeringSeekBar = false;
        // The chosen time is stored before playTrack(), because EVENT_TRACKING reads it from
        // playerInfo.currentPlayTime on the handler thread.
        playerInfo.currentPlayTime = currentTime;
        playTrack();
        scheduleToHideBar();
    }

    /**
     * Mutable playback state shared between the UI thread and the handler thread. Of the status
     * codes, the shown code assigns initializing, ready, play and pause.
     */
    public class PlayerInfo {

        public static final int SOURCE_TYPE_UNKNOWN = 0;
        public static final int SOURCE_TYPE_LOCAL = 1;
        public static final int SOURCE_TYPE_NETWORK_STREAM = 2;

        public static final int PLAY_STATUS_INITIALIZING = 0;
        public static final int PLAY_STATUS_READY = 1;
        public static final int PLAY_STATUS_PLAY = 2;
        public static final int PLAY_STATUS_PAUSE = 3;
        public static final int PLAY_STATUS_ERROR = -1;

        public boolean isShowingBars;
        public boolean isTriggeringSeekBar;
        public int status = PLAY_STATUS_INITIALIZING;
        public int currentPlayTime;
        public int totalPlayTime;
        public float bufferPercentage;
        public int sourceType = SOURCE_TYPE_UNKNOWN;
        public String sourcePath;
        public String webPath;
        public String previewUrl;

        public int videoWidth;
        public int videoHeight;

        public int orientation;
        public int baseWidth;
        public int baseHeight;

    }

    /**
     * Runs player commands on the background looper passed in from onCreate, one message at a time
     * in the order they were sent.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY:
                    // Stops any current stream before setting the new path. mLastPos is consumed
                    // once, so a later reload starts from the beginning.
                    mVV.stopPlayback();
                    mVV.setVideoPath(mVideoSource);
                    if (mLastPos > 0) {
                        mVV.seekTo(mLastPos);
                        mLastPos = 0;
                    }
                    mVV.showCacheInfo(true);
                    mVV.start();
                    break;
                case EVENT_REPLAY:
                    NLog.d(TAG, "EVENT_REPLAY");
                    // Unlike the other commands, resume is posted to the UI thread.
                    HandlerUtils.runUITask(new Runnable() {
                        @Override
                        public void run() {
                            mVV.resume();
                        }
                    });
                    break;
                case EVENT_PAUSE:
                    mVV.pause();
                    break;
                case EVENT_TRACKING:
                    mVV.seekTo(playerInfo.currentPlayTime);
                    break;
                default:
                    break;
            }
            // Every handled message, including unknown ones, restarts the one-second seek-bar
            // refresh.
            startTimer();
        }
    }


}
