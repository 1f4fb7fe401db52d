/*
 * Checks the screens reached from the main tab's timeline list. tapRow finds a row through the
 * item in its ViewHolder tag and returns the intent the tap starts. open builds NewDetailActivity
 * from that intent, checking its correlation id and waiting for content. Follow-on screens are
 * judged by their intents only, except ShowAdvertiseActivity, which is built to inspect its web
 * view.
 */
package com.ralsadex.recipe.ui.activities.girldetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.ShowTimeAdpater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import view.XMCListView;

/**
 * The rows of the ShowTime timeline (MainTabActivity's first tab): a photo post and a video post
 * open NewDetailActivity, the banner opens ShowAdvertiseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDetailActivityTest {

	private MainTabActivity main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** Taps the timeline row of that type (1 photo, 3 video, 4 banner) and post id. */
	private Intent tapRow(int type, int id) {
		XMCListView list = main.findViewById(R.id.list);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Only laid-out children are scanned, so the wanted row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getTag() instanceof ShowTimeAdpater.ViewHolder) {
				ShowTimeAdpater.ViewHolder holder = (ShowTimeAdpater.ViewHolder) row.getTag();
				// A banner row is matched by type alone; the id argument is then ignored.
				if (holder.item.type == type && (type == 4 || holder.item.id == id)) {
					// The position given is the child index minus 1 and the id is 0.
					list.performItemClick(row, i - 1, 0);
					return shadowOf(main).getNextStartedActivity();
				}
			}
		}
		throw new AssertionError("no such row");
	}

	/**
	 * Taps that post's row, checks the id the detail is asked for, opens the detail and waits for
	 * its header and its comments (the list holds two headers and a footer besides).
	 */
	private NewDetailActivity open(int type, int postId, String correlationId) {
		Intent intent = tapRow(type, postId);
		// For a video post the id asked for is the video's, not the post's: post 404 asks for 301.
		assertEquals(correlationId, intent.getStringExtra("correlationId"));
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> ((TextView) detail.findViewById(R.id.recipe_description)).length() > 0
				&& ((ListView) detail.findViewById(R.id.comment_more)).getAdapter().getCount() > 3);
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The comment texts the list shows, scrolled past its header. */
	private static List<String> comments(NewDetailActivity detail) {
		ListView list = detail.findViewById(R.id.comment_more);
		// Scrolling to position 2 brings the comment rows into view; only children holding a
		// comment_content view are read.
		list.setSelection(2);
		TestBackend.waitFor(() -> true);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.comment_content);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void aPhotoPostShowsItsPicturesWithMarkersAndItsComments() {
		NewDetailActivity detail = open(1, 401, "401");

		assertEquals("Sunday tofu", text(detail, R.id.title_text));
		assertEquals("My mapo tofu came out great", text(detail, R.id.recipe_description));
		ViewPager pics = detail.findViewById(R.id.pics);
		// Two pictures give two pager pages and two markers.
		assertEquals(2, pics.getAdapter().getCount());
		ViewGroup markers = detail.findViewById(R.id.pageIndicator);
		assertEquals(View.VISIBLE, markers.getVisibility());
		assertEquals(2, markers.getChildCount());
		assertEquals(Arrays.asList("Nice photo"), comments(detail));
		// The post's own header row is a list row too; a tap on it is no reply to a comment.
		ListView list = detail.findViewById(R.id.comment_more);
		// If this header tap had started a screen, its intent would come first and the browser
		// check below would fail.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

		pics.getChildAt(0).performClick();
		Intent browse = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(Arrays.asList("http://images.photohost.example/recipe/show/tofu1.png",
				"http://images.photohost.example/recipe/show/tofu2.png"), browse.getSerializableExtra("image_list"));
	}

	@Test
	public void aVideoPostShowsItsCoverThatPlaysTheVideo() {
		NewDetailActivity detail = open(3, 404, "301");

		assertEquals("How to pull noodles by hand", text(detail, R.id.recipe_description));
		// A video post hides the picture pager.
		assertEquals(View.GONE, detail.findViewById(R.id.pics).getVisibility());
		assertEquals(Arrays.asList("So fast"), comments(detail));

		detail.findViewById(R.id.video_view).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("301", play.getStringExtra("video_id"));
	}

	@Test
	public void theBannerOpensItsPageInAWebView() {
		// The id 0 is ignored for a banner row.
		Intent intent = tapRow(4, 0);
		ShowAdvertiseActivity page = Robolectric.buildActivity(ShowAdvertiseActivity.class, intent).setup().get();

		assertEquals("Photo contest", text(page, R.id.title_text));
		ViewGroup content = page.findViewById(R.id.view_content);
		assertTrue(content.getChildAt(0) instanceof WebView);
		// The web view is loaded with the banner's picture URL.
		assertEquals("http://pic.example/banner/contest.png", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}
}
