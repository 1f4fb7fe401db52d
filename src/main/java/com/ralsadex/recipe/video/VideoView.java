/*
 * Plays one path through a MediaPlayer tied to this view's surface. openVideo needs both the path
 * and the surface, so setVideoPath and surfaceCreated each try it. The player prepares
 * asynchronously. Until it does, start and seekTo only record mStartWhenPrepared and
 * mSeekWhenPrepared, and onPrepared applies them. When the surface is destroyed, the position is
 * saved in mSeekWhenPrepared and the player released. The next surface then reopens the same path
 * and seeks there.
 */
package com.ralsadex.recipe.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralsadex.framework.log.NLog;

/**
 * A MediaPlayer drawn on a SurfaceView. Calls made before the player is prepared are remembered
 * and applied once it is; the player is released with the surface and re-opened at the same
 * position when the surface comes back. Times are in seconds, as VideoSeekBar shows them.
 */
public class VideoView extends SurfaceView {
    private static final String TAG = "VideoView";

    /**
     * Told when the video's size becomes known or changes; read it with getVideoWidth/Height.
     */
    public interface MySizeChangeLinstener {
        void onMyVideoSizeChanged();
    }

    /**
     * Null until setVideoPath; openVideo does nothing while it is null.
     */
    private String mPath;
    private MediaPlayer mMediaPlayer;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Guards every direct call on mMediaPlayer; false before onPrepared, after release and after
     * an error.
     */
    private boolean mPrepared;
    /**
     * Set when start is called too early; onPrepared starts playback and clears it.
     */
    private boolean mStartWhenPrepared;
    /**
     * Pending position in milliseconds; 0 means no seek.
     */
    private int mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Caller listeners; prepared and error are called from the internal wrappers below, the others
     * are handed straight to the player.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MySizeChangeLinstener mMySizeChangeLinstener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback drives opening and releasing the player as the surface comes and goes.
        getHolder().addCallback(mSHCallback);
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path always starts from the beginning.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // Waits for both a path and a surface; whichever comes second opens the player.
        if (mPath == null || mSurfaceHolder == null) {
            return;
        }
        // Drops any player from a previous path or surface before making a new one.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            // The internal prepared, size and error wrappers update this view's state before
            // passing on.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            NLog.e(TAG, e);
            // The player may be only partly set up here; the error wrapper leaves the view
            // unprepared and informs the caller's error listener.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            // Reset before release returns the player to its idle state first.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mOnPreparedListener != null) {
                // The caller's listener runs before the pending seek and start are applied.
                mOnPreparedListener.onPrepared(mp);
            }
            // A saved position of exactly 0 is treated as no seek, which is the same result.
            if (mSeekWhenPrepared != 0) {
                mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mStartWhenPrepared) {
                mp.start();
                mStartWhenPrepared = false;
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            // A 0x0 report is skipped for setFixedSize but still stored and passed to the
            // listener.
            if (width != 0 && height != 0) {
                getHolder().setFixedSize(width, height);
            }
            if (mMySizeChangeLinstener != null) {
                mMySizeChangeLinstener.onMyVideoSizeChanged();
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            NLog.e(TAG, "error %d, %d", what, extra);
            // After an error, calls fall back to recording pending state, as before preparation.
            mPrepared = false;
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // If the path is already set, the player opens now.
            mSurfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Remember where playback was, to resume there on the next surface.
            if (mPrepared) {
                // Position in milliseconds; onPrepared seeks back to it after the surface returns.
                mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
            }
            mSurfaceHolder = null;
            // The player cannot outlive its surface, so it is released here.
            release();
        }
    };

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Also cancels a start still pending from before preparation.
        mStartWhenPrepared = false;
    }

    /**
     * Stops playback at the start, ready for start() to play again from 0.
     */
    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(int seconds) {
        // Example: 90 seconds becomes 90000 ms.
        int msec = seconds * 1000;
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * @return the length in seconds, or -1 while the player is not prepared
     */
    public int getDuration() {
        // Integer division truncates: 95500 ms gives 95.
        return mPrepared ? mMediaPlayer.getDuration() / 1000 : -1;
    }

    public int getCurrentPosition() {
        // Before preparation this reports the pending seek, so the position shown stays put while
        // the player reopens.
        return (mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared) / 1000;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
        // Stored for players made later and also pushed onto the current one.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(l);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        // Not pushed to the player, since the error wrapper reads this field on each error.
        mOnErrorListener = l;
    }

    public void setOnInfo(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnInfoListener(l);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(l);
        }
    }

    public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
        // Called from the size wrapper after the new width and height are stored.
        mMySizeChangeLinstener = l;
    }
}
