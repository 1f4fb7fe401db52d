/*
 * Shared steps for UI tests that start from the main tab screen. myTab builds MainTabActivity,
 * signs in through TestBackend and opens the "my" tab. open and tapRow first wait out the
 * double-tap window, then tap; open passes on to Shown.follow to start the screen that was
 * launched. row lays a ListView out at a fixed size so that its rows exist before they are
 * searched.
 */
package com.ralsadex.recipe.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps shared by the profile tests: the "my" tab signed in, a tap that opens a screen, a popup's button, a list row. */
public final class Screens {

	private Screens() {
	}

	/** MainTabActivity as the app opens it, signed in as `account` (or signed out when null), on its "my" tab. */
	public static MainTabActivity myTab(String account) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		if (account != null) {
			TestBackend.signIn(main, account);
			// The activities started during sign-in are cleared, so the next
			// getNextStartedActivity is the one a later tap opens.
			shadowOf(main).clearNextStartedActivities();
		}
		main.findViewById(R.id.main_tab_my).performClick();
		TestBackend.waitFor(() -> true);
		return main;
	}

	/** Taps `viewId` on `from` and starts the screen it opened, which must be `type`. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		// Without the pause, a tap right after the previous one could be dropped as a double tap.
		pause();
		from.findViewById(viewId).performClick();
		return Shown.follow(from, type);
	}

	/** Taps a button of the popup window shown last (e.g. R.id.btn_sure). */
	public static void tapPopup(int viewId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", popup);
		View button = popup.getContentView().findViewById(viewId);
		button.performClick();
	}

	/** The shown row of `list` that holds a TextView `textId` reading `text`, or null. */
	public static View row(ListView list, int textId, String text) {
		// A ListView only creates its row views during layout, so it is measured and laid out at
		// 480 by 4000 pixels. Rows that do not fit in that height are not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			// The first row whose text view matches exactly is returned; rows without that id are
			// passed over.
			if (t != null && text.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row `row` of `list` as a list item. */
	public static void tapRow(ListView list, View row) {
		pause();
		// performItemClick needs the adapter position and item id, both taken from the row's place
		// in the list.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Waits out the app's double-tap window (UIHelper.isFastDoubleClick, 800 ms), as a user's next tap does. */
	public static void pause() {
		try {
			// The interruption is rethrown as an AssertionError, so callers need no throws clause.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
