/*
 * Frame layout that inflates video_bar_info into itself and shows caller-supplied text in its
 * video_bar_textView. Each of the three constructors stores the context and inflates the layout,
 * so setInfo works however the view is created.
 */
package com.ralsadex.recipe.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;

public class VideoInfoBar extends FrameLayout {
    private TextView mTextView;

    private Context mContext;

    public VideoInfoBar(Context context) {
        super(context);
        mContext = context;

        initUI();
    }

    public VideoInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initUI();
    }

    public VideoInfoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initUI();
    }

    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this as root with attachToRoot true makes the inflated views children of the
        // bar, which lets findViewById below locate the TextView.
        inflater.inflate(R.layout.video_bar_info, this, true);

        mTextView = (TextView) findViewById(R.id.video_bar_textView);
    }

    public void setInfo(String info) {
        mTextView.setText(info);
    }
}
