/*
 * Starts signed out and taps the title bar's shopping-list button, which needs a user. In the
 * first test TestBackend completes the sign-in page for alice; the page must have been loaded from
 * the login path, and the account manager ends signed in as alice. In the second test the sign-in
 * page is built as its own activity and backed out of. Its result is handed to the main screen,
 * which must stay open and signed out.
 */
package com.ralsadex.recipe.ui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in from a screen that needs a user: the shopping-list button of the main title bar. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void tapSignsInThroughThePageAndLoginProtocol() {
		// Signing off first keeps a session left by an earlier test from letting the tap skip
		// sign-in.
		AccountManager.getInstance().loginOff(RuntimeEnvironment.getApplication());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.title_icon).performClick();
		String page = TestBackend.completeSignIn(main, "alice");

		assertEquals("/account/login.html", Uri.parse(page).getPath());
		assertTrue(AccountManager.getInstance().isLogin());
		assertEquals("alice", AccountManager.getInstance().getAccount());
	}

	@Test
	public void cancelReturnsSignedOut() {
		AccountManager.getInstance().loginOff(RuntimeEnvironment.getApplication());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.title_icon).performClick();
		// The tap starts WebActivity for a result, and the page is then built from the very intent
		// the main screen sent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
		web.onBackPressed();
		// The page's result code and intent are passed back to the main screen as a returned
		// activity result. Idling the main looper then runs anything that handling posted.
		shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(AccountManager.getInstance().isLogin());
		assertFalse(main.isFinishing());
	}
}
