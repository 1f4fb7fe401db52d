/*
 * Base activity that swaps between content, progress and failure views for network-loaded screens.
 * The subclass layout is inflated into a content stub on create; the progress and failure stubs
 * inflate lazily on first use. loadRefresh picks the state from network availability and hasCache,
 * then calls doReload; tapping the failure view's image retries through loadRefresh.
 */
package com.ralsadex.recipe.ui.activities.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;

/**
 * 5种状态的切换 刷新成功、各种异常、刷新中显示进度条、有拉取到的数据显示列表、
 * 没有拉取到数据但是没有异常情况则显示“暂无数据”
 */
public abstract class NetworkBaseActivity extends TitleBaseActivity {
	private View mContentView;
	private ViewStub mContentStub;
	private ViewStub mProgressStub;
	private View mLoadProgressView;
	private ViewStub mFailStub;
	private View mLoadFailView;
	/**
	 * Attached to the failure view's network_click image to retry.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadRefresh();
		}
	};

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		mContentStub = (ViewStub) content.findViewById(R.id.stub_content);
		mProgressStub = (ViewStub) content.findViewById(R.id.stub_progress);
		mFailStub = (ViewStub) content.findViewById(R.id.stub_fail);
		// A layout id of zero or less has nothing to inflate, so creation stops with an exception.
		int rid = getSubContentLayout();
		if (rid > 0) {
			mContentStub.setLayoutResource(rid);
			mContentView = mContentStub.inflate();
		} else {
			throw new RuntimeException("network base activity has none valid sub content layout");
		}
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.container_network_base;
	}
	
	protected View getSubContentView() {
		return mContentView;
	}
	
	protected void showContent() {

		// Skips view changes once the activity is finishing.
		if (!this.isFinishing()) {

			if (mLoadProgressView != null) {
				mLoadProgressView.setVisibility(View.GONE);
			}
			if (mLoadFailView != null) {
				mLoadFailView.setVisibility(View.GONE);
			}

			mContentView.setVisibility(View.VISIBLE);
		}
	}

	protected void showProgress() {

		if (!this.isFinishing()) {
			if (mLoadFailView != null) {
				mLoadFailView.setVisibility(View.GONE);
			}

			mContentView.setVisibility(View.GONE);
			// A ViewStub can inflate only once, so the inflated view is kept and reused.
			if (mLoadProgressView == null) {
				mLoadProgressView = mProgressStub.inflate();

			}
			mLoadProgressView.setVisibility(View.VISIBLE);

		}
	}

	protected void showFail() {
		if (!this.isFinishing()) {
			if (mLoadProgressView != null) {
				mLoadProgressView.setVisibility(View.GONE);
			}
			mContentView.setVisibility(View.GONE);
			// The retry listener is attached only at the first inflation; later calls just make
			// the view visible again.
			if (mLoadFailView == null) {
				mLoadFailView = mFailStub.inflate();
				ImageView iv = (ImageView) mLoadFailView
						.findViewById(R.id.network_click);
				iv.setOnClickListener(mClickListener);

			}
			mLoadFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * No network: fail when there is no cache, else content, returning false. With network:
	 * progress only when no cache, then doReload, returning true.
	 */
	protected boolean loadRefresh() {
		boolean isDataExist = hasCache();
		boolean isRefresh = true;
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {

			if (!isDataExist) {// 不刷新 且 缓存无数据
				showFail();
			} else {// 不刷新 且 缓存有数据
				showContent();
			}
			isRefresh = false;
		} else {

			if (!isDataExist) { // 刷新 且 缓存无数据
				showProgress();
			}
			doReload();
		}
		return isRefresh;
	}

	protected void doReload() {

	}

	/**
	 * Defaults to no cache, so without an override an offline refresh always shows the failure
	 * view.
	 */
	protected boolean hasCache() {
		return false;
	}
	protected abstract int getSubContentLayout();

}
