/*
 * The view is built entirely in code. The mode chooses the default labels, and the owner calls
 * reset, pullToRefresh, releaseToRefresh and refreshing as the pull state changes. The label
 * setters only store text, so a new label appears at the next state call. Only reset stops the
 * spin that refreshing starts.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;

/**
 * 刷新布局: the header or footer of a pull-to-refresh view. An icon, which spins while refreshing,
 * beside a label that follows the pull state and an optional sub header text.
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * The length of one full turn of the icon, in ms.
	 */
	private static final int ROTATION_DURATION = 1200;

	private final LinearLayout mInnerLayout;
	private final ImageView mLoadingImage;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final Animation mRotateAnimation;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	public LoadingLayout(Context context, Mode mode) {
		super(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setGravity(Gravity.CENTER);
		mInnerLayout.setPadding(0, padding, 0, padding);
		mLoadingImage = new ImageView(context);
		mInnerLayout.addView(mLoadingImage);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		mHeaderText = new TextView(context);
		texts.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mSubHeaderText);
		mInnerLayout.addView(texts);
		addView(mInnerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The icon turns about its own centre at a constant speed and repeats until reset clears
		// it.
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(ROTATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);

		// PULL_UP_TO_REFRESH gets the load-more labels; any other mode, null included, gets the
		// refresh labels.
		if (mode == Mode.PULL_UP_TO_REFRESH) {
			mPullLabel = context.getString(R.string.appfw_pull_to_refresh_load_more);
			mRefreshingLabel = context.getString(R.string.p2refresh_doing_end_refresh);
		} else {
			mPullLabel = context.getString(R.string.p2refresh_pull_to_refresh);
			mRefreshingLabel = context.getString(R.string.p2refresh_doing_head_refresh);
		}
		mReleaseLabel = context.getString(R.string.p2refresh_release_refresh);
		// The layout starts with the pull label and no spin.
		reset();
	}

	/**
	 * 0 keeps the content at the bottom edge (a header, revealed from below), 1 at the top edge (a
	 * footer).
	 */
	public void setPosition(int position) {
		// The cast holds because the inner layout was added with FrameLayout params. Any value
		// other than 0 means the top.
		LayoutParams lp = (LayoutParams) mInnerLayout.getLayoutParams();
		lp.gravity = position == 0 ? Gravity.BOTTOM : Gravity.TOP;
		mInnerLayout.setLayoutParams(lp);
	}

	void reset() {
		mHeaderText.setText(mPullLabel);
		mLoadingImage.clearAnimation();
	}

	void pullToRefresh() {
		// Only the text changes; a spin already running keeps going.
		mHeaderText.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mLoadingImage.startAnimation(mRotateAnimation);
	}

	public void setSubHeaderText(CharSequence label) {
		// Null or empty hides the line; the previous text stays set but is not shown.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setLoadingDrawable(Drawable drawable) {
		mLoadingImage.setImageDrawable(drawable);
	}

	public void setTextSize(float size) {
		// Sizes are given in sp.
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setSubTextSize(float size) {
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTextColor(ColorStateList color) {
		mHeaderText.setTextColor(color);
	}

	public void setSubTextColor(ColorStateList color) {
		mSubHeaderText.setTextColor(color);
	}
}
