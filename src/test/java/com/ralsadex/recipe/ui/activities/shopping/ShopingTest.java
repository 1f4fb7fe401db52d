/*
 * Drives the shopping list screens while signed in as carol and checks both the local store and
 * the test server's list. Before each test, three items are put on the server for carol: two from
 * one recipe, one of them bought, plus one other food. The setup then builds the main screen,
 * signs in through the title icon, and waits for the sync to fill the local provider. Each test
 * opens ShopingActivity from the same icon and reads its pager's two pages: page 0 groups by
 * recipe, and page 1 groups by kind with bought foods last. After each test, all of carol's server
 * items are removed. The shared server state is read and changed only while holding its lock.
 */
package com.ralsadex.recipe.ui.activities.shopping;

import static com.ralsadex.recipe.ui.Shown.follow;
import static com.ralsadex.recipe.ui.Shown.pages;
import static com.ralsadex.recipe.ui.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.fragments.ShopListCheckFragment;
import com.ralsadex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The shopping list from the main title, signed in as carol, whose list on the stand-in holds a
 * recipe's two ingredients (one bought) and one other food.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopingTest {

	/**
	 * The test server's data, fetched in the setup and read under its own lock.
	 */
	private State state;
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity main;
	/**
	 * A provider on the main activity, used to read what the sync and the buttons stored locally.
	 */
	private ShopingListProvider local;

	/**
	 * Callers hold the state lock. Each item gets a fresh id and dosage "1"; recipeId "-1" with an
	 * empty recipe name marks a food that is not tied to a recipe, and bought is 1 for bought, 0
	 * otherwise.
	 */
	private void item(String type, String name, String recipeId, String recipeName, int bought) {
		State.ShopItem i = new State.ShopItem();
		i.id = state.newId();
		i.account = "carol";
		i.type = type;
		i.item = name;
		i.dosage = "1";
		i.recipeId = recipeId;
		i.recipeName = recipeName;
		i.isBought = bought;
		state.shopping.add(i);
	}

	/**
	 * Returns carol's first item with that name, or null; tests poll it to see a change reach the
	 * server.
	 */
	private State.ShopItem onServer(String name) {
		synchronized (state) {
			for (State.ShopItem i : state.shopping) {
				if (i.account.equals("carol") && i.item.equals(name)) {
					return i;
				}
			}
			return null;
		}
	}

	@Before
	public void signInWithAList() {
		state = TestBackend.server().state();
		synchronized (state) {
			// Beef shank and Noodles share recipe 102 and Noodles is already bought; Scallions is
			// the only food not from a recipe.
			item("0", "Beef shank", "102", "Beef noodles", 0);
			item("0", "Noodles", "102", "Beef noodles", 1);
			item("2", "Scallions", "-1", "", 0);
		}
		// setup takes the activity through to resumed before the title icon is clicked.
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = controller.get();
		local = new ShopingListProvider(main);
		main.findViewById(R.id.title_icon).performClick();
		TestBackend.completeSignIn(main, "carol");
		// Signing in syncs the list from the stand-in into the local store.
		TestBackend.waitFor(() -> local.findCount() == 2);
	}

	@After
	public void dropTheList() {
		synchronized (state) {
			// Only carol's items are removed, so the next setup starts from its own three items.
			state.shopping.removeIf(i -> i.account.equals("carol"));
		}
	}

	/**
	 * The same title icon that started the sign-in now opens the list, because the setup signed in
	 * first.
	 */
	private ShopingActivity openList() {
		main.findViewById(R.id.title_icon).performClick();
		return follow(main, ShopingActivity.class);
	}

	/** The row the list's adapter draws for the food of that name. */
	private static View row(ExpandableListView list, String food) {
		// Looks through every child of every group. isLastChild is true for the last child of a
		// group, so the row is drawn as the adapter would draw it there; the button under the
		// bought foods used later depends on that. Throws AssertionError naming the food if no
		// child has that name.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((FoodEntity) a.getChild(g, c)).item.equals(food)) {
					return a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list);
				}
			}
		}
		throw new AssertionError(food + " not listed");
	}

	/** The food rows of each group of the ingredients page, e.g. "主料:Beef shank". */
	private static String foods(View page) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// texts returns a list, so a group whose title reads 主料 appends "[主料]:"; each child
			// then adds its name and a comma.
			sb.append(texts(a.getGroupView(g, true, null, list), R.id.tv_group)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append(((FoodEntity) a.getChild(g, c)).item).append(',');
			}
		}
		return sb.toString();
	}

	/** Lets the 800 ms double-tap guard of the ingredient buttons (on the wall clock) pass. */
	private static void pause() {
		try {
			// Sleeps 850 ms, just over the 800 ms guard, on the real clock because the guard reads
			// the wall clock.
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void recipeAddedFromItsDetailShowsOnBothPages() {
		main.findViewById(R.id.main_recipe).performClick();
		ListView plaza = (ListView) main.findViewById(R.id.food_court_list);
		// More than three rows are awaited before the search starts, and the search begins at
		// position 1.
		TestBackend.waitFor(() -> plaza.getAdapter() != null && plaza.getAdapter().getCount() > 3);
		int pos = 1;
		while (!"Mapo tofu".equals(((RecipeInfo) plaza.getAdapter().getItem(pos)).getName())) {
			pos++;
		}
		plaza.performItemClick(null, pos, pos);
		// The main screen is paused while the detail screen is used and resumed afterwards, after
		// which its title reads "(3)".
		controller.pause();
		MenuDetailActivity detail = follow(main, MenuDetailActivity.class);
		// the recipe has loaded (its steps are shown) before it is added
		TestBackend.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.ll_steps)).getChildCount() > 0);
		detail.findViewById(R.id.btn_addshoplist).performClick();
		controller.resume();
		assertEquals("(3)", ((TextView) main.findViewById(R.id.title_icon)).getText().toString());

		ShopingActivity shop = openList();
		View[] pages = pages(shop, R.id.tab_view_pager);
		TestBackend.waitFor(() -> pages[1].findViewById(R.id.list).getVisibility() == View.VISIBLE
				&& pages[0].findViewById(R.id.list).getVisibility() == View.VISIBLE);
		// Recipe page groups: the two recipes, then the app's "other" group title.
		assertEquals(Arrays.asList("Beef noodles", "Mapo tofu", shop.getString(R.string.other)),
				texts(pages[0], R.id.tv_group));
		assertEquals(Arrays.asList("Beef shank", "Noodles", "Tofu", "Minced pork", "Bean paste", "Scallions"),
				texts(pages[0], R.id.tv_child_name));
		// The food page groups by kind, and Noodles, bought in the setup, sits in the last group.
		assertEquals("[主料]:Beef shank,Tofu,Minced pork,[辅料]:Bean paste,[其他]:Scallions,[已买]:Noodles,", foods(pages[1]));
		// A saved recipe opens its detail again.
		row((ExpandableListView) pages[0].findViewById(R.id.list), "Tofu").findViewById(R.id.lin_checked).performClick();
		// Tapping a recipe food's row starts the detail screen for recipe 101, the recipe that
		// supplies Tofu.
		assertEquals("101", shadowOf(shop).getNextStartedActivity().getStringExtra("detailId"));
		// Waits until Bean paste, added from the detail screen, is on the server's list.
		TestBackend.waitFor(() -> onServer("Bean paste") != null);
	}

	@Test
	public void markingBoughtIsStoredLocallyAndOnTheStandIn() {
		ShopingActivity shop = openList();
		View foods = pages(shop, R.id.tab_view_pager)[1];
		ExpandableListView list = (ExpandableListView) foods.findViewById(R.id.list);
		TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The wait lets the 800 ms guard pass before the first tap on a row button.
		pause();
		row(list, "Beef shank").findViewById(R.id.btn_child).performClick();

		// Beef shank moves after Noodles into the last group, and the group above it disappears
		// because Beef shank was its only food; the local store now has two bought items.
		assertEquals("[其他]:Scallions,[已买]:Noodles,Beef shank,", foods(foods));
		assertEquals(2, local.findHaveBuy().size());
		TestBackend.waitFor(() -> onServer("Beef shank").isBought == 1);

		// The button under the bought foods puts them all back.
		pause();
		// Beef shank is now the last bought row, the one drawn with the button that puts every
		// bought food back.
		row(list, "Beef shank").findViewById(R.id.btn_delete).performClick();
		// Both foods return to the first group, in the order they were bought back.
		assertEquals("[主料]:Noodles,Beef shank,[其他]:Scallions,", foods(foods));
		assertTrue(local.findHaveBuy().isEmpty());
		TestBackend.waitFor(() -> onServer("Beef shank").isBought == 0 && onServer("Noodles").isBought == 0);
	}

	@Test
	public void otherFoodNeedsAName() {
		ShopingActivity shop = openList();
		View foods = pages(shop, R.id.tab_view_pager)[1];
		TestBackend.waitFor(() -> foods.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		shop.findViewById(R.id.add_btn).performClick();
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = dialog.getContentView();
		// Submitting with the name empty shows the toast and leaves the popup open.
		content.findViewById(R.id.btn_submit).performClick();
		assertEquals(shop.getString(R.string.add_food_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		ViewGroup rows = (ViewGroup) content.findViewById(R.id.lin_addfood_dialog);
		((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText("Garlic");
		content.findViewById(R.id.btn_submit).performClick();
		assertFalse(dialog.isShowing());
		TestBackend.waitFor(() -> foods(foods).contains("[其他]:Scallions,Garlic,"));
		TestBackend.waitFor(() -> onServer("Garlic") != null);
		// Without a typed amount, the item is stored on the server with the app's default dosage
		// text.
		assertEquals(shop.getString(R.string.shoping_shiliang), onServer("Garlic").dosage);
	}

	@Test
	public void leavingTheListWhileItsFoodsReloadClosesIt() throws Exception {
		main.findViewById(R.id.title_icon).performClick();
		// The activity is built from its own controller so the test can pause, stop and destroy
		// it.
		ActivityController<ShopingActivity> shop = Robolectric.buildActivity(ShopingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ViewPager pager = (ViewPager) shop.get().findViewById(R.id.tab_view_pager);
		// Page 1 of the pager is the foods fragment reloaded below.
		ShopListCheckFragment foods = (ShopListCheckFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		TestBackend.waitFor(() -> foods.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE);
		// The recipe page's refresh reloads the foods; the screen is left before the load reports.
		foods.refresh();
		// The 500 ms sleep lets the reload start before the screen is torn down. Idling afterwards
		// runs whatever the load posted, and the test passes if that completes and the activity is
		// destroyed.
		Thread.sleep(500);
		shop.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shop.get().isDestroyed());
	}

	@Test
	public void deletingRecipesInEditModeRemovesThem() {
		ShopingActivity shop = openList();
		View recipes = pages(shop, R.id.tab_view_pager)[0];
		TestBackend.waitFor(() -> recipes.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		shop.findViewById(R.id.edit_btn).performClick();
		shop.findViewById(R.id.select_all).performClick();
		// Edit mode, then select all, then the delete button on the recipe page removes every
		// recipe and its foods.
		recipes.findViewById(R.id.btn_delete).performClick();

		// Once the local count reaches 0, the hint shows, the edit button is hidden, and none of
		// carol's foods remain on the server.
		TestBackend.waitFor(() -> local.findCount() == 0);
		assertEquals(View.VISIBLE, recipes.findViewById(R.id.hint).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.edit_btn).getVisibility());
		assertEquals(null, onServer("Beef shank"));
		assertEquals(null, onServer("Scallions"));
	}
}
