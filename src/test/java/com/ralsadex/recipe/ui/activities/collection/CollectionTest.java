/*
 * Drives the collection screen against the shared server State. Two items are collected for one
 * account, and the screen is opened from the my tab. A recipe row is then removed in edit mode,
 * and the test checks that the server records and the reloaded list agree.
 */
package com.ralsadex.recipe.ui.activities.collection;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection screen from the "my" tab: edit, pick a row, delete. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * Puts one collect record for this account, type and id into the shared state under its lock.
	 * Any earlier record with the same three keys is dropped first, so calling it twice leaves one
	 * record rather than a duplicate.
	 */
	private static void collect(State s, String account, int type, String id) {
		synchronized (s) {
			s.collects.removeIf(c -> c.account.equals(account) && c.correlationType == type && c.correlationId.equals(id));
			State.Collect c = new State.Collect();
			c.account = account;
			c.correlationType = type;
			c.correlationId = id;
			c.createTime = System.currentTimeMillis();
			s.collects.add(c);
		}
	}

	@Test
	public void deletingACollectedItemRemovesIt() {
		State s = TestBackend.server().state();
		// Type 1 is looked up through recipe() and type 2 through video(), so the list holds one
		// recipe row and one video row.
		collect(s, "dave", 1, "104");
		collect(s, "dave", 2, "303");
		String recipe = s.recipe("104").name;
		String video = s.video("303").name;
		MainTabActivity main = Screens.myTab("dave");
		CollectionActivity collection = Screens.open(main, R.id.my_collection_rl, CollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.list_view);
		TestBackend.waitFor(() -> Screens.row(list, R.id.collection_name, recipe) != null);

		// The delete button acts on rows picked while editing, so record_btn is tapped before the
		// row is picked, and the delete only goes ahead after the confirm popup.
		collection.findViewById(R.id.record_btn).performClick();
		Screens.tapRow(list, Screens.row(list, R.id.collection_name, recipe));
		collection.findViewById(R.id.btn_delete).performClick();
		Screens.tapPopup(R.id.btn_sure);
		TestBackend.waitFor(() -> !s.collected("dave", 1, "104"));
		// Only the picked row goes: the video's collect record must still be on the server.
		assertTrue(s.collected("dave", 2, "303"));
		// The list reloads from the first page: the video stays, the recipe is gone.
		TestBackend.waitFor(() -> Screens.row(list, R.id.collection_name, video) != null
				&& Screens.row(list, R.id.collection_name, recipe) == null);
	}
}
