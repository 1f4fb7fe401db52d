/*
 * Exercises the recipe detail screen end to end. Each test builds MainTabActivity, reads or seeds
 * the shared server State, and opens a recipe by tapping its row in the recipe tab's list. It then
 * checks both the views and the server records that likes, collects, comments, shopping items and
 * shares produce. Sign-in goes through signIn, which relies on the UPDATE_UI counter fed by the
 * subscriber registered in setUp. Popups are found as the application's latest PopupWindow, so
 * each popup helper must run right after the tap that opens it. State is read and changed only
 * inside synchronized (state) blocks.
 */
package com.ralsadex.recipe.ui.activities.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.comment.MoreCommentActivity;
import com.ralsadex.recipe.ui.activities.upload.PhotographActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.stub.server.State;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recipe opened from FoodPlaza's list (MainTabActivity's recipe tab): what it shows, and the
 * actions that change the stand-in's state and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDetailActivityTest {

	/**
	 * Rebuilt for every test in setUp; open() and the sign-ins act on its recipe tab.
	 */
	private MainTabActivity main;
	private State state;

	/**
	 * Count of UPDATE_UI events seen since setUp; signIn compares it against a snapshot taken
	 * before the sign-in.
	 */
	private int accountUpdates;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		state = TestBackend.server().state();
		// Only UPDATE_UI events raise the count; any other update type adds 0.
		NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class, new Subscriber<MyUpdateEvent>() {
			@Override
			public void onEvent(MyUpdateEvent event) {
				accountUpdates += event.updateType == MyUpdateEvent.UPDATE_UI ? 1 : 0;
			}
		});
	}

	/**
	 * Signs in from that screen and waits till the account sync the sign-in starts (MyFragment's
	 * updateAll) is applied: the sign-in and the synced account each publish UPDATE_UI. An answer
	 * left in flight would reach the next test, which has no account stored.
	 */
	private void signIn(BaseActivity screen, String account, boolean asked) {
		int before = accountUpdates;
		if (asked) {
			TestBackend.completeSignIn(screen, account);
		} else {
			TestBackend.signIn(screen, account);
		}
		// Waits for two events past the snapshot, one for the sign-in and one for the synced
		// account: with before = 3 the wait ends once the count reaches 5.
		TestBackend.waitFor(() -> accountUpdates >= before + 2);
	}

	/** Taps the recipe of that name in the recipe tab's list and opens the screen it starts. */
	private MenuDetailActivity open(String name) {
		main.findViewById(R.id.main_recipe).performClick();
		ListView list = main.findViewById(R.id.food_court_list);
		// The check and the scan below both start at position 1, since position 0 is never read as
		// a recipe.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int pos = 1;
		// Finds the adapter position whose RecipeInfo name matches, reading each item as a
		// RecipeInfo.
		while (!name.equals(((RecipeInfo) list.getAdapter().getItem(pos)).getName())) {
			pos++;
		}
		// Scrolling to the row first makes it a child view; its child index is the position minus
		// getFirstVisiblePosition, so position 7 with 5 first visible is child 2.
		list.setSelection(pos);
		TestBackend.waitFor(() -> true);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// The tap only records the intent; the detail activity is built from it here, and the wait
		// for step rows means the recipe's data has been loaded into the screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		MenuDetailActivity detail = Robolectric.buildActivity(MenuDetailActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.ll_steps)).getChildCount() > 0);
		return detail;
	}

	/**
	 * Collects, in row order, the text of the view with this id from each child row, skipping rows
	 * that lack it.
	 */
	private static List<String> texts(LinearLayout rows, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** The comment row (message_item) whose text is that. */
	private static View comment(MenuDetailActivity detail, String text) {
		LinearLayout rows = detail.findViewById(R.id.ll_content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.tv_describation);
			if (t != null && t.getText().toString().equals(text)) {
				// Returns the text view's parent, the row that click and long-click handlers are
				// tapped on; null when no row has that text, which tests use to check a deletion.
				return (View) t.getParent();
			}
		}
		return null;
	}

	/**
	 * The application shadow keeps only the latest popup shown, so this must be called after the
	 * tap that opened the wanted popup and before any other popup opens.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Fills the comment popup's text field and taps publish; the popup must already be showing.
	 */
	private static void publish(String text) {
		View content = popup().getContentView();
		((EditText) content.findViewById(R.id.comment_txt)).setText(text);
		content.findViewById(R.id.publish_button).performClick();
	}

	/**
	 * Scans the server comments under the state lock for one with exactly this account and
	 * content.
	 */
	private boolean hasComment(String account, String content) {
		synchronized (state) {
			for (State.Comment c : state.comments) {
				if (c.account.equals(account) && c.content.equals(content)) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void showsTheRecipesNameIngredientsStepsAndComments() {
		MenuDetailActivity detail = open("Mapo tofu");

		assertEquals("Mapo tofu", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Arrays.asList("Tofu", "Minced pork", "Bean paste"),
				texts(detail.findViewById(R.id.ll_materials), R.id.tv_name));
		assertEquals(Arrays.asList("400g", "100g", "1 tbsp"), texts(detail.findViewById(R.id.ll_materials), R.id.tv_weight));
		assertEquals(Arrays.asList("Cut the tofu into cubes", "Fry the pork with the paste, add the tofu"),
				texts(detail.findViewById(R.id.ll_steps), R.id.tv_desc));
		// Comment rows show the author's display name and the text joined by a colon, so the
		// seeded comment is matched as name:text.
		assertNotNull(comment(detail, "Bob:Looks spicy!"));
	}

	@Test
	public void aRecipeGoneFromTheServerShowsTheEmptyView() {
		main.findViewById(R.id.main_recipe).performClick();
		ListView list = main.findViewById(R.id.food_court_list);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int pos = 1;
		// Skips to the first item whose type is 0; its related id names the State recipe removed
		// below.
		while (((RecipeInfo) list.getAdapter().getItem(pos)).getType() != 0) {
			pos++;
		}
		State.Recipe gone = state.recipe(((RecipeInfo) list.getAdapter().getItem(pos)).getRelatedId());
		// The index is kept so the finally block can put the recipe back at the same place,
		// leaving the shared list as later tests expect.
		int at;
		synchronized (state) {
			at = state.recipes.indexOf(gone);
			state.recipes.remove(at);
		}
		try {
			// The row is tapped without its view; the listener is given only the position and id.
			list.performItemClick(null, pos, pos);
			MenuDetailActivity detail = Robolectric.buildActivity(MenuDetailActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			// Once the scroll content is hidden, the empty view must be the one showing.
			TestBackend.waitFor(() -> detail.findViewById(R.id.scroll_view_id).getVisibility() == View.GONE);
			assertTrue(detail.findViewById(R.id.detail_kong).isShown());
		} finally {
			synchronized (state) {
				state.recipes.add(at, gone);
			}
		}
	}

	@Test
	public void signedOutActionAsksForSignInAndSendsNothing() {
		// Clears any stored account so the like is attempted while signed out.
		AccountManager.getInstance().loginOff(RuntimeEnvironment.getApplication());
		MenuDetailActivity detail = open("Beef noodles");

		detail.findViewById(R.id.zan_btn).performClick();

		// peek leaves the intent in place; the sign-in is then completed on this same screen with
		// asked = true.
		Intent signIn = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals(WebActivity.class.getName(), signIn.getComponent().getClassName());
		signIn(detail, "carol", true);
		assertTrue("a sign-in from here closes the screen", detail.isFinishing());
		// Neither the sign-in nor the closing of the screen sends the like: no type 1 like for
		// recipe 102 exists.
		assertFalse(state.liked("carol", 1, "102"));
	}

	@Test
	public void likeCollectAndCommentChangeTheServerAndTheScreen() {
		signIn(main, "dave", false);
		MenuDetailActivity detail = open("Sponge cake");
		// Precondition, so the later wait proves the like came from this screen.
		assertFalse(state.liked("dave", 1, "105"));

		detail.findViewById(R.id.zan_btn).performClick();
		detail.findViewById(R.id.collection_btn).performClick();
		detail.findViewById(R.id.comment_btn).performClick();
		publish("Light as air");

		// The three taps go out without waits in between; the wait ends only when all three have
		// reached the server and the new comment row is on screen.
		TestBackend.waitFor(() -> state.liked("dave", 1, "105") && state.collected("dave", 1, "105")
				&& comment(detail, "Dave:Light as air") != null);
		assertTrue(hasComment("dave", "Light as air"));
		// The like adds one head to the likers grid.
		assertEquals(1, ((GridView) detail.findViewById(R.id.zan_head)).getAdapter().getCount());
		ImageButton collect = detail.findViewById(R.id.collection_btn);
		// The star icon is checked through the drawable resource it was created from.
		assertEquals(R.drawable.tab_xing_pressed, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// The local provider mirrors the server collect, and a second tap undoes both.
		assertTrue(new CollectionProvider(detail).isCollect("105"));

		detail.findViewById(R.id.collection_btn).performClick();
		TestBackend.waitFor(() -> !state.collected("dave", 1, "105"));
		assertFalse(new CollectionProvider(detail).isCollect("105"));
	}

	@Test
	public void replyToAnotherAndDeleteOnesOwnComment() {
		signIn(main, "dave", false);
		// Seeded as the signed-in account's own comment on recipe 101 so it can be long-pressed
		// and deleted; the object is kept to check its removal by identity.
		State.Comment own = new State.Comment();
		synchronized (state) {
			own.id = state.newId();
			own.correlationType = 1;
			own.correlationId = "101";
			own.account = "dave";
			own.content = "Too hot for me";
			own.createTime = System.currentTimeMillis();
			state.comments.add(own);
		}
		MenuDetailActivity detail = open("Mapo tofu");

		comment(detail, "Bob:Looks spicy!").performClick();
		// Tapping another user's comment opens the popup with a hint that names that comment's
		// author.
		assertEquals("回复Bob:", ((EditText) popup().getContentView().findViewById(R.id.comment_txt)).getHint().toString());
		publish("Agreed");
		TestBackend.waitFor(() -> comment(detail, "Dave回复Bob:Agreed") != null);
		synchronized (state) {
			// The reply is the last comment added; it records the account it answers and must
			// carry parent id 501.
			State.Comment reply = state.comments.get(state.comments.size() - 1);
			assertEquals("Agreed", reply.content);
			assertEquals("bob", reply.toAccount);
			assertEquals(501, reply.parentCommentId);
		}

		comment(detail, "Dave:Too hot for me").performLongClick();
		popup().getContentView().findViewById(R.id.delete_common).performClick();
		// The row disappears at once, before the server delete is confirmed by the wait below.
		assertNull(comment(detail, "Dave:Too hot for me"));
		TestBackend.waitFor(() -> {
			synchronized (state) {
				return !state.comments.contains(own);
			}
		});
	}

	@Test
	public void deletingAJustPostedCommentRemovesItFromTheServer() {
		signIn(main, "dave", false);
		MenuDetailActivity detail = open("Sponge cake");
		detail.findViewById(R.id.comment_btn).performClick();
		publish("Sift the flour twice");
		TestBackend.waitFor(() -> comment(detail, "Dave:Sift the flour twice") != null);
		assertTrue(hasComment("dave", "Sift the flour twice"));

		comment(detail, "Dave:Sift the flour twice").performLongClick();
		popup().getContentView().findViewById(R.id.delete_common).performClick();
		TestBackend.waitFor(() -> !hasComment("dave", "Sift the flour twice"));
	}

	@Test
	public void linksOpenTheAuthorTheImagesShowMyWorkAndAllComments() {
		// Six extra comments on recipe 102, so the full comment list can be checked at a count of
		// 6.
		synchronized (state) {
			for (int i = 0; i < 6; i++) {
				State.Comment c = new State.Comment();
				c.id = state.newId();
				c.correlationType = 1;
				c.correlationId = "102";
				c.account = "carol";
				c.content = "Yum " + i;
				c.createTime = System.currentTimeMillis();
				state.comments.add(c);
			}
		}
		signIn(main, "dave", false);
		MenuDetailActivity detail = open("Beef noodles");

		detail.findViewById(R.id.user_headicon).performClick();
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), author.getComponent().getClassName());
		// The author passed on is the recipe's, not the signed-in account.
		assertEquals("bob", author.getStringExtra("account"));

		((LinearLayout) detail.findViewById(R.id.ll_steps)).getChildAt(0).findViewById(R.id.iv_stepimg).performClick();
		// A step image opens the browser with that step's image and description, each as a
		// one-element list.
		Intent step = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), step.getComponent().getClassName());
		assertEquals(Arrays.asList("http://pic.images.example/recipe/step/noodles1.png"), step.getSerializableExtra("image_list"));
		assertEquals(Arrays.asList("Braise the beef for an hour"), step.getSerializableExtra("image_des_list"));

		detail.findViewById(R.id.iv_banner).performClick();
		Intent banner = shadowOf(detail).getNextStartedActivity();
		assertEquals(Arrays.asList("http://pic.images.example/recipe/main/noodles.png"), banner.getSerializableExtra("image_list"));

		detail.findViewById(R.id.show_works_btn).performClick();
		Intent work = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotographActivity.class.getName(), work.getComponent().getClassName());
		// The work screen gets type 2 together with the recipe's id and its author's account.
		assertEquals(2, work.getIntExtra("type", 0));
		assertEquals("102", work.getStringExtra("recipeId"));
		assertEquals("bob", work.getStringExtra("correlationAccount"));

		detail.findViewById(R.id.tv_more).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		MoreCommentActivity all = Robolectric.buildActivity(MoreCommentActivity.class, more).setup().get();
		ListView list = all.findViewById(R.id.comment_more);
		// The more-comments adapter is wrapped for its header and footer, so the count is read
		// from the wrapped adapter.
		TestBackend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 6);
	}

	@Test
	public void addToShoppingListStoresItLocallyAndOnTheServer() {
		signIn(main, "dave", false);
		MenuDetailActivity detail = open("Mapo tofu");

		// One tap adds the recipe's three ingredients to the local list at once.
		detail.findViewById(R.id.btn_addshoplist).performClick();

		assertEquals(3, new ShopingListProvider(detail).findByRecepeId("101").size());
		Button button = detail.findViewById(R.id.btn_addshoplist);
		assertEquals(detail.getString(R.string.have_join_shoping), button.getText().toString());
		// The server copy arrives later: counts this account's items for recipe 101 under the lock
		// until there are three.
		TestBackend.waitFor(() -> {
			synchronized (state) {
				int n = 0;
				for (State.ShopItem i : state.shopping) {
					n += i.account.equals("dave") && i.recipeId.equals("101") ? 1 : 0;
				}
				return n == 3;
			}
		});
	}

	@Test
	public void sharesHandTheStandInsTheRecipesTitleAndLink() {
		signIn(main, "dave", false);
		MenuDetailActivity detail = open("Beef noodles");

		share(detail, R.id.tv_sharelist_friends);
		// SENT keeps every request; the last entry is the share just made.
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals("Beef noodles", req.message.title);
		String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		assertTrue(link.endsWith("id=102"));
		// The first and last index of id= agree only when the link carries it once.
		assertEquals("the link carries the id once", link.indexOf("id="), link.lastIndexOf("id="));
		// The friends choice posts to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		share(detail, R.id.iv_sharelist_sinaweibo);
		String text = WeiboShareSDK.SENT.get(WeiboShareSDK.SENT.size() - 1).multiMessage.textObject.text;
		assertTrue(text.contains("Beef noodles") && text.contains("id=102"));
	}

	/**
	 * Opens the share popup, picks the target and confirms; choice is a view id inside that popup.
	 */
	private static void share(MenuDetailActivity detail, int choice) {
		detail.findViewById(R.id.share_btn).performClick();
		View content = popup().getContentView();
		content.findViewById(choice).performClick();
		content.findViewById(R.id.sure_btn).performClick();
	}
}
