/*
 * Walks a three-step path. The category grid loads three categories from the test backend. Tapping
 * the first opens HotTypeActivity with two sub-categories, and tapping the first of those opens
 * SearchActivity, whose second page lists the one matching recipe. Each step waits until the
 * expected number of rows is drawn, then checks their texts in order.
 */
package com.ralsadex.recipe.ui.activities.classification;

import static com.ralsadex.recipe.ui.Shown.follow;
import static com.ralsadex.recipe.ui.Shown.pages;
import static com.ralsadex.recipe.ui.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.fragments.ClassificationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The category grid (ClassificationFragment, which no tab hosts, so a bare activity does), a
 * category's sub-categories in HotTypeActivity, and the search an entry starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HotTypeTest {

	@Test
	public void categoryOpensHotTypeAndItsEntrySearches() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Running the pending transaction at once gives the fragment its view, so the grid can be
		// found on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassificationFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) host.findViewById(R.id.classification_gridview);
		// The categories come from the server, so the test waits until three names are drawn
		// before comparing them.
		TestBackend.waitFor(() -> texts(grid, R.id.food_collection_name).size() == 3);
		assertEquals(Arrays.asList("Home cooking", "Baking", "Soups"), texts(grid, R.id.food_collection_name));

		// A click at position 0 taps the first category, Home cooking.
		grid.performItemClick(null, 0, 0);
		HotTypeActivity hot = follow(host, HotTypeActivity.class);
		GridView types = (GridView) hot.findViewById(R.id.hot_type_list);
		TestBackend.waitFor(() -> texts(types, R.id.hot_type_name).size() == 2);
		assertEquals(Arrays.asList("Tofu", "Noodles"), texts(types, R.id.hot_type_name));

		types.performItemClick(null, 0, 0);
		SearchActivity search = follow(hot, SearchActivity.class);
		// The pages are taken once; the recipe results are expected on the second page, pages[1].
		View[] pages = pages(search, R.id.search_viewpager);
		TestBackend.waitFor(() -> texts(pages[1], R.id.food_menu_name).size() == 1);
		assertEquals(Arrays.asList("Mapo tofu"), texts(pages[1], R.id.food_menu_name));
	}
}
