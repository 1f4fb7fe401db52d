/*
 * Changes carol's nickname through its setting screen. The information screen starts
 * UserNameSettingActivity for a result and passes the current name; the test then types, submits
 * and waits for that screen to finish. Screens built separately do not pass results to each other
 * here, so the result is handed back with receiveResult. The new name is then checked on the
 * server, on the information screen, in AccountManager and on the main tab. The seeded name is
 * restored after the test.
 */
package com.ralsadex.recipe.ui.activities.userinfomation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserNameSettingActivity;
import com.ralsadex.stub.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The profile settings: a field changed on its setting screen is sent, stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Fields are set up again for each test instance, so old holds the name from before this test
	 * changes it.
	 */
	private final State s = TestBackend.server().state();
	private final String old = s.user("carol").nickName;

	/** Other tests find carol by her seeded name. */
	@After
	public void restoreName() {
		s.user("carol").nickName = old;
	}

	@Test
	public void aNicknameChangedInTheSettingsIsStoredAndShown() {
		// The suffix keeps the new name different from the old one.
		String nick = "Carol " + System.nanoTime() % 1000;
		MainTabActivity main = Screens.myTab("carol");
		UserInformationActivity info = Screens.open(main, R.id.my_userinfo_rl, UserInformationActivity.class);
		// Waiting for the old name first shows the screen has loaded before its row is clicked.
		TestBackend.waitFor(() -> old.equals(text(info, R.id.act_userinformation_tv_name)));

		info.findViewById(R.id.act_userinformation_llayout_name).performClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(old, started.intent.getStringExtra("user_setting_extra"));
		UserNameSettingActivity setting = Robolectric.buildActivity(UserNameSettingActivity.class, started.intent)
				.setup().get();
		EditText name = (EditText) setting.findViewById(R.id.et_username_setting);
		name.setText("Carol, the soup and tea chef");
		// An over-long name is cut at the field's maximum, so its length equals the
		// user_name_max_length resource.
		assertEquals(setting.getResources().getInteger(R.integer.user_name_max_length), name.length());
		name.setText(nick);
		setting.findViewById(R.id.tv_submit).performClick();
		// Submitting is asynchronous. The server is read only after the screen has finished.
		TestBackend.waitFor(setting::isFinishing);
		assertEquals(nick, s.user("carol").nickName);

		// Passes the setting screen's result code and intent to the information screen, as the
		// system would.
		shadowOf(info).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		TestBackend.waitFor(() -> nick.equals(text(info, R.id.act_userinformation_tv_name)));
		TestBackend.waitFor(() -> nick.equals(AccountManager.getInstance().getNickName()));
		// The main tab's name label is checked without waiting, after the account manager already
		// holds the new name.
		assertEquals(nick, text(main, R.id.user_name));
	}
}
