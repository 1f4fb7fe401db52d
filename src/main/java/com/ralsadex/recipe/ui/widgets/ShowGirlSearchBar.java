/*
 * Shows a centered search bar made of a text field and a search button. Tapping the text field
 * opens the search content activity and passes the field's current text as the "key" extra. The
 * button runs doSearch, which takes the typed text, falls back to the hint when nothing is typed,
 * and sends the keyword to the registered listener, or shows a toast when both are empty.
 * setSearchText puts text in the hint, not in the field, and stores it as the current search
 * string.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.ui.activities.search.SearchContentActivity;

public class ShowGirlSearchBar extends RelativeLayout implements View.OnClickListener {
    //上下文
    private Context mContext;

    //布局渲染
    private LayoutInflater mInflater;

    //主要布局
    private RelativeLayout mBarView;

    //搜索事件回调
    private OnSearchKeyListener mOnSearchKeyListener;

    // xml 控件
    private ImageButton searchBtn;

    private RelativeLayout mContent;

    private TextView contentText;

    //搜索框内容
    private String inputString;

    public ShowGirlSearchBar(Context context) {
        // Passes a null attribute set, so this path also builds the bar through the two-argument
        // constructor.
        this(context, null);
    }

    public ShowGirlSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowGirlSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBarView = (RelativeLayout) mInflater.inflate(
                R.layout.showgirl_search_input, null);
        mContent = (RelativeLayout) mBarView.findViewById(R.id.rlayout_content);
        AppApplication.getContext();

        // The bar wraps its content in width and takes its height from a dimension resource; it is
        // centered horizontally with 5dp above and below.
        RelativeLayout.LayoutParams rl_lpara1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(
                R.dimen.search_showgirl_bar_height));
        rl_lpara1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_lpara1.topMargin = DeviceManager.dip2px(mContext, 5);
        rl_lpara1.bottomMargin = DeviceManager.dip2px(mContext, 5);
        this.addView(mBarView, rl_lpara1);

        // 获取xml 控件信息
        contentText = (TextView) mBarView.findViewById(R.id.search_edit);
        searchBtn = (ImageButton) mBarView.findViewById(R.id.searchBtn);

        searchBtn.setOnClickListener(this);

        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchContentActivity.class);
                // Only the typed text is sent, so a hint set through setSearchText is not passed
                // as the "key" extra here.
                intent.putExtra("key", contentText.getText().toString());
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 设置搜索内容
     */
    public void setSearchText(String text) {
        // Guards against a call before contentText is bound; only the three-argument constructor
        // leaves it null.
        if (contentText != null) {
            contentText.setHint(text);
            inputString = text;
        }
    }

    /**
     * 获取搜索内容
     */
    public String getSearchText() {
        // Returns the value set by the last setSearchText or doSearch, and an empty string if
        // neither has run.
        return inputString == null ? "" : inputString;
    }

    /**
     * 搜索事件
     */
    private void doSearch() {
        // Overwrites the stored string with the typed text, so a later getSearchText returns what
        // was actually searched.
        inputString = contentText.getText().toString();

        // For example, with no typed text and the hint "noodles", the keyword becomes "noodles";
        // with neither, the toast is shown and the listener is not called.
        if (StringUtils.isEmpty(inputString)) {
            if (!StringUtils.isEmpty(contentText.getHint().toString())) {
                inputString = contentText.getHint().toString();
            }
        }

        if (!StringUtils.isEmpty(inputString)) {
            if (mOnSearchKeyListener != null) {
                mOnSearchKeyListener.onKey(inputString);
            }
        } else {
            String tip = mContext.getResources().getString(R.string.search_input_empty);
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn: {
                this.doSearch();
            }
            break;

            default:
                break;
        }

    }

    /**
     * bottompadding
     * 
     * @param bottomPadding
     */
    public void setBottomPadding(int bottomPadding) {
        // Each padding setter replaces one side and keeps the other three sides of the inner bar
        // view.
        mBarView.setPadding(mBarView.getPaddingLeft(), mBarView.getPaddingTop(),
                mBarView.getPaddingRight(), bottomPadding);
    }

    /**
     * toppadding
     * 
     * @param topPadding
     */
    public void setTopPadding(int topPadding) {
        mBarView.setPadding(mBarView.getPaddingLeft(), topPadding, mBarView.getPaddingRight(),
                mBarView.getPaddingBottom());
    }

    /**
     * rightpadding
     * 
     * @param rightPadding
     */
    public void setRightPadding(int rightPadding) {
        mBarView.setPadding(mBarView.getPaddingLeft(), mBarView.getPaddingTop(), rightPadding,
                mBarView.getPaddingBottom());
    }

    /**
     * leftpadding
     * 
     * @param leftPadding
     */
    public void setLeftPadding(int leftPadding) {
        mBarView.setPadding(leftPadding, mBarView.getPaddingTop(),
                mBarView.getPaddingRight(), mBarView.getPaddingBottom());
    }

    /**
     * 搜索事件回调 @param OnSearchKeyListener
     */

    public void setOnSearchKeyListener(OnSearchKeyListener listener) {
        mOnSearchKeyListener = listener;
    }

    public interface OnSearchKeyListener {
        /**
         * @param key 输入的关键字
         */
        void onKey(String key);
    }
}
