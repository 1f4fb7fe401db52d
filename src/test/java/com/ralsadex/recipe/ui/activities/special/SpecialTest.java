/*
 * Opens a special album from the recipe page's baking tile. It checks the album's two recipes and
 * that a row opens the recipe's detail and its author opens their home page. It then drives the
 * list's scroll callbacks to ask for a next page, which comes back empty and ends the list.
 */
package com.ralsadex.recipe.ui.activities.special;

import static com.ralsadex.recipe.ui.Shown.follow;
import static com.ralsadex.recipe.ui.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A special album, opened from the recipe page's baking tile. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

	@Test
	public void albumListsItsRecipes() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_recipe).performClick();
		// The tile is tapped on every poll until a started activity is recorded, since tapping it
		// before the recipe page's data arrives starts nothing. Peeking leaves the intent for
		// follow().
		TestBackend.waitFor(() -> {
			main.findViewById(R.id.iv_baking).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		SpecialActivity album = follow(main, SpecialActivity.class);
		ListView list = (ListView) album.findViewById(R.id.food_list);
		TestBackend.waitFor(() -> texts(list, R.id.recipe_name).size() == 2);
		assertEquals(Arrays.asList("Milk bread", "Sponge cake"), texts(list, R.id.recipe_name));

		// Item position 1 is Milk bread, which opens MenuDetailActivity for recipe 105.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(album).getNextStartedActivity();
		assertEquals(MenuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra("detailId"));
		// The nickname in row 1's view opens the author's home page, here carol's.
		list.getAdapter().getView(1, null, list).findViewById(R.id.nikeName).performClick();
		Intent home = shadowOf(album).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("carol", home.getStringExtra("account"));

		// Coming to rest at the loading row asks for the next page; an empty one ends the list.
		album.onScroll(list, 0, 3, 3);
		album.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The empty page removes the footer and shows the "no more data" toast, and the two
		// recipes stay.
		TestBackend.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(album.getString(R.string.appfw_pull_to_refresh_load_more_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(2, texts(list, R.id.recipe_name).size());
	}
}
