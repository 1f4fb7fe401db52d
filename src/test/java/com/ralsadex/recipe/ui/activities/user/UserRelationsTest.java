/*
 * Each test starts on the signed-in user's tab and opens a fans list. It waits for the row with a
 * given nickname and acts on it, and Shown.follow then picks up the activity the list started.
 * Expected names, counts and recipe names are read from the server state, so they match whatever
 * that state was seeded with. The message test signs the sender out and signs the recipient in to
 * read the inbox. The last test opens a home page directly, with an "account" extra.
 */
package com.ralsadex.recipe.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.Shown;
import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.information.InformationActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other users from one's own lists: their home page and works, following one, and a private message. */
@RunWith(RobolectricTestRunner.class)
public class UserRelationsTest {

	/**
	 * Returns the current text of the TextView with this id on the given screen.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void followingAFanFromTheirHomePageAddsThemToTheFocusList() {
		State s = TestBackend.server().state();
		synchronized (s) {
			// Entries are pairs with the follower at index 0, as follows("alice", "dave") below
			// confirms. Removing any existing pair makes alice start out not following dave.
			s.follows.removeIf(f -> f.get(0).equals("alice") && f.get(1).equals("dave"));
		}
		// Counts are taken after the removal and kept as text, to compare with the home page
		// labels.
		String daveFollows = String.valueOf(s.following("dave").size());
		String daveFans = String.valueOf(s.fans("dave").size());
		String dave = s.user("dave").nickName;
		MainTabActivity main = Screens.myTab("alice");
		UserFansActivity fans = Screens.open(main, R.id.my_fans_rl, UserFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.list_view);
		// dave is listed among alice's fans, so the seeded data has dave following alice.
		TestBackend.waitFor(() -> Screens.row(fansList, R.id.text_name, dave) != null);
		Screens.tapRow(fansList, Screens.row(fansList, R.id.text_name, dave));

		UserHomePageActivity home = Shown.follow(fans, UserHomePageActivity.class);
		TestBackend.waitFor(() -> dave.equals(text(home, R.id.nickname)));
		assertEquals(daveFollows, text(home, R.id.love_num));
		assertEquals(daveFans, text(home, R.id.fans_num));
		home.findViewById(R.id.add_fans).performClick();
		TestBackend.waitFor(() -> s.follows("alice", "dave"));
		// The fans label must match the server's count after the follow, read again at this point.
		assertEquals(String.valueOf(s.fans("dave").size()), text(home, R.id.fans_num));

		UserFocusActivity focus = Screens.open(main, R.id.my_attention_rl, UserFocusActivity.class);
		ListView focusList = (ListView) focus.findViewById(R.id.list_view);
		// The focus list is opened again from the tab, and it must now include dave.
		TestBackend.waitFor(() -> Screens.row(focusList, R.id.text_name, dave) != null);
	}

	@Test
	public void aMessageSentToAFanAppearsInTheirMessageCentre() {
		// The nanoTime suffix makes the text unique, so only this message can match the inbox row.
		String words = "Soup tonight? " + System.nanoTime();
		String carol = TestBackend.server().state().user("carol").nickName;
		MainTabActivity main = Screens.myTab("alice");
		UserFansActivity fans = Screens.open(main, R.id.my_fans_rl, UserFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.list_view);
		TestBackend.waitFor(() -> Screens.row(fansList, R.id.text_name, carol) != null);
		// The row's chat button is clicked, not the row itself, which would open the home page.
		Screens.row(fansList, R.id.text_name, carol).findViewById(R.id.chat_btn).performClick();

		UserMessageActivity chat = Shown.follow(fans, UserMessageActivity.class);
		((EditText) chat.findViewById(R.id.messageEt)).setText(words);
		chat.findViewById(R.id.sendButton).performClick();
		// The chat screen closes straight after sending. Delivery is checked later, from the
		// recipient's side.
		assertTrue(chat.isFinishing());

		// alice is signed out first, so the message centre that opens shows carol's inbox.
		AccountManager.getInstance().loginOff(main);
		MainTabActivity carols = Screens.myTab("carol");
		InformationActivity centre = Screens.open(carols, R.id.information_center_rl, InformationActivity.class);
		ListView inbox = (ListView) centre.findViewById(R.id.list_view);
		TestBackend.waitFor(() -> Screens.row(inbox, R.id.user_comment, words) != null);
	}

	@Test
	public void aRecipeAmongAUsersWorksOpensThatRecipe() {
		State s = TestBackend.server().state();
		String bob = s.user("bob").nickName;
		// Recipe 102's name is looked up so that its row can be found among bob's works.
		String recipe = s.recipe("102").name;
		MainTabActivity main = Screens.myTab("alice");
		UserFansActivity fans = Screens.open(main, R.id.my_fans_rl, UserFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.list_view);
		TestBackend.waitFor(() -> Screens.row(fansList, R.id.text_name, bob) != null);
		Screens.tapRow(fansList, Screens.row(fansList, R.id.text_name, bob));

		UserHomePageActivity home = Shown.follow(fans, UserHomePageActivity.class);
		ListView works = (ListView) home.findViewById(R.id.shwo_work);
		TestBackend.waitFor(() -> Screens.row(works, R.id.work_name, recipe) != null);
		Screens.row(works, R.id.work_name, recipe).findViewById(R.id.work_name).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the recipe id as the string extra "detailId".
		assertEquals("102", detail.getStringExtra("detailId"));
	}

	@Test
	public void aPictureOfAWorkOnAHomePageOpensInTheImageBrowser() {
		// Opens alice's home page without going through any list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra("account", "alice");
		UserHomePageActivity home = Robolectric.buildActivity(UserHomePageActivity.class, open).setup().get();
		ListView works = (ListView) home.findViewById(R.id.shwo_work);
		TestBackend.waitFor(() -> Screens.row(works, R.id.simple_work_name, "Sunday tofu") != null);
		// discovery_img_two is the second picture of the work "Sunday tofu".
		Screens.row(works, R.id.simple_work_name, "Sunday tofu").findViewById(R.id.discovery_img_two).performClick();

		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The browser starts at index 1, the second picture. The default of -1 would show that the
		// extra is missing.
		assertEquals(1, browser.getIntExtra("current_img_position", -1));
	}
}
