/*
 * Shows one web page in a title-bar activity. onContentCreate builds a WebView in code, adds it to
 * view_content and loads the "detailAdvertiseUrl" extra, finishing at once if that extra is empty.
 * initTitle sets the "detailName" extra as the title and enables back. onDestroy detaches and
 * destroys the view.
 */
package com.ralsadex.recipe.ui.activities.girldetail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;

/**
 * The banner of the ShowTime timeline: its page ("detailAdvertiseUrl") in a web view, under the
 * banner's name ("detailName"). Links open inside the same view.
 */
public class ShowAdvertiseActivity extends TitleBaseActivity {

	/**
	 * Created in onContentCreate and set back to null in onDestroy.
	 */
	private WebView mWebView;

	@Override
	protected int getContentLayout() {
		// The web view is made in code; see onContentCreate.
		return 0;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		mWebView = new WebView(this);
		// JavaScript is on, so pages that need scripts run in this view.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the url in this view keeps navigation here instead
				// of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// The view is added before the url is checked, so onDestroy can still remove it when the
		// activity finishes at once.
		FrameLayout parent = (FrameLayout) findViewById(R.id.view_content);
		parent.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		String url = getIntent().getStringExtra("detailAdvertiseUrl");
		if (StringUtils.isEmpty(url)) {
			finish();
			return;
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// The title is filled from the intent extra, and back is enabled, once the base title
		// setup has run.
		setTitleText(StringUtils.getString(getIntent().getStringExtra("detailName")));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onDestroy() {
		// The view is removed from its parent before destroy(), and the field is cleared so a
		// second pass does nothing.
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
}
