/*
 * Walks from the my tab, signed out, through settings to the feedback form. It submits with a
 * malformed contact and then a valid one, checking the toast, that the screen stays open, and the
 * stored feedback record.
 */
package com.ralsadex.recipe.ui.activities.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.setting.AppSettingActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the app settings: the contact must be an e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackWithAMalformedEmailIsRefusedAndAValidOneStored() {
		State s = TestBackend.server().state();
		// nanoTime makes the text unique, so a record left in the shared state by another test
		// cannot match.
		String words = "More soups please " + System.nanoTime();
		MainTabActivity main = Screens.myTab(null);
		AppSettingActivity setting = Screens.open(main, R.id.setting_rl, AppSettingActivity.class);
		FeedBackActivity feedback = Screens.open(setting, R.id.fallback_rl, FeedBackActivity.class);
		EditText contact = (EditText) feedback.findViewById(R.id.contactEdit);
		// The submit button is taken as the third child of the contact field's parent.
		Button submit = (Button) ((ViewGroup) contact.getParent()).getChildAt(2);
		((EditText) feedback.findViewById(R.id.commentsEdit)).setText(words);

		// No dot after the at sign: the form shows the invalid-address toast and stays open.
		contact.setText("cook@mail");
		submit.performClick();
		TestBackend.waitFor(() -> true);
		assertEquals(feedback.getString(R.string.feedback_content_email_unvaild), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		contact.setText("cook@mail.example");
		submit.performClick();
		// Finishing the screen marks a successful submit; the record is then looked up under the
		// state lock.
		TestBackend.waitFor(feedback::isFinishing);
		synchronized (s) {
			assertTrue(s.feedbacks.stream().anyMatch(f -> f.content.equals(words) && f.contact.equals("cook@mail.example")));
		}
	}
}
