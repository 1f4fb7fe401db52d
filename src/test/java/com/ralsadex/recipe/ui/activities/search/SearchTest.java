/*
 * Drives the recipe search reached from the recipe tab's title button. openSearch switches to that
 * tab first and follows the started intent. Search types a key and presses the search button. The
 * first test checks the three pager pages (overview sections, posts, videos) for the empty key and
 * for "tofu", and that each result opens its own detail screen. The second adds recipes and posts
 * to the shared server State to page through the "more" lists, and removes them in a finally
 * block.
 */
package com.ralsadex.recipe.ui.activities.search;

import static com.ralsadex.recipe.ui.Shown.follow;
import static com.ralsadex.recipe.ui.Shown.pages;
import static com.ralsadex.recipe.ui.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recipe search from the main title: its three pages, the "more" lists and their paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** The first text of each row SearchView shows in this section. */
	private static List<String> rows(View page, int sectionId) {
		// Only children that contain R.id.list_item count as rows, so section headers and "more"
		// buttons are skipped.
		List<String> names = new ArrayList<String>();
		ViewGroup section = (ViewGroup) page.findViewById(sectionId);
		for (int i = 0; i < section.getChildCount(); i++) {
			View row = section.getChildAt(i).findViewById(R.id.list_item);
			if (row != null) {
				// The row's second child holds its texts; the first of those is the name collected
				// here.
				ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(1);
				names.add(((TextView) texts.getChildAt(0)).getText().toString());
			}
		}
		return names;
	}

	private static SearchActivity openSearch() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The recipe tab is selected first, so the title button opens SearchActivity. On the
		// starting tab it opens the people search instead.
		main.findViewById(R.id.main_recipe).performClick();
		main.findViewById(R.id.right_btn).performClick();
		return follow(main, SearchActivity.class);
	}

	private static void search(SearchActivity screen, String key) {
		((EditText) screen.findViewById(R.id.search_edit)).setText(key);
		screen.findViewById(R.id.searchBtn).performClick();
	}

	@Test
	public void keyListsRecipesPostsAndVideos() {
		SearchActivity screen = openSearch();
		// The ingredient page in front keeps all three pages alive.
		screen.findViewById(R.id.search_tab2).performClick();
		View[] pages = pages(screen, R.id.search_viewpager);
		// The empty key of the title's search lists everything.
		TestBackend.waitFor(() -> texts(pages[1], R.id.food_menu_name).containsAll(Arrays.asList("Mapo tofu", "Milk bread"))
				&& texts(pages[2], R.id.food_menu_name).containsAll(Arrays.asList("Tofu knife skills", "Cake in a mug"))
				&& !rows(pages[0], R.id.search_container_photo).isEmpty());
		// An empty field with an empty hint searches nothing.
		screen.findViewById(R.id.searchBtn).performClick();
		// With both the field and its hint empty, the search is refused with a toast and nothing
		// is requested.
		assertEquals(screen.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());

		search(screen, "tofu");
		// The overview's photo section must be filled again before reading, otherwise the earlier
		// empty-key rows could be read.
		TestBackend.waitFor(() -> texts(pages[1], R.id.food_menu_name).size() == 1 && !rows(pages[0], R.id.search_container_photo).isEmpty());
		assertEquals(Arrays.asList("Mapo tofu"), texts(pages[1], R.id.food_menu_name));
		assertEquals(Arrays.asList("Mapo tofu"), rows(pages[0], R.id.search_container_detail));
		assertEquals(Arrays.asList("Sunday tofu"), rows(pages[0], R.id.search_container_photo));
		// The video page loads on its own, so it is waited for separately from the other two.
		TestBackend.waitFor(() -> texts(pages[2], R.id.food_menu_name).size() == 1);
		assertEquals(Arrays.asList("Tofu knife skills"), texts(pages[2], R.id.food_menu_name));

		// Each result opens its detail screen.
		pages[0].findViewById(R.id.search_container_detail).findViewById(R.id.list_item).performClick();
		// The recipe row opens MenuDetailActivity for recipe 101. The photo row further down opens
		// MenuSimpleDetailActivity for post 401.
		Intent recipe = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuDetailActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals("101", recipe.getStringExtra("detailId"));
		pages[0].findViewById(R.id.search_container_photo).findViewById(R.id.list_item).performClick();
		Intent photo = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuSimpleDetailActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("401", photo.getStringExtra("detailId"));
		ListView videos = (ListView) pages[2].findViewById(R.id.list_view);
		Screens.pause();
		// Item position 1 is the first video. It starts VideoViewPlayingActivity with the extra
		// "video_id", not "detailId".
		videos.performItemClick(null, 1, 0);
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("302", video.getStringExtra("video_id"));
	}

	/** The load-more footer TListView keeps as the list's last row. */
	private static ViewGroup foot(ListView list) {
		// The footer is the adapter's last item. Its view's first child is the clickable footer
		// layout, whose second child holds the footer text.
		return (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	private static String footText(ListView list) {
		return ((TextView) foot(list).getChildAt(1)).getText().toString();
	}

	@Test
	public void moreListsPageThroughTheRest() {
		// Twelve recipes and twenty-five posts named "Paging ..." are added under the State lock
		// with fresh ids. All of them match the key "paging", and the finally block removes
		// exactly these objects.
		State state = TestBackend.server().state();
		List<State.Recipe> recipes = new ArrayList<State.Recipe>();
		List<State.Post> posts = new ArrayList<State.Post>();
		synchronized (state) {
			for (int i = 0; i < 12; i++) {
				State.Recipe x = new State.Recipe();
				x.id = state.newId();
				x.account = "bob";
				x.name = "Paging stew " + i;
				recipes.add(x);
			}
			for (int i = 0; i < 25; i++) {
				State.Post x = new State.Post();
				x.id = state.newId();
				x.account = "bob";
				x.name = "Paging snap " + i;
				posts.add(x);
			}
			state.recipes.addAll(recipes);
			state.posts.addAll(posts);
		}
		try {
			SearchActivity screen = openSearch();
			View[] pages = pages(screen, R.id.search_viewpager);
			search(screen, "paging");
			// The overview shows at most three rows per section, even though 12 recipes and 25
			// posts match.
			TestBackend.waitFor(() -> rows(pages[0], R.id.search_container_photo).size() == 3);
			assertEquals(3, rows(pages[0], R.id.search_container_detail).size());

			pages[0].findViewById(R.id.more_detail).performClick();
			SearchMoreActivity more = follow(screen, SearchMoreActivity.class);
			ListView list = (ListView) more.findViewById(R.id.list_view);
			// A page holds 10 rows. The footer loads the remaining 2 recipes, giving 12, and the
			// footer is then hidden because that page was short.
			TestBackend.waitFor(() -> texts(list, R.id.food_menu_name).size() == 10);
			foot(list).performClick();
			TestBackend.waitFor(() -> texts(list, R.id.food_menu_name).size() == 12);
			assertEquals(View.GONE, foot(list).getVisibility());

			pages[0].findViewById(R.id.more_photo).performClick();
			SearchSimpleActivity simple = follow(screen, SearchSimpleActivity.class);
			ListView photos = (ListView) simple.findViewById(R.id.list_view);
			TestBackend.waitFor(() -> texts(photos, R.id.food_menu_name).size() == 10);
			foot(photos).performClick();
			// For posts, the first two pages give 10 + 10 = 20. The third page adds the last 5,
			// giving 25.
			TestBackend.waitFor(() -> texts(photos, R.id.food_menu_name).size() == 20);
			// The footer is ready for the next page again (SearchSimpleActivity completes its load).
			assertEquals(simple.getString(R.string.appfw_pull_to_refresh_load_more), footText(photos));
			foot(photos).performClick();
			TestBackend.waitFor(() -> texts(photos, R.id.food_menu_name).size() == 25);
		} finally {
			synchronized (state) {
				state.recipes.removeAll(recipes);
				state.posts.removeAll(posts);
			}
		}
	}
}
