/*
 * Shows the about screen: the activity_about layout under the shared title bar, titled with
 * text_about, with a back button that finishes the activity and no setup of its own content.
 */
package com.ralsadex.recipe.ui.activities.about;

import android.os.Bundle;
import android.view.View;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;

/**
 * 关于
 * 
 */
public class AboutActivity extends TitleBaseActivity {

	@Override
	protected int getContentLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.text_about);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
