/*
 * Exercises the main screen's four pages on a fresh MainTabActivity per test and reads
 * TestBackend's server state to know what each tap should open. Most checks tap a view and then
 * take the recorded start through next, which also asserts the target class. The banner page is
 * the exception: the test builds it from its intent to read its WebView and title. The timeline
 * tests add posts to the shared server state under its lock and always remove them in finally, so
 * later tests see the original list.
 */
package com.ralsadex.recipe.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.collection.CollectionActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.ShowAdvertiseActivity;
import com.ralsadex.recipe.ui.activities.special.SpecialActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.ShowTimeAdpater;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import view.XMCListView;

/** The four pages of the main screen: what a tap on their content opens, and the signed-in profile. */
@RunWith(RobolectricTestRunner.class)
public class MainTabPagesTest {

	/**
	 * Takes the oldest activity start recorded since the last call and fails unless it targets the
	 * given class; if the tap started nothing, the null intent makes the call throw.
	 */
	private static Intent next(MainTabActivity main, Class<?> screen) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void timelineTapsOpenThePhotoTheVideoOrTheBanner() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		// Items load asynchronously; waiting for more than two gives the loop several rows to tap.
		TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 2);
		for (int position = 0; position < timeline.getAdapter().getCount(); position++) {
			// Row for adapter position p is child p + 1, so every item must already be laid out on
			// screen; the pull tests likewise count one adapter entry beyond the posts.
			View row = timeline.getChildAt(position + 1);
			ShowTimeAdpater.ViewHolder holder = (ShowTimeAdpater.ViewHolder) row.getTag();
			timeline.performItemClick(row, position, 0);
			// Each row's type, read from its ViewHolder, decides the expected screen: a photo
			// sends its post id with correlation type "3", a video its video id with "2", and any
			// other row is treated as the banner.
			if (holder.item.type == ShowTimeFragment.PHOTO) {
				Intent photo = next(main, NewDetailActivity.class);
				assertEquals(String.valueOf(holder.item.id), photo.getStringExtra("correlationId"));
				assertEquals("3", photo.getStringExtra("correlationType"));
			} else if (holder.item.type == ShowTimeFragment.VIDEO) {
				Intent video = next(main, NewDetailActivity.class);
				assertEquals(String.valueOf(holder.item.videoId), video.getStringExtra("correlationId"));
				assertEquals("2", video.getStringExtra("correlationType"));
			} else {
				// Every non-photo, non-video row is compared with the first banner in the server
				// state.
				State.Banner banner = TestBackend.server().state().banners.get(0);
				Intent ad = next(main, ShowAdvertiseActivity.class);
				ShowAdvertiseActivity page = Robolectric.buildActivity(ShowAdvertiseActivity.class, ad).setup().get();
				// The banner page's WebView is the first child of view_content, and the shadow
				// records the last URL it was asked to load.
				WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.view_content)).getChildAt(0);
				assertEquals(banner.redirectUrl, shadowOf(web).getLastLoadedUrl());
				assertEquals(banner.bannerName, ((TextView) page.findViewById(R.id.title_text)).getText().toString());
			}
		}
	}

	/**
	 * A down at y 100, then 30 moves from y 120 to 700 in 20-pixel steps, then an up at 700, all
	 * at x 100; event times follow y, so the gesture spans 720 ms of event time.
	 */
	private static void pullDown(XMCListView timeline) {
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 700; y += 20) {
			timeline.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 720, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void pullingTheTimelineDownShowsANewPost() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 0);
		State s = TestBackend.server().state();
		State.Post fresh = new State.Post();
		// The state is shared with the server's request handling, so the post is added under its
		// lock, with an id from newId.
		synchronized (s) {
			fresh.id = s.newId();
			fresh.account = "carol";
			fresh.name = "Just cooked";
			fresh.createTime = System.currentTimeMillis();
			s.posts.add(fresh);
		}
		try {
			pullDown(timeline);
			// The new post carries the latest create time and must appear in child 1, the first
			// post row.
			TestBackend.waitFor(() -> ((ShowTimeAdpater.ViewHolder) timeline.getChildAt(1).getTag()).item.id == fresh.id);
			assertEquals(s.posts.size() + 1, timeline.getAdapter().getCount());
		} finally {
			synchronized (s) {
				s.posts.remove(fresh);
			}
		}
	}

	@Test
	public void aRefreshThatBringsAFullPageLoadsTheNextOne() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 0);
		State s = TestBackend.server().state();
		List<State.Post> fresh = new ArrayList<State.Post>();
		synchronized (s) {
			// Twenty-five new posts make the refresh bring more than twenty items, which the next
			// wait checks for.
			for (int i = 0; i < 25; i++) {
				State.Post p = new State.Post();
				p.id = s.newId();
				p.account = "carol";
				p.name = "Dish " + i;
				p.createTime = System.currentTimeMillis();
				fresh.add(p);
				s.posts.add(p);
			}
		}
		try {
			pullDown(timeline);
			TestBackend.waitFor(() -> timeline.getAdapter().getCount() > 20);
			// Tapping the last child loads the rest; afterward the adapter must hold every post
			// plus the one extra entry.
			timeline.getChildAt(timeline.getChildCount() - 1).performClick();
			TestBackend.waitFor(() -> timeline.getAdapter().getCount() == s.posts.size() + 1);
		} finally {
			synchronized (s) {
				s.posts.removeAll(fresh);
			}
		}
	}

	@Test
	public void plazaTapsOpenTheRecipeTheSpecialOrTheVideo() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView plaza = (ListView) main.findViewById(R.id.food_court_list);
		TestBackend.waitFor(() -> plaza.getAdapter().getCount() > 1);
		// Position 0 is skipped, and items are clicked with a null view. Type 0 must open the
		// recipe detail with detailId, and any other type the special page with specialId, both
		// carrying the item's related id.
		for (int position = 1; position < plaza.getAdapter().getCount(); position++) {
			RecipeInfo item = (RecipeInfo) plaza.getAdapter().getItem(position);
			plaza.performItemClick(null, position, 0);
			if (item.getType() == 0) {
				assertEquals(item.getRelatedId(), next(main, MenuDetailActivity.class).getStringExtra("detailId"));
			} else {
				assertEquals(item.getRelatedId(), next(main, SpecialActivity.class).getStringExtra("specialId"));
			}
		}
		// The collect tile plays its video.
		Screens.pause();
		main.findViewById(R.id.iv_collect).performClick();
		// The expected id is the second value of the first entry in the plaza section keyed "2".
		String video = (String) TestBackend.server().state().plaza.get("2").get(0).get(1);
		assertEquals(video, next(main, VideoViewPlayingActivity.class).getStringExtra("video_id"));
	}

	@Test
	public void aVideoOffWifiPlaysOnceConfirmed() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TextView name = (TextView) main.findViewById(R.id.tx_video_name_one);
		// Waits until the first video's name is shown, so the row has data before it is tapped.
		TestBackend.waitFor(() -> name.getText().length() > 0);
		Screens.pause();
		main.findViewById(R.id.line_one).performClick();
		// The tap opens a popup first; confirming it with btn_sure must play the first video of
		// group "102".
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ask.getContentView().findViewById(R.id.btn_sure).performClick();
		String first = String.valueOf(TestBackend.server().state().videoGroups.get("102").get(0));
		assertEquals(first, next(main, VideoViewPlayingActivity.class).getStringExtra("video_id"));
	}

	@Test
	public void theProfileShowsTheSignedInAccountAndItsLinks() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "alice");
		// Drops the start left by signing in, so the collection screen is the next start that next
		// sees.
		shadowOf(main).getNextStartedActivity();
		State s = TestBackend.server().state();
		// Name, follow count and fan count must equal the server's records for the account.
		assertEquals(s.user("alice").nickName, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals(String.valueOf(s.following("alice").size()),
				((TextView) main.findViewById(R.id.myfragment_tv_attention_numbers)).getText().toString());
		assertEquals(String.valueOf(s.fans("alice").size()),
				((TextView) main.findViewById(R.id.myfragment_tv_fan_numbers)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.user_layout_unlogin).getVisibility());
		Screens.pause();
		main.findViewById(R.id.my_collection_rl).performClick();
		next(main, CollectionActivity.class);
	}
}
