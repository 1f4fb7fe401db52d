/*
 * Gives a fragment three views in one container: the subclass's content layout, a progress view
 * and a fail view. findViewByIds inflates the content stub at once, while the progress and fail
 * stubs are inflated on first use. showContent, showProgress and showFail make one of them visible
 * and hide the others, and loadRefresh chooses between them from network state and hasCache before
 * calling doReload. Subclasses supply getSubContentLayout and may override doReload and hasCache.
 */
package com.ralsadex.recipe.ui.fragments.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;

/**
 * The fragment form of NetworkBaseActivity: the sub layout sits in container_network_base beside
 * a progress view and a fail view, and exactly one of the three is shown.
 */
public abstract class NetworkBaseFragment extends BaseFragment {
	private View mSubContentView;
	private ViewStub mContentStub;
	private ViewStub mProgressStub;
	private View mLoadProgressView;
	private ViewStub mFailStub;
	private View mLoadFailView;
	/**
	 * The fail view's retry image calls loadRefresh through this listener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadRefresh();
		}
	};

	@Override
	protected int getLayoutResId() {
		// The container layout holding the three stubs; subclasses give their own layout through
		// getSubContentLayout.
		return R.layout.container_network_base;
	}

	/**
	 * Inflates the sub layout first, so subclasses that call super find their views in it.
	 */
	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		mContentStub = (ViewStub) parent.findViewById(R.id.stub_content);
		mProgressStub = (ViewStub) parent.findViewById(R.id.stub_progress);
		mFailStub = (ViewStub) parent.findViewById(R.id.stub_fail);
		int rid = getSubContentLayout();
		// Only a positive id is accepted; 0 or a negative id throws instead of leaving the content
		// view null.
		if (rid > 0) {
			mContentStub.setLayoutResource(rid);
			mSubContentView = mContentStub.inflate();
		} else {
			throw new RuntimeException("network base fragment has none valid sub content layout");
		}
	}

	/**
	 * Non-null once findViewByIds has run.
	 */
	protected View getSubContentView() {
		return mSubContentView;
	}

	/**
	 * Nothing changes once the fragment has left its activity or the activity is finishing.
	 */
	private boolean isGone() {
		Activity activity = getActivity();
		return activity == null || activity.isFinishing();
	}

	protected void showContent() {
		if (!isGone()) {
			if (mLoadProgressView != null) {
				mLoadProgressView.setVisibility(View.GONE);
			}
			if (mLoadFailView != null) {
				mLoadFailView.setVisibility(View.GONE);
			}
			// Only views already inflated are hidden; the content view always exists after
			// findViewByIds.
			mSubContentView.setVisibility(View.VISIBLE);
		}
	}

	protected void showProgress() {
		if (!isGone()) {
			if (mLoadFailView != null) {
				mLoadFailView.setVisibility(View.GONE);
			}
			mSubContentView.setVisibility(View.GONE);
			// Inflated the first time only; later calls toggle its visibility.
			if (mLoadProgressView == null) {
				mLoadProgressView = mProgressStub.inflate();
			}
			mLoadProgressView.setVisibility(View.VISIBLE);
		}
	}

	protected void showFail() {
		if (!isGone()) {
			if (mLoadProgressView != null) {
				mLoadProgressView.setVisibility(View.GONE);
			}
			mSubContentView.setVisibility(View.GONE);
			// Inflated once, with its retry image wired to loadRefresh.
			if (mLoadFailView == null) {
				mLoadFailView = mFailStub.inflate();
				ImageView iv = (ImageView) mLoadFailView.findViewById(R.id.network_click);
				iv.setOnClickListener(mClickListener);
			}
			mLoadFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rules as NetworkBaseActivity.loadRefresh: offline shows the cache or the fail view and
	 * returns false; online shows progress when there is no cache, then runs doReload.
	 */
	protected boolean loadRefresh() {
		// With the defaults (hasCache false) an offline call shows the fail view and returns
		// false, and an online call shows progress and then runs doReload.
		boolean isDataExist = hasCache();
		boolean isRefresh = true;
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			if (!isDataExist) {
				showFail();
			} else {
				showContent();
			}
			// false tells the caller that no reload was started.
			isRefresh = false;
		} else {
			if (!isDataExist) {
				showProgress();
			}
			doReload();
		}
		return isRefresh;
	}

	/**
	 * Does nothing by default; subclasses start their request here and call showContent or
	 * showFail when it ends.
	 */
	protected void doReload() {

	}

	/**
	 * Returns false by default, so without an override every online refresh shows the progress
	 * view first.
	 */
	protected boolean hasCache() {
		return false;
	}

	/**
	 * Must return a positive layout id, or findViewByIds throws.
	 */
	protected abstract int getSubContentLayout();

}
