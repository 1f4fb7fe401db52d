/*
 * Horizontal bar that pairs a SeekBar scaled to 0–1000 with current-time and total-time labels,
 * and reports drags to a registered listener. Positions mean nothing until setTotalTime sets a
 * nonzero total: before that, setCurrentTime puts the bar at 0 and getCurrentTime returns 0.
 * Moving the thumb converts its progress back to a time for the current label, and on release the
 * listener receives that time. Buffering is shown as secondary progress on the same scale, and
 * both time setters ignore negative values.
 */
package com.ralsadex.recipe.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsadex.recipe.R;

public class VideoSeekBar extends LinearLayout {
    /**
     * Fixed resolution of the bar, independent of media length: positions map to thousandths of
     * the total time.
     */
    private static final int MAX_PROGRESS = 1000;

    private long mTotalTime;

    SeekBar mSeekBar;
    TextView mTotalTimeTextView;
    TextView mCurrentTimeTextView;

    VideoSeekBarListener mListener;
    Context mContext;

    SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Without a total time the progress cannot be turned into a time, so the current label
            // is left unchanged.
            if (mTotalTime > 0) {
                long timeMs = getCurrentTime();
                mCurrentTimeTextView.setText(timeString(timeMs));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mListener != null) {
                mListener.onStartTrackingTouch(VideoSeekBar.this);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mListener != null) {
                mListener.onStopTrackingTouch(VideoSeekBar.this, getCurrentTime());
            }
        }
    };

    public interface VideoSeekBarListener {

        void onSeekChange(VideoSeekBar seekBar, int timeMs);

        void onStartTrackingTouch(VideoSeekBar seekBar);

        void onStopTrackingTouch(VideoSeekBar seekBar, int timeMs);
    }

    public VideoSeekBar(Context context) {
        super(context);
        mContext = context;

        initUI();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initUI();
    }

    private void initUI() {
        // 水平排列子View
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        inflater.inflate(R.layout.video_bar_seekbar, this, true);

        mSeekBar = (SeekBar) findViewById(R.id.video_bar_seek_bar);
        mSeekBar.setMax(MAX_PROGRESS);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        mTotalTimeTextView = (TextView) findViewById(R.id.video_bar_totalTimeTextView);
        mCurrentTimeTextView = (TextView) findViewById(R.id.video_bar_currentTimeTextView);
    }

    public void setCurrentTime(int timeMs) {
        if (timeMs < 0) {
            return;
        }

        // The multiplication is done in long so large times cannot overflow int: with a total of
        // 200000 and timeMs 50000, 50000000 / 200000 gives progress 250.
        int progress = mTotalTime == 0 ? 0 : (int) ((long) timeMs * MAX_PROGRESS / mTotalTime);

        mCurrentTimeTextView.setText(timeString(timeMs));
        mSeekBar.setProgress(progress);
    }

    public int getCurrentTime() {
        // Inverse of setCurrentTime, rounded down to the bar's thousandths: progress 250 with a
        // total of 200000 gives 250 / 1000 * 200000 = 50000.
        return mTotalTime == 0 ? 0 : (int) (mSeekBar.getProgress() / (float) MAX_PROGRESS
                * mTotalTime);
    }

    public void setTotalTime(int timeMs) {
        if (timeMs < 0) {
            return;
        }

        mTotalTime = timeMs;

        mTotalTimeTextView.setText(timeString(timeMs));
    }

    public void setBufferingPercent(int percent) {
        // The percent is scaled to the same 0–1000 range, so 45 becomes 450.
        int progress = (int) ((float) percent / 100 * MAX_PROGRESS);
        mSeekBar.setSecondaryProgress(progress);
    }

    /**
     * Picks the shortest format for the value given: under 60 prints 00:SS, under 3600 prints
     * MM:SS, and anything larger prints HH:MM:SS. So 75 gives 01:15, 3725 gives 01:02:05, and
     * negatives print --:--.
     */
    private String timeString(long timeMs) {
        long totalSeconds = timeMs;

        if (timeMs < 0) {
            return "--:--";
        } else if (totalSeconds / 60 == 0) {
            return String.format("00:%02d", totalSeconds % 60);
        } else if (totalSeconds / 3600 == 0) {
            return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
        } else {
            return String.format("%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60,
                    totalSeconds % 60);
        }
    }

    public void setSeekBarListener(VideoSeekBarListener listener) {
        mListener = listener;
    }

}
