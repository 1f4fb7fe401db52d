/*
 * Checks that the main screen's title bar and centre button start the right screens with the right
 * extras, and that Back must be pressed twice to finish. next reads the intent the activity
 * started last and fails unless it targets the expected class.
 */
package com.ralsadex.recipe.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.activities.search.SearchContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's title bar, centre button and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	private static Intent next(MainTabActivity main, Class<?> screen) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void titleSearchOpensTheSearchOfTheShownTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.right_btn).performClick();
		// On the starting tab the search button opens SearchContentActivity with type -1. After
		// switching to the video tab it opens SearchActivity with type 2 and an empty key. The
		// default of 0 makes a missing extra fail.
		assertEquals(-1, next(main, SearchContentActivity.class).getIntExtra("type", 0));
		main.findViewById(R.id.main_tab_video).performClick();
		main.findViewById(R.id.right_btn).performClick();
		Intent search = next(main, SearchActivity.class);
		assertEquals(2, search.getIntExtra("type", 0));
		assertEquals("", search.getStringExtra("key"));
	}

	@Test
	public void theCentreButtonOpensTheUploadMenu() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_upload_show).performClick();
		next(main, PopMenuActivity.class);
	}

	@Test
	public void backTwiceLeaves() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the press-again toast and leaves the activity running; the
		// second press finishes it.
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
