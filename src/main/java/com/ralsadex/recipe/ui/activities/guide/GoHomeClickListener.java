/*
 * Click listener that dismisses the given AllowDialog first, then lets AppStart continue to the
 * main screen through goHome.
 */
package com.ralsadex.recipe.ui.activities.guide;

import android.view.View;

	class GoHomeClickListener implements View.OnClickListener{
		final AppStart activity;
		final AppStart.AllowDialog dialog ;

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.goHome();
		}
		
		GoHomeClickListener(AppStart activity, AppStart.AllowDialog dlg){
			this.activity = activity;
			this.dialog = dlg;
		}

	}
