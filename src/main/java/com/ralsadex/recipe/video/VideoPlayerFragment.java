/*
 * Runs a video player screen: a VideoView, a play button in the centre and another in a bottom
 * bar, a seek bar, a loading spinner and a bottom bar that slides in and out. The host activity
 * becomes the listener in onAttach. onCreateView wires the views and signals onFragmentReady, and
 * after that the host may call setVideoSourcePath. MediaPlayer callbacks then move the shared
 * PlayerInfo status from INITIALIZING to READY, PLAY and PAUSE. While playing, a one-second Timer
 * posts to a main-looper Handler that refreshes the seek bar, and autoAdjustVideoView fits the
 * video into the stored canvas size whenever the size, the orientation or the video dimensions
 * change.
 */
package com.ralsadex.recipe.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.ralsadex.base.utils.PlatformUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment registers itself as the listener for the VideoView, the seek bar and the base view,
 * so each callback below reads and writes the same playerInfo.
 */
public class VideoPlayerFragment extends Fragment implements VideoSeekBar.VideoSeekBarListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        VideoView.MySizeChangeLinstener, MediaPlayer.OnBufferingUpdateListener , View.OnClickListener, VideoBaseView.OnViewSizeChangedListener {
    private static final String TAG = "VideoPlayerFragment";
    /**
     * Root container from the layout; its size feeds playerInfo.baseWidth and baseHeight, and taps
     * on it toggle the bottom bar.
     */
    private VideoBaseView baseView;

    public VideoView mVideoView;

    private VideoSeekBar mSeekBar;
    private ImageButton mBarPlayButton;
    private Button mCenterPlayButton;
    private View mLoadingView;
    private View mRotationButton;

    private View mHorizontalDivider;
    private View mVerticalDivider;
    private View mAccessoryView;
    private LinearLayout mBottomBarLayout;
    public LinearLayout videoPalyerBarLayout;

    /**
     * Single mutable state shared by the UI methods, the MediaPlayer callbacks and the refresh
     * handler; it is public so the host can read it.
     */
    public PlayerInfo playerInfo = new PlayerInfo();
    /**
     * When true, onPause leaves playback and the refresh timer running.
     */
    public boolean preventPause = false;

    private VideoPlayerFragmentListener mFragmentListener;
    /**
     * Created in onCreateView on the main looper and used only to post mHideBarsRunnable.
     */
    private Handler mHandler;
    /**
     * Non-null only between startTimer and cancelTimer.
     */
    private Timer mRefreshTimer;
    /**
     * Local info code that onInfo compares with what, so the spinner is hidden when the first
     * frame renders.
     */
    static public final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private ImageButton collectionBtn;
    private AsyncImageView previewImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        baseView = (VideoBaseView) view.findViewById(R.id.video_player_base_view);

        // initUI reads baseView, so the lookup above must come first.
        initUI(view);

        // The spinner stays up until onPrepared or a buffering-end or rendering-start info hides
        // it.
        showLoadingView(true);

        mHandler = new Handler(Looper.getMainLooper());

