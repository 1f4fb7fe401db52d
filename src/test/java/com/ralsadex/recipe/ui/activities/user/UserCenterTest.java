/*
 * Opens dave's user centre from his tab, types a signature with trailing spaces and presses back.
 * It then checks that the screen finishes, that the account manager holds the trimmed text and
 * that the server receives it, while dave's nickname stays unchanged.
 */
package com.ralsadex.recipe.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre: name and signature are edited in place and sent when leaving. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Test
	public void aSignatureEditedInPlaceIsSentOnBack() {
		State s = TestBackend.server().state();
		// The suffix makes the value differ from what earlier runs left on the server, so the wait
		// below cannot pass early.
		String sign = "Tea first " + System.nanoTime() % 1000;
		String nick = s.user("dave").nickName;
		MainTabActivity main = Screens.myTab("dave");
		UserCenterActivity center = Screens.open(main, R.id.user_layout, UserCenterActivity.class);
		((EditText) center.findViewById(R.id.user_center_signature_edt)).setText(sign + "  ");
		center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(center.isFinishing());
		assertEquals(sign, AccountManager.getInstance().getSignature());
		// Sending happens in the background, so the server record is polled.
		TestBackend.waitFor(() -> sign.equals(s.user("dave").signature));
		assertEquals(nick, s.user("dave").nickName);
	}
}
