/*
 * Checks the "my" tab through the Screens helpers, which open the tab signed in and tap views that
 * start other screens. The profile test reads the expected counts from server state first and
 * compares them on both the tab and the user center. The sign-out test confirms the logout popup
 * in settings and then checks the account, the settings screen and the tab for the signed-out
 * state.
 */
package com.ralsadex.recipe.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.setting.AppSettingActivity;
import com.ralsadex.recipe.ui.activities.user.UserCenterActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "my" tab: the signed-in profile and its counts, and signing out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	/**
	 * Reads a view's text by id; a view that is not a TextView fails with a ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void signedInProfileShowsTheServersCounts() {
		State s = TestBackend.server().state();
		String follows = String.valueOf(s.following("alice").size());
		String fans = String.valueOf(s.fans("alice").size());
		MainTabActivity main = Screens.myTab("alice");
		assertEquals(s.user("alice").nickName, text(main, R.id.user_name));
		assertEquals(follows, text(main, R.id.myfragment_tv_attention_numbers));
		assertEquals(fans, text(main, R.id.myfragment_tv_fan_numbers));

		UserCenterActivity center = Screens.open(main, R.id.user_layout, UserCenterActivity.class);
		// The user center must show the same name and counts as the tab.
		assertEquals(s.user("alice").nickName, text(center, R.id.user_center_name));
		assertEquals(follows, text(center, R.id.user_center_focusnum));
		assertEquals(fans, text(center, R.id.user_center_fansnum));
	}

	@Test
	public void signingOutClearsTheAccountAndShowsTheLoginButton() {
		MainTabActivity main = Screens.myTab("bob");
		AppSettingActivity setting = Screens.open(main, R.id.setting_rl, AppSettingActivity.class);
		setting.findViewById(R.id.logout_rl).performClick();
		Screens.tapPopup(R.id.btn_sure);
		TestBackend.waitFor(() -> true);

		// Signed out, the logout row is gone, the login area is visible again, the valid-login
		// frame is hidden and the name text is empty.
		assertFalse(AccountManager.getInstance().isLogin());
		assertEquals(View.GONE, setting.findViewById(R.id.logout_rl).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout_unlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_valid_frame).getVisibility());
		assertEquals("", text(main, R.id.user_name));
	}
}