        // From this point mVideoView exists, so the host may pass a source path.
        if(mFragmentListener != null)
            mFragmentListener.onFragmentReady(this);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initUI(View rootView) {
        // Without the base view nothing is wired, and every view field stays null.
        if(baseView == null) {
            return;
        }
        previewImageView = (AsyncImageView) rootView.findViewById(R.id.video_player_preview_image);
        // On Honeycomb and later a layout-change listener reports the size. Older versions fall
        // back to VideoBaseView's own size callback. Both paths store the base size and refit the
        // video.
        if (PlatformUtil.version() >= Build.VERSION_CODES.HONEYCOMB) {
            baseView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Refits only when the bounds really change, not on every layout pass.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        playerInfo.baseWidth = right - left;
                        playerInfo.baseHeight = bottom - top;
                        Log.i(TAG, "onLayoutChange(" + playerInfo.baseWidth + ", " + playerInfo.baseHeight + ")");
                        autoAdjustVideoView();
                    }
                }
            });
        } else {
            baseView.setOnViewSizeChangedListener(this);
        }

        baseView.setOnClickListener(this);

        mCenterPlayButton = (Button) baseView.findViewById(R.id.video_player_centerPlayButton);
        // The centre button, the video surface and the bar button all share one play and pause
        // toggle.
        mCenterPlayButton.setOnClickListener(mOnPlayClickListener);

        mRotationButton = baseView.findViewById(R.id.video_player_rotation_icon);

        mVideoView = (VideoView) baseView.findViewById(R.id.video_player_videoView);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfo(this);
        mVideoView.setMySizeChangeLinstener(this);
        mVideoView.setOnClickListener(mOnPlayClickListener);
        mVideoView.setOnBufferingUpdateListener(this);

        mBottomBarLayout = (LinearLayout) baseView.findViewById(R.id.video_player_bottomBarLayout);
        videoPalyerBarLayout=(LinearLayout) baseView.findViewById(R.id.video_player_bar);
        mSeekBar = (VideoSeekBar) baseView.findViewById(R.id.video_player_seekBar);
        mSeekBar.setSeekBarListener(this);
        mBarPlayButton = (ImageButton) baseView.findViewById(R.id.video_player_barPlayButton);
        mBarPlayButton.setOnClickListener(mOnPlayClickListener);

        mHorizontalDivider = baseView.findViewById(R.id.video_player_horizontalDivider);
        mVerticalDivider = baseView.findViewById(R.id.video_player_verticalDivider);
        mLoadingView = baseView.findViewById(R.id.video_player_loadingView);

        collectionBtn = (ImageButton) baseView.findViewById(R.id.collection_btn);
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFragmentListener != null){
                    mFragmentListener.onCollection();
                }
            }
        });

        // Applies the current orientation at once, so the bar layout and dividers are right before
        // any configuration change.
        Configuration config = getActivity().getResources().getConfiguration();
        updateOrientation(config.orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    /**
     * Swaps the bar direction and dividers, resizes the accessory view and reorders the stored
     * base size so the width is the short side in portrait and the long side in landscape; for
     * example, 1080x600 in portrait becomes 600x1080.
     */
    private void updateOrientation(int orientation) {
        playerInfo.orientation = orientation;
        int baseWidth = 0;
        int baseHeight = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBottomBarLayout.setOrientation(LinearLayout.VERTICAL);
            mHorizontalDivider.setVisibility(View.VISIBLE);
            mVerticalDivider.setVisibility(View.GONE);
            if (mAccessoryView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mAccessoryView.setLayoutParams(layoutParams);
            }
            baseWidth = Math.min(playerInfo.baseWidth, playerInfo.baseHeight);
            baseHeight = Math.max(playerInfo.baseWidth, playerInfo.baseHeight);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBottomBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            mHorizontalDivider.setVisibility(View.GONE);
            mVerticalDivider.setVisibility(View.VISIBLE);
            if (mAccessoryView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mAccessoryView.setLayoutParams(layoutParams);
            }
            baseWidth = Math.max(playerInfo.baseWidth, playerInfo.baseHeight);
            baseHeight = Math.min(playerInfo.baseWidth, playerInfo.baseHeight);
        }
        // Both values stay 0 until the first size callback, or if the orientation is neither
        // portrait nor landscape; in that case nothing is stored and nothing is refitted.
        if (baseWidth != 0 && baseHeight != 0) {
            playerInfo.baseWidth = baseWidth;
            playerInfo.baseHeight = baseHeight;
            autoAdjustVideoView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that doesn't implement the listener fails here at attach time, with a
            // message naming it.
            mFragmentListener = (VideoPlayerFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement VideoPlayerFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the video is paused part-way and the VideoView reports a negative duration, the
        // centre button is hidden and the spinner is shown until a later prepare or info callback
        // clears it.
        if (playerInfo.status == PlayerInfo.PLAY_STATUS_PAUSE &&
                playerInfo.currentPlayTime != 0 &&
                mVideoView.getDuration() < 0) {
            mCenterPlayButton.setVisibility(View.GONE);
            showLoadingView(true);
        }
    }

    @Override
    public void onPause() {
        // Without preventPause, leaving the screen pauses a playing video and always stops the
        // refresh ticks.
        if (!preventPause) {
            if (playerInfo.status == PlayerInfo.PLAY_STATUS_PLAY) {
                pause();
            }
            cancelTimer();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh ticks and drops the host reference once the fragment is destroyed.
        cancelTimer();
        mFragmentListener = null;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        setVideoSourcePath(videoSourcePath, null);
    }

    public void setVideoWebPath(String videoWebPath) {
        playerInfo.webPath = videoWebPath;
    }

    /**
     * Needs mVideoView, so call it after onFragmentReady. An unknown source is reported to the
     * host as an error instead of being loaded. Local and network sources both go to setVideoPath,
     * and only playerInfo.sourceType keeps them apart.
     */
    public void setVideoSourcePath(String videoSourcePath, String previewUrl) {
        playerInfo.sourcePath = videoSourcePath;
        playerInfo.previewUrl = previewUrl;
        playerInfo.sourceType = getSourceType(videoSourcePath);
        switch (playerInfo.sourceType) {
            case PlayerInfo.SOURCE_TYPE_UNKNOWN:
                onError(false);
                break;
            case PlayerInfo.SOURCE_TYPE_LOCAL : {
                mVideoView.setVideoPath(videoSourcePath);
                break;
            }
            case PlayerInfo.SOURCE_TYPE_NETWORK_STREAM : {
                mVideoView.setVideoPath(videoSourcePath);
                break;
            }
        }
    }

    /**
     * Checks in order: an http or https URL is a network stream; otherwise a non-empty path to an
     * existing file is local; null, empty or missing paths stay unknown.
     */
    private int getSourceType(String sourcePath) {
        int type = PlayerInfo.SOURCE_TYPE_UNKNOWN;
        if (URLUtil.isNetworkUrl(sourcePath)) {
            type = PlayerInfo.SOURCE_TYPE_NETWORK_STREAM;
        } else if (!TextUtils.isEmpty(sourcePath)){
            File file = new File(sourcePath);
            if (file.exists()) {
                type = PlayerInfo.SOURCE_TYPE_LOCAL;
            }
        }
        return type;
    }

    public void setEnableAutoPlay(boolean enableAutoPlay) {
        playerInfo.enableAutoPlay = enableAutoPlay;
    }

    /**
     * When disabled, the rotation button is made unclickable and hidden with zero alpha. When
     * enabled, autoAdjustVideoView sizes from the stored base size instead of the root view's
     * size.
     */
    public void setEnableManualRotation(boolean enableManualRotation) {
        playerInfo.enableManualRotation = enableManualRotation;
        if (mRotationButton != null) {
            mRotationButton.setClickable(enableManualRotation);
            setViewAlpha(mRotationButton, enableManualRotation ? 1 : 0);
        }
    }

    public void addAccessoryView(View view) {
        addAccessoryView(view, null);
    }

    /**
     * Holds at most one accessory view, replacing any earlier one, and appends it at the end of
     * the bottom bar. The default params match updateOrientation: full width in portrait, wrap
     * width in landscape.
     */
    public void addAccessoryView(View view, LinearLayout.LayoutParams layoutParams) {
        if (mAccessoryView != null) {
            mBottomBarLayout.removeView(mAccessoryView);
        }
        mAccessoryView = view;
        if (layoutParams == null) {
            if (playerInfo.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        mBottomBarLayout.addView(view, mBottomBarLayout.getChildCount(), layoutParams);
        mBottomBarLayout.invalidate();
    }

    /**
     * Starts only from READY or PAUSE. ERROR (-1) and INITIALIZING (0) fail the greater-than test,
     * and PLAY is excluded. A totalPlayTime of 0 means no duration was recorded in onPrepared, so
     * the host gets an error instead of playback.
     */
    public void play() {
        if (playerInfo.status > PlayerInfo.PLAY_STATUS_INITIALIZING
                && playerInfo.status != PlayerInfo.PLAY_STATUS_PLAY) {
            NLog.d(TAG, "play");
            if (playerInfo.totalPlayTime == 0) {
                onError(true);
            } else {
                mCenterPlayButton.setVisibility(View.GONE);
                mBarPlayButton.setImageResource(R.drawable.player_bar_ic_pause);

                mVideoView.start();
                playerInfo.status = PlayerInfo.PLAY_STATUS_PLAY;
                showLoadingView(false);
                // If the bars are visible, the five-second hide countdown restarts.
                if (playerInfo.isShowingBars) {
                    scheduleToHideBar();
                }

                // Seek bar refreshes begin at once and repeat every second until pause, reset or
                // onPause.
                startTimer();

            }
        }
    }

    /**
     * Acts from READY or PLAY. It stops the timer so the seek bar freezes at the paused position.
     */
    public void pause() {
        if (playerInfo.status > PlayerInfo.PLAY_STATUS_INITIALIZING
                && playerInfo.status != PlayerInfo.PLAY_STATUS_PAUSE) {
            NLog.d(TAG, "pause");
            mCenterPlayButton.setVisibility(View.VISIBLE);
            mBarPlayButton.setImageResource(R.drawable.selector_video_play_btn);

            mVideoView.pause();
            playerInfo.status = PlayerInfo.PLAY_STATUS_PAUSE;

            cancelTimer();
        }
    }
    /**
     * Stops the video, rewinds the seek bar, returns to READY and forces the bars visible with no
     * auto-hide. It does nothing before the video is prepared or when the status is already READY.
     */
    public void reset() {
        NLog.d("VideoView","reset %d" + playerInfo.status );
        if (playerInfo.status > PlayerInfo.PLAY_STATUS_INITIALIZING
                && playerInfo.status != PlayerInfo.PLAY_STATUS_READY) {
            NLog.d(TAG, "reset");
            mVideoView.stop();
            mCenterPlayButton.setVisibility(View.VISIBLE);
            mBarPlayButton.setImageResource(R.drawable.player_bar_ic_play);
            mSeekBar.setCurrentTime(0);

            playerInfo.status = PlayerInfo.PLAY_STATUS_READY;

            showBars(true, false);
            cancelTimer();
        }
    }

    public void showErrorView() {
        onError(false);
    }

    // VideoSeekBarListener
    @Override
    public void onSeekChange(VideoSeekBar seekBar, int timeMs) {
        // do nothing here
    }

    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        // Marks a drag in progress until onStopTrackingTouch clears it.
        playerInfo.isTriggeringSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar, int currentTime) {
        // Example: total 200000 ms and a drop at 150000 ms gives 75%. With 60% buffered and no
        // network, a toast is shown and neither currentPlayTime nor the video position changes.
        playerInfo.isTriggeringSeekBar = false;
        // without network, seeking past the buffered part is refused
        if (!NetworkHelper.isNetworkAvailable(getActivity()) &&
                (float) currentTime / playerInfo.totalPlayTime * 100.0F >= playerInfo.bufferPercentage)  {
            Toast.makeText(getActivity(), R.string.tip_net_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            playerInfo.currentPlayTime = currentTime;
            mVideoView.seekTo(currentTime);
        }
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Records the video size and duration, then seeks to the stored position, which is 0 on a
        // first load and where playback left off after a reload.
        NLog.d(TAG, "onPrepared");
        playerInfo.status = PlayerInfo.PLAY_STATUS_READY;
        playerInfo.videoWidth = mp.getVideoWidth();
        playerInfo.videoHeight = mp.getVideoHeight();
        playerInfo.totalPlayTime = mVideoView.getDuration();

        mSeekBar.setTotalTime(playerInfo.totalPlayTime);
        mVideoView.seekTo(playerInfo.currentPlayTime);
        autoAdjustVideoView();
        showLoadingView(false);

        // Bars count as visible after prepare, so the first tap on the base view hides them.
        playerInfo.isShowingBars = true;

        // Auto-play fires only when starting from the beginning, one second after prepare, and
        // play() still checks the status at that point.
        if (playerInfo.enableAutoPlay && playerInfo.currentPlayTime == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 1000);
        }

        // Tells the host that the duration and size are known.
        if(mFragmentListener != null)
            mFragmentListener.onVideoReady();
    }

    // MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
        NLog.d(TAG, "onCompletion");
        // Rewinds the stored position and marks PAUSE, so play() accepts the next start.
        playerInfo.currentPlayTime = 0;
        playerInfo.status = PlayerInfo.PLAY_STATUS_PAUSE;

        if(mFragmentListener != null)
            mFragmentListener.onCompletion();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        NLog.d(TAG, "onInfo:" + what);
        // Buffering start shows the spinner, and buffering end or the first rendered frame hides
        // it; other codes are only logged.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showLoadingView(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MEDIA_INFO_VIDEO_RENDERING_START) {
            showLoadingView(false);
        }
        return false;
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        NLog.e(TAG, "onError: " + what);
        // An error during playback, or after an earlier error, is treated as the end of playback:
        // the position is cleared and the host gets onCompletion. In any other status the host
        // gets onError.
        if (playerInfo.status == PlayerInfo.PLAY_STATUS_PLAY
                || playerInfo.status ==  PlayerInfo.PLAY_STATUS_ERROR) {
            NLog.e(TAG, "onError: playerInfo.currentPlayTime " + playerInfo.currentPlayTime);
            playerInfo.currentPlayTime = 0;
            if(mFragmentListener != null)
                mFragmentListener.onCompletion();
        } else {
            NLog.e(TAG, "onError: playerInfo.status " + playerInfo.status);
            onError(true);
        }
        return false;
    }

    /**
     * Another way out of INITIALIZING when the VideoView reports its size; once the status has
     * left INITIALIZING, later size changes are ignored here.
     */
    @Override
    public void onMyVideoSizeChanged() {
        if (playerInfo.status == PlayerInfo.PLAY_STATUS_INITIALIZING) {
            playerInfo.status = PlayerInfo.PLAY_STATUS_READY;
            playerInfo.videoWidth = mVideoView.getVideoWidth();
            playerInfo.videoHeight = mVideoView.getVideoHeight();
            autoAdjustVideoView();
        }
    }

    /**
     * Fits the video's aspect ratio inside the canvas and centres it. Video 1280x720 (1.78) in a
     * 1080x1920 canvas (0.56) is bound by width: 1080x607. Video 640x480 (1.33) in 1920x1080
     * (1.78) is bound by height: 1440x1080.
     */
    public void autoAdjustVideoView() {
        // Before the video dimensions are known there is nothing to fit.
        if (playerInfo.status != PlayerInfo.PLAY_STATUS_INITIALIZING) {
            int videoWidth = playerInfo.videoWidth;
            int videoHeight = playerInfo.videoHeight;
            View rootView = getView();
            if (rootView != null) {
                int canvasWidth = rootView.getWidth();
                int canvasHeight = rootView.getHeight();
                if (playerInfo.enableManualRotation) {
                    int baseWidth = playerInfo.baseWidth;
                    int baseHeight = playerInfo.baseHeight;
                    // adjust the canvas based on our orientation
                    if (playerInfo.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        canvasWidth = Math.min(baseWidth, baseHeight);
                        canvasHeight = Math.max(baseWidth, baseHeight);
                    } else {
                        canvasWidth = Math.max(baseWidth, baseHeight);
                        canvasHeight = Math.min(baseWidth, baseHeight);
                    }
                }
                int adjustedWidth = 0;
                int adjustedHeight = 0;
                if ((float) videoWidth / videoHeight >= (float) canvasWidth / canvasHeight) {
                    adjustedWidth = canvasWidth;
                    adjustedHeight = (int) ((float) adjustedWidth / videoWidth * videoHeight);
                } else {
                    adjustedHeight = canvasHeight;
                    adjustedWidth = (int) ((float) adjustedHeight / videoHeight * videoWidth);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adjustedWidth, adjustedHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mVideoView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored as 0 to 100 for the offline seek check in onStopTrackingTouch.
        playerInfo.bufferPercentage = percent;
        mSeekBar.setBufferingPercent(percent);
    }

    @Override
    public void onViewSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            playerInfo.baseWidth = w;
            playerInfo.baseHeight = h;
            Log.i(TAG, "onViewSizeChanged(" + playerInfo.baseWidth + ", " + playerInfo.baseHeight + ")");
            autoAdjustVideoView();
        }
    }

    @Override
    public void onClick(View v) {
        if (playerInfo.status != PlayerInfo.PLAY_STATUS_INITIALIZING) {
            if (playerInfo.isShowingBars) {
                showBars(false, false);
            } else {
                showBars(true, true);
            }
        }
    }

    /**
     * Does nothing if the bars are already in the requested state or the views are missing.
     * Otherwise it slides the bar by animating y for 200 ms; with a fragment 600 tall and a bar
     * 100 tall, showing runs 600 to 500 and hiding runs 500 to 600.
     */
    private void showBars(boolean show, boolean schedule) {
        View fragmentView = getView();
        if (playerInfo.isShowingBars != show && fragmentView != null && mBottomBarLayout != null) {
            playerInfo.isShowingBars = show;
            if (show) {
                if (PlatformUtil.version() >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", fragmentView.getHeight(), fragmentView.getHeight() - mBottomBarLayout.getHeight());
                    if (animator != null) {
                        animator.setDuration(200);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    } else {
                        mBottomBarLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBottomBarLayout.setVisibility(View.VISIBLE);
                }

                if (playerInfo.enableManualRotation) {
                }
                if (schedule) {
                    scheduleToHideBar();
                }
            } else {
                if (PlatformUtil.version() >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", fragmentView.getHeight() - mBottomBarLayout.getHeight(), fragmentView.getHeight());
                    if (animator != null) {
                        animator.setDuration(200);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    } else {
                        mBottomBarLayout.setVisibility(View.GONE);
                    }
                } else {
                    mBottomBarLayout.setVisibility(View.GONE);
                }

                if (playerInfo.enableManualRotation) {
                }
            }
        }
    }

    /**
     * Removing the pending callback first means repeated calls restart one countdown instead of
     * stacking several hides.
     */
    private void scheduleToHideBar() {
        // auto hide the bottom bar after 5 seconds
        mHandler.removeCallbacks(mHideBarsRunnable);
        mHandler.postDelayed(mHideBarsRunnable, 5000);
    }

    /**
     * Show starts an endless rotation only when no animation is attached, so repeated calls don't
     * restart the spin. Hide clears the animation, so the next show loads it fresh.
     */
    private void showLoadingView(boolean show) {
        if (mLoadingView != null) {
            if (show) {
                Animation rotateAnim = mLoadingView.getAnimation();
                if (rotateAnim == null) {
                    rotateAnim = AnimationUtils.loadAnimation(ACContext.getInstance().getApplicationContext(),R.anim.loading_anim_rotate);
                    if (rotateAnim != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        rotateAnim.setRepeatCount(Animation.INFINITE);
                        mLoadingView.startAnimation(rotateAnim);
                    }
                }
            } else {
                mLoadingView.clearAnimation();
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the opposite orientation; the change then comes back through onConfigurationChanged
     * and updateOrientation.
     */
    private View.OnClickListener mRotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerInfo.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (playerInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    private View.OnClickListener mOnPlayClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View v) {
            // Chooses by the VideoView's own playing state, not by playerInfo.status.
            if (!mVideoView.isPlaying()) {
                play();
            } else {
                pause();
            }
        }
    };

    private Runnable mHideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides only while playing, so the bar stays visible when paused or stopped.
            if (playerInfo.status == PlayerInfo.PLAY_STATUS_PLAY) {
                showBars(false, false);
            }
        }
    };

    /**
     * A zero-duration AlphaAnimation with fill-after holds the view at the given alpha, without
     * View.setAlpha.
     */
    private void setViewAlpha(View v, float alpha) {
        if (mRotationButton != null) {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            v.startAnimation(alphaAnim);
        }
    }

    /**
     * Replaces any running timer. The TimerTask runs on the Timer's own thread, first at once and
     * then every 1000 ms, and only sends a message so the seek bar is updated on the main thread.
     */
    private void startTimer() {
        if (mRefreshTimer != null) {
            cancelTimer();
        }
        mRefreshTimer = new Timer();
        NLog.d("VideoView", "startTimer" + mRefreshTimer);
        mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                NLog.d("VideoView", "onTimer" + mRefreshTimer);
                mRefreshSeekHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Safe to call repeatedly; a cancelled Timer can't be restarted, so the field is cleared and
     * startTimer builds a new one.
     */
    private void cancelTimer() {
        NLog.d("VideoView", "cancel timer" + mRefreshTimer);
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Returns 0 before the view exists; otherwise it returns the VideoView's position in
     * milliseconds.
     */
    public int getCurrentPlayTime() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Bound to the main looper. Each tick stores the position that onPrepared later seeks back to
     * and that onResume checks.
     */
    private Handler mRefreshSeekHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int refreshTime = getCurrentPlayTime();
            playerInfo.currentPlayTime = refreshTime;
            mSeekBar.setCurrentTime(refreshTime);
            NLog.d("VideoView", "refresh %d", refreshTime);
        }
    };


    /**
     * Plain state holder. The status values are ordered so play, pause and reset can test "greater
     * than INITIALIZING" to exclude both ERROR and INITIALIZING.
     */
    public static class PlayerInfo {
        public static final int SOURCE_TYPE_UNKNOWN = 0;
        public static final int SOURCE_TYPE_LOCAL = 1;
        public static final int SOURCE_TYPE_NETWORK_STREAM = 2;

        public static final int PLAY_STATUS_ERROR = -1;
        public static final int PLAY_STATUS_INITIALIZING = 0;
        public static final int PLAY_STATUS_READY = 1;
        public static final int PLAY_STATUS_PLAY = 2;
        public static final int PLAY_STATUS_PAUSE = 3;

        /**
         * resource url
         */
        public String sourcePath;
        /**
         * resource link in web
         */
        public String webPath;
        /**
         * Preview image address given with the source path.
         */
        public String previewUrl;

        /**
         * baseWidth & baseHeight are the size of the current canvas, used when manual rotation is enabled.
         */
        public int baseWidth;
        public int baseHeight;
        public int status = PLAY_STATUS_INITIALIZING;
        /**
         * Configuration.ORIENTATION_* value set by updateOrientation; it is 0 until initUI runs.
         */
        public int orientation;
        public int sourceType = SOURCE_TYPE_UNKNOWN;
        public int videoWidth;
        public int videoHeight;
        /**
         * Positions and durations are in milliseconds, as reported by the VideoView.
         */
        public int currentPlayTime;
        public int totalPlayTime;
        public float bufferPercentage;

        public boolean enableManualRotation = false;
        public boolean enableAutoPlay;
        /**
         * Whether the bottom bar counts as shown; showBars compares with it, so it must match what
         * is on screen.
         */
        public boolean isShowingBars;
        public boolean isTriggeringSeekBar;

        public PlayerInfo() {

        }
    }

    /**
     * Callbacks to the host: onFragmentReady from onCreateView, onVideoReady from onPrepared,
     * onError from onError(boolean), onCompletion on completion or on a mid-play error, and
     * onCollection from the collection button.
     */
    public interface VideoPlayerFragmentListener {
        void onFragmentReady(VideoPlayerFragment fragment);
        void onVideoReady();
        void onError();
        void onCompletion();
        void onCollection();
    }

    /**
     * Forwards the error to the host registered in onAttach.
     */
    public void onError(boolean keepTempLayout) {
        mFragmentListener.onError();
    }
    /**
     * Switches the collection button between its selected and unselected icons; the button exists
     * only after initUI.
     */
    public void isCollection(boolean isCollection)
    {
        if(isCollection)
        {
            collectionBtn.setImageResource(R.drawable.tab_xing_pressed);
        }
        else
        {
            collectionBtn.setImageResource(R.drawable.btn_xin_select);
        }
    }
}
