/*
 * Covers the cold start. start() builds AppStart, advances the main looper by 2000 ms so its
 * delayed step runs, and returns the MainTabActivity intent, which launch() builds. Tests then
 * check the timeline, recipe list, video tab and login button against the shared State. They also
 * cover the cached splash on the next start, push binding and shopping-list sync for a signed-in
 * account, tab switching, paging, and the offline retry view. Posts and shopping items added here
 * are removed in finally blocks so the shared State stays as other tests expect.
 */
package com.ralsadex.recipe.ui.activities.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.DirType;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.adapters.ShowTimeAdpater;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import view.XMCListView;

/** The launcher's start: the splash, goHome after its delay, and the main tabs it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** AppStart as the launcher runs it, until it opens the next screen after its 2 s. */
	private static Intent start() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Only looper time moves here; after 2000 ms the splash must be finishing with the main
		// screen as its next intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static MainTabActivity launch() {
		return Robolectric.buildActivity(MainTabActivity.class, start()).setup().get();
	}

	private static String name(View row) {
		// Reads the post name from the row's ViewHolder tag; the row must carry one.
		return ((ShowTimeAdpater.ViewHolder) row.getTag()).item.name;
	}

	@Test
	public void launcherOpensTheTabsWithTheServersContent() {
		State s = TestBackend.server().state();
		MainTabActivity main = launch();
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 0);
		// The newest post first, then the banner row.
		State.Post newest;
		synchronized (s) {
			// Newest by createTime under the lock; child 0 is not a post row, so the newest post
			// is child 1 and the banner child 2.
			newest = s.posts.stream().max((a, b) -> Long.compare(a.createTime, b.createTime)).get();
		}
		assertEquals(newest.name, name(timeline.getChildAt(1)));
		assertEquals(s.banners.get(0).picUrl, ((ShowTimeAdpater.ViewHolder) timeline.getChildAt(2).getTag()).item.thumbnail);

		ListView plaza = (ListView) main.findViewById(R.id.food_court_list);
		TestBackend.waitFor(() -> plaza.getAdapter().getCount() > 1);
		// The recipe id is element 1 of the first entry under key 4, and adapter item 1 is the
		// first recipe row.
		String first = (String) s.plaza.get("4").get(0).get(1);
		assertEquals(s.recipe(first).name, ((RecipeInfo) plaza.getAdapter().getItem(1)).getName());
		TextView video = (TextView) main.findViewById(R.id.tx_video_one);
		TestBackend.waitFor(() -> video.getText().length() > 0);
		// The first video shown is the first id in group 101.
		assertEquals(s.video(String.valueOf(s.videoGroups.get("101").get(0))).name, video.getText().toString());
		// No account is signed in, so the login button shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.usercenter_login_btn).getVisibility());
	}

	@Test
	public void aSplashTheMainScreenFetchedIsShownAtTheNextStart() {
		AppStart first = Robolectric.buildActivity(AppStart.class).setup().get();
		// Width of the built-in splash, used to tell it apart from the fetched one below.
		int defaultWidth = ((BitmapDrawable) first.findViewById(R.id.app_start_view).getBackground()).getBitmap().getWidth();
		launch();
		State.Splash splash = TestBackend.server().state().splash.get(0);
		File file = new File(ACContext.getDirectoryPath(DirType.splash), FileUtils.getFileName(splash.url));
		// Launching the main screen downloads the server's first splash into the splash directory
		// under a name taken from its URL.
		TestBackend.waitFor(() -> file.length() > 0);

		AppStart next = Robolectric.buildActivity(AppStart.class).setup().get();
		BitmapDrawable shown = (BitmapDrawable) next.findViewById(R.id.app_start_view).getBackground();
		assertNotEquals(defaultWidth, shown.getBitmap().getWidth());
		// The next start shows the downloaded file, matched by its decoded width.
		assertEquals(BitmapFactory.decodeFile(file.getPath()).getWidth(), shown.getBitmap().getWidth());
	}

	@Test
	public void aSignedInStartBindsPushSyncsTheShoppingListAndShowsUnreadMessages() {
		// Signs in on an ordinary main screen first, and the local list must reach 2 items from
		// the server before a third is added.
		MainTabActivity before = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(before, "alice");
		ShopingListProvider list = new ShopingListProvider(RuntimeEnvironment.getApplication());
		TestBackend.waitFor(() -> list.findCount() == 2);
		State s = TestBackend.server().state();
		State.ShopItem added = new State.ShopItem();
		synchronized (s) {
			added.id = s.newId();
			added.account = "alice";
			added.item = "Eggs";
			added.recipeId = "105";
			added.recipeName = s.recipe("105").name;
			s.shopping.add(added);
		}
		try {
			Intent home = start();
			Intent bind = null;
			// Drains every started service, keeping the last PushService start with this app key;
			// it must be a bind call.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(PushService.class.getName()) && "YOUR_PUSH_APP_KEY".equals(i.getStringExtra("appKey"))) {
					bind = i;
				}
			}
			assertEquals("bind", bind.getStringExtra("method"));
			// The new start syncs the extra server item into the local list, and the title then
			// shows the count 3.
			TestBackend.waitFor(() -> list.findCount() == 3);
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, home).setup().get();
			assertEquals("(3)", ((TextView) main.findViewById(R.id.title_icon)).getText().toString());
			// alice has unread messages: the bottom bar's dot.
			TestBackend.waitFor(() -> main.findViewById(R.id.new_message_image).getVisibility() == View.VISIBLE);
		} finally {
			synchronized (s) {
				s.shopping.remove(added);
			}
		}
	}

	@Test
	public void aTabSwitchesThePager() {
		MainTabActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		main.findViewById(R.id.main_tab_video).performClick();
		assertEquals(MainTabActivity.VEDIO_FRAGMENT, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_video)).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_icon).getVisibility());
		main.findViewById(R.id.main_girl_show).performClick();
		assertEquals(MainTabActivity.GIRL_SHOW_FRAGMENT, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.title_icon).getVisibility());
	}

	@Test
	public void loadMoreReadsTheNextPageFromTheServer() {
		State s = TestBackend.server().state();
		List<State.Post> older = new ArrayList<>();
		synchronized (s) {
			// Twenty older posts with createTime 1000 down to 981, so Older 19 is the oldest of
			// them.
			for (int i = 0; i < 20; i++) {
				State.Post p = new State.Post();
				p.id = s.newId();
				p.account = "bob";
				p.name = "Older " + i;
				p.createTime = 1000 - i;
				s.posts.add(p);
				older.add(p);
			}
		}
		try {
			MainTabActivity main = launch();
			XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
			TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 0);
			// 20 posts and the banner; the footer (the last child) loads more.
			assertEquals(21, timeline.getAdapter().getCount());
			View footer = timeline.getChildAt(timeline.getChildCount() - 1);
			// Tapping the footer asks the server for the next page.
			footer.performClick();
			TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 21);
			int total = s.posts.size();
			// After the load every server post is listed, plus the banner: total + 1 items, with
			// Older 19 at child total + 1.
			assertEquals(total + 1, timeline.getAdapter().getCount());
			assertEquals("Older 19", name(timeline.getChildAt(total + 1)));
			// A short page ends the list.
			assertEquals(View.GONE, timeline.getChildAt(timeline.getChildCount() - 1).getVisibility());
		} finally {
			synchronized (s) {
				s.posts.removeAll(older);
			}
		}
	}

	@Test
	public void offlineShowsTheFailViewAndItsReloadFetches() {
		// The active network is saved so it can be restored before the retry.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the timeline's first load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainTabActivity main = launch();
		// Runs the queued main-looper work so the fail view is in place before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		// The timeline page: its content, progress and fail views.
		View retry = ((View) timeline.getParent().getParent()).findViewById(R.id.network_click);
		assertTrue(retry.isShown());
		assertFalse(timeline.isShown());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the retry fetches and the timeline replaces the fail view.
		retry.performClick();
		TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 0);
		assertTrue(timeline.isShown());
		assertFalse(retry.isShown());
	}
}
