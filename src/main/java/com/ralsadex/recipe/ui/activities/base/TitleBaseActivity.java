/*
 * Base activity that builds a title bar above each screen's content. onCreate sets a shared
 * layout, inflates the title stub, optionally inflates a right-side title view from
 * getRightLayout, then adds the subclass content layout into a FrameLayout. initTitle runs before
 * onContentCreate, so subclasses set title text, icon and back behavior before their content
 * setup. The left title icon and back button share a slot: showing one usually hides the other.
 */
package com.ralsadex.recipe.ui.activities.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.recipe.R;

public abstract class TitleBaseActivity extends BaseActivity {
    // 标题
    private TextView mTitleText;
    // 代表标题左边的指示性文字/图标
    private TextView mTitleIcon;
    // 返回按钮
    private ImageView mBackButton;

    private View mLeftTitleContainer;
    // 标题右边的视图
    private ViewStub mRightStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first to set the window features before setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_base);
        ViewStub stub = (ViewStub) findViewById(R.id.title_stub);
        View view = stub.inflate();
        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mTitleIcon = (TextView) view.findViewById(R.id.title_icon);
        mBackButton = (ImageView) view.findViewById(R.id.title_back);
        mLeftTitleContainer = view.findViewById(R.id.title_container);
        mRightStub = (ViewStub) view.findViewById(R.id.stub_right_title);
        // Zero, the default, leaves the right stub uninflated and skips onRightContentCreated.
        if (getRightLayout() > 0) {
            mRightStub.setLayoutResource(getRightLayout());
            View rightView = mRightStub.inflate();
            onRightContentCreated(rightView);
        }
        // Content is added before initTitle and onContentCreate, so both can find views in it.
        View contentView = loadContent();
        initTitle();
        onContentCreate(savedInstanceState, contentView);
    }
    
    /**
     * Disabling removes the left container's background; enabling restores the selected-state
     * drawable.
     */
    protected void enableTitle(boolean enable) {
        if(!enable) {
            mLeftTitleContainer.setBackgroundDrawable(null);
        } else {
            mLeftTitleContainer.setBackgroundResource(R.drawable.action_bar_selected);
        }
    }

    /**
     * @Description: 子类如果用到标准title则可以直接重写该方法达到效果
     * @Title: initTitle
     * @return void
     */
    protected void initTitle() {
    }

    /**
     * Hides only the title text; the icon and back button keep their state.
     */
    protected void hideTitle() {
        mTitleText.setVisibility(View.GONE);
    }

    /**
     * Returns null when getContentLayout is zero or less, and onContentCreate then gets null.
     */
    private View loadContent() {
        View view = null;
        int rid = getContentLayout();
        if (rid > 0) {
            FrameLayout parent = (FrameLayout) findViewById(R.id.view_content);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent drops the root's layout params, so match-parent params are
            // set explicitly when adding.
            view = inflater.inflate(rid, null);
            // process it yourself
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            parent.addView(view, lp);
        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setTitleText(CharSequence text) {
        mTitleText.setText(text);
    }

    protected void setTitleText(int textId) {
        mTitleText.setText(textId);
    }

    /**
     * The image goes to the back button while the text icon is made visible; for example,
     * AboutActivity's later enableBack(true) hides the icon again, leaving the back button with
     * that image.
     */
    protected void setTitleIcon(int resId) {
        if (resId <= 0) {
            mTitleIcon.setVisibility(View.GONE);
        } else {
            mBackButton.setImageResource(resId);
            mTitleIcon.setVisibility(View.VISIBLE);
        }

    }

    protected void setTitleIcon(Drawable drawable) {
        if (drawable == null) {
            mTitleIcon.setVisibility(View.GONE);
        } else {
            mBackButton.setImageDrawable(drawable);
            mTitleIcon.setVisibility(View.VISIBLE);
        }

    }

    protected View getLeftTitleContainer() {
        return mLeftTitleContainer;
    }

    /**
     * Enabling wires the back button to finish() and hides the title icon; disabling also clears
     * the title icon's listener.
     */
    protected void enableBack(boolean flag) {
        if (flag) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(backClick);
            mTitleIcon.setVisibility(View.GONE);

        }
        else {
            mBackButton.setVisibility(View.GONE);
            mBackButton.setOnClickListener(null);
            mTitleIcon.setOnClickListener(null);
        }
    }

    /**
     * Same as enableBack but with the caller's listener instead of finish().
     */
    protected void enableBack(boolean flag, View.OnClickListener listener) {
        if (flag) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(listener);
            mTitleIcon.setVisibility(View.GONE);

        }
        else {
            mBackButton.setVisibility(View.GONE);
            mBackButton.setOnClickListener(null);
            mTitleIcon.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses return a layout id to get a right-side title view.
     */
    protected int getRightLayout() {
        return 0;
    }

    protected void onRightContentCreated(View rightView) {
    }

    /**
     * Read by enableBack after construction, so field initialization order does not matter here.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
    };

    /**
     * Sets the click action of the left text icon, independent of the back button.
     */
    protected void setLeftClickListener(View.OnClickListener listener) {
        mTitleIcon.setOnClickListener(listener);
    }
    
    /**
     * Reuses the left title icon as a text label.
     */
    protected void setQuantity(String quantityTx) {
        mTitleIcon.setText(quantityTx);
    }

    protected abstract void onContentCreate(Bundle savedInstanceState, View content);

    protected abstract int getContentLayout();
}
