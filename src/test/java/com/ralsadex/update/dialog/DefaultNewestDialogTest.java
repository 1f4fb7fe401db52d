/*
 * Checks under Robolectric that DefaultNewestDialog.showDialog, given an icon and two string
 * resources, returns a dialog that is already showing, with a TextView title and a visible title
 * gap, which closes on confirm.
 */
package com.ralsadex.update.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultNewestDialogTest {

	@Test
	public void inflatesPinnedLayoutAndConfirmDismisses() {
		// setup() takes the activity through create, start and resume, so the dialog has a live
		// activity to show over.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = DefaultNewestDialog.showDialog(activity, R.drawable.icon,
				R.string.update_no_updates, R.string.update_no_updates_tip);
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.dialog_title_text) instanceof TextView);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_title_gap).getVisibility());
		// performClick runs the button's click listener at once, so the next line can check
		// isShowing straight away.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(!dialog.isShowing());
	}
}
