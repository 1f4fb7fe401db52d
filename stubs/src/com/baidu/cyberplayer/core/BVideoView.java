package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;

/**
 * Stand-in for the Baidu player SDK's BVideoView (com.baidu.cyberplayer.core). No registry serves
 * that SDK. A plain View that renders no picture: it takes a path, reads the media's duration and
 * size from it through the platform MediaMetadataRetriever when started, and then plays against the
 * clock, reporting prepared, position, duration and completion to its listeners on the main thread.
 * Positions and durations are in seconds. A path whose metadata can't be read is reported through
 * OnErrorListener.
 */
public class BVideoView extends View {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    /** Error "what" for media that can't be opened. */
    static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnPlayingBufferCacheListener onPlayingBufferCacheListener;

    private String path;
    private boolean prepared;
    private boolean playing;
    private int durationMs;
    private int videoWidth;
    private int videoHeight;
    /** Position when not playing; while playing, the position at startedAt. */
    private int positionMs;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            synchronized (BVideoView.this) {
                playing = false;
                positionMs = durationMs;
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public BVideoView(Context context) {
        super(context);
    }

    /** The stand-in checks no access key. */
    public static void setAK(String accessKey) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Kept, though the stand-in has no buffering states to report through it. */
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        onPlayingBufferCacheListener = listener;
    }

    /** Hardware or software decoding; the stand-in decodes no picture either way. */
    public void setDecodeMode(int mode) {
    }

    /** The stand-in reads the whole media's metadata up front, so there is no cache to show. */
    public void showCacheInfo(boolean show) {
    }

    public synchronized void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
    }

    public void start() {
        boolean justPrepared = false;
        synchronized (this) {
            if (path == null || playing) {
                return;
            }
            if (!prepared) {
                if (!prepare()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onErrorListener != null) {
                                onErrorListener.onError(MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    });
                    return;
                }
                justPrepared = true;
            }
            play();
        }
        if (justPrepared) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                    if (onPlayingBufferCacheListener != null) {
                        onPlayingBufferCacheListener.onPlayingBufferCache(100);
                    }
                }
            });
        }
    }

    public synchronized void pause() {
        if (playing) {
            positionMs = currentMs();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    public synchronized void resume() {
        if (prepared && !playing) {
            play();
        }
    }

    public synchronized void stopPlayback() {
        mainHandler.removeCallbacks(completion);
        playing = false;
        prepared = false;
        positionMs = 0;
    }

    public void seekTo(int seconds) {
        seekTo((double) seconds);
    }

    public synchronized void seekTo(double seconds) {
        positionMs = (int) Math.max(0, seconds * 1000);
        if (prepared) {
            positionMs = Math.min(positionMs, durationMs);
        }
        if (playing) {
            mainHandler.removeCallbacks(completion);
            play();
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized int getCurrentPosition() {
        return currentMs() / 1000;
    }

    public synchronized int getDuration() {
        return durationMs / 1000;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    private int currentMs() {
        if (!playing) {
            return positionMs;
        }
        return (int) Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
    }

    private void play() {
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        mainHandler.postDelayed(completion, durationMs - positionMs);
    }

    /** Reads duration and size from the media; false when it can't be opened or has no duration. */
    private boolean prepare() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return false;
            }
            durationMs = Integer.parseInt(duration);
            videoWidth = parseOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parseOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            positionMs = Math.min(positionMs, durationMs);
            prepared = true;
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    private static int parseOrZero(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
