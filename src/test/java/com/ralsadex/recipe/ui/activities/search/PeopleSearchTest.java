/*
 * Walks the people search from the show page's title button. The first screen lists people by
 * category. A tap on a person opens that person's home page. Pressing search with an empty field
 * runs the square search on the hint. Searching "car" narrows the people page to Carol, whose home
 * page is built and its title checked. The follow, pages and texts helpers turn started intents
 * into activities and read the shown rows.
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

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.activities.search.square.SquareSearchCenterActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The people search from the show page's title: people by category, then the square search. */
@RunWith(RobolectricTestRunner.class)
public class PeopleSearchTest {

	/** A photo or video show opened as NewDetailActivity reads it. */
	private static void assertShow(Intent show, String id, String correlationType, int type) {
		// The component must be NewDetailActivity, and the three extras must match exactly. A
		// missing int extra reads as 0.
		assertEquals(NewDetailActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(id, show.getStringExtra("correlationId"));
		assertEquals(correlationType, show.getStringExtra("correlationType"));
		assertEquals(type, show.getIntExtra("type", 0));
	}

	@Test
	public void peopleSearchListsUsersAndOpensHomePage() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.right_btn).performClick();
		SearchContentActivity content = follow(main, SearchContentActivity.class);
		ListView list = (ListView) content.findViewById(R.id.list_view);
		EditText field = (EditText) list.findViewById(R.id.search_edit);
		// Both the category rows and the field's hint arrive asynchronously. The hint "broth"
		// matters because the empty-field search further down uses it as its key.
		TestBackend.waitFor(() -> texts(list, R.id.category_name).size() == 2 && "broth".equals(String.valueOf(field.getHint())));
		assertEquals(Arrays.asList("Star cooks", "New faces"), texts(list, R.id.category_name));
		assertEquals(Arrays.asList("Alice", "Carol", "Dave"), texts(list, R.id.text_name));

		// A person opens that person's home page.
		View row = list.getAdapter().getView(2, null, list);
		((ViewGroup) row.findViewById(R.id.account_layout)).getChildAt(1).performClick();
		// The second person in row 2's account layout is Carol, so the started intent must carry
		// the account "carol".
		Intent home = shadowOf(content).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("carol", home.getStringExtra("account"));

		// An empty field searches the hint: no people, a photo post and a video.
		list.findViewById(R.id.searchBtn).performClick();
		// The square search is opened from the people search with the field still empty, so its
		// key is the hint "broth".
		SquareSearchCenterActivity square = follow(content, SquareSearchCenterActivity.class);
		View[] pages = pages(square, R.id.search_viewpager);
		// For "broth" the people page shows its empty view, and the photo page shows one post.
		TestBackend.waitFor(() -> pages[0].findViewById(R.id.empty).getVisibility() == View.VISIBLE
				&& texts(pages[1], R.id.food_menu_name).size() == 1);
		assertEquals(Arrays.asList("Broth for a cold day"), texts(pages[1], R.id.food_menu_name));
		((ListView) pages[1].findViewById(R.id.list_view)).performItemClick(null, 1, 0);
		// Item position 1 is the first result row. The photo post 403 opens NewDetailActivity with
		// type 1.
		assertShow(shadowOf(square).getNextStartedActivity(), "403", "3", 1);
		square.findViewById(R.id.search_tab3).performClick();
		// The pages are read again after the tab switch, so the video page's current view is used.
		View videos = pages(square, R.id.search_viewpager)[2];
		TestBackend.waitFor(() -> texts(videos, R.id.food_menu_name).size() == 1);
		assertEquals(Arrays.asList("Clear broth secrets"), texts(videos, R.id.food_menu_name));
		Screens.pause();
		((ListView) videos.findViewById(R.id.list_view)).performItemClick(null, 1, 0);
		// The video 303 opens the same detail screen, with correlation type "2" and type 3.
		assertShow(shadowOf(square).getNextStartedActivity(), "303", "2", 3);

		// A typed key replaces the hint. "car" matches only Carol on the people page of the new
		// square screen.
		field.setText("car");
		list.findViewById(R.id.searchBtn).performClick();
		SquareSearchCenterActivity people = follow(content, SquareSearchCenterActivity.class);
		View beauty = pages(people, R.id.search_viewpager)[0];
		TestBackend.waitFor(() -> texts(beauty, R.id.text_name).size() == 1);
		assertEquals(Arrays.asList("Carol"), texts(beauty, R.id.text_name));
		((ListView) beauty.findViewById(R.id.list_view)).performItemClick(null, 1, 0);
		home = shadowOf(people).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("carol", home.getStringExtra("account"));
		UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, home).setup().get();
		// The title is R.string.text_personal_home_page formatted with the display name "Carol",
		// not the account "carol".
		assertEquals(Arrays.asList(page.getString(R.string.text_personal_home_page, "Carol")),
				texts(page.getWindow().getDecorView(), R.id.title_text));
	}
}
