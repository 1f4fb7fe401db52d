/*
 * Shows the upload choices menu: album, camera, video recording and local video. Every button
 * except close first needs a login. If the user is not logged in, a login starts and, on success,
 * the same click is replayed. A chosen option launches its screen, records an analytics event and
 * closes this menu.
 */
package com.ralsadex.recipe.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.upload.PhotographActivity;
import com.ralsadex.recipe.ui.activities.upload.UploadVideoActivity;
import com.ralsadex.recipe.utils.OnEventHelper;
import com.umeng.analytics.MobclickAgent;

public class PopMenuActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate (Bundle savedInstanceState) {
	    super.onCreate (savedInstanceState);
	    setContentView (R.layout.main_menu);
	
	    View showPhoto = findViewById (R.id.show_alumb);
	    View takePhoto = findViewById (R.id.take_photo);
	    View takeVideo = findViewById (R.id.record);
	    View localView = findViewById (R.id.show_localvideo);
	    View close = findViewById(R.id.close);
	    close.setOnClickListener(this);
	
	    showPhoto.setOnClickListener (this);
	    takePhoto.setOnClickListener (this);
	    takeVideo.setOnClickListener (this);
	    localView.setOnClickListener (this);
	}

	@Override
	public void onClick(View v) {
		// Close skips the login check and reaches finish() directly.
		if(v.getId() != R.id.close) {
			if(!AccountManager.getInstance().isLogin()) {
				final View clickV = v;
				accontSDKLogin(new BaseActivity.OnUserLoginListener() {
					@Override
					public void onLoginSuccess() {
						// Replays the same button through onClick; now logged in, it falls through
						// to the switch.
						onClick(clickV);
					}
					@Override
					public void onLoginFailed() {}
				});
				// Keeps the menu open while the login is in progress.
				return;
			}
		}
				
		switch(v.getId()) {
		case R.id.show_alumb:
			Intent intent = new Intent(this, PhotographActivity.class);
			// TYPE tells PhotographActivity which button was used: 0 for the album button and 1
			// for the take-photo button below.
			intent.putExtra("TYPE", 0);
			startActivity(intent);
			MobclickAgent.onEvent(this, OnEventHelper.EVENT_ALBUM_SHOW);
			break;
		case R.id.take_photo:
			Intent intent1 = new Intent(this, PhotographActivity.class);
			intent1.putExtra("TYPE", 1);
			startActivity(intent1);
			MobclickAgent.onEvent(this, OnEventHelper.EVENT_TAKE_PHOTO_SHOW);
			break;
		case R.id.show_localvideo:
			UploadVideoActivity.startActivityForVideoFile(this);
			MobclickAgent.onEvent(this, OnEventHelper.EVENT_LOCAL_REDIO_SHOW);
			break;
		case R.id.record:
			UploadVideoActivity.startActivityForRealTimeRecord(this);
			MobclickAgent.onEvent(this, OnEventHelper.EVENT_RECORDING_SHOW);
			break;
		default:
			break;
		}
		
		// Reached for every handled click, close included, so the menu closes after any choice.
		finish();
	}
	

}
