/*
 * Click listener that closes the given AppStart activity when its view is tapped.
 */
package com.ralsadex.recipe.ui.activities.guide;

import android.view.View;

	class FinishClickListener implements View.OnClickListener{
		final AppStart activity;

		FinishClickListener(AppStart activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
		
	}
