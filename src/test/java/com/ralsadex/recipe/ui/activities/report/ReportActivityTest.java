/*
 * Runs the report flow through Robolectric. setUp opens recipe 102's detail screen, signs dave in
 * and waits for the recipe's steps. It then confirms the popup from the title button and builds
 * ReportActivity from the intent the detail screen started. Both tests press the report screen's
 * title button and compare the shared server State's report list before and after. They read that
 * list under the State's lock.
 */
package com.ralsadex.recipe.ui.activities.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.stub.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A report of someone else's recipe, chosen from its detail screen's title menu: the reasons are
 * R.array.report_reasons, and one at least must be checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	private State state;
	private ReportActivity report;

	@Before
	public void setUp() {
		state = TestBackend.server().state();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MenuDetailActivity.class)
				.putExtra("detailId", "102").putExtra("detailName", "Beef noodles");
		MenuDetailActivity detail = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
		TestBackend.signIn(detail, "dave");
		// The title menu is used only once the steps are laid out, so the recipe has loaded before
		// the report is opened.
		TestBackend.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.ll_steps)).getChildCount() > 0);

		detail.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_sure).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	@Test
	public void withNoReasonCheckedNothingIsSent() {
		// The count is taken first, so the test passes whatever reports earlier tests left behind.
		int stored = state.reports.size();
		report.findViewById(R.id.right_btn).performClick();
		TestBackend.waitFor(() -> true);

		assertEquals(report.getString(R.string.report_sent_no_content), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		synchronized (state) {
			assertEquals(stored, state.reports.size());
		}
	}

	@Test
	public void theCheckedReasonsAreStoredForTheRecipe() {
		int before = state.reports.size();
		String[] reasons = report.getResources().getStringArray(R.array.report_reasons);
		ListView list = report.findViewById(R.id.list_view);
		// Item positions 1 and 3 check the reasons at indexes 1 and 3 of R.array.report_reasons,
		// which the content assertion below relies on.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(3), 3, 3);

		report.findViewById(R.id.right_btn).performClick();
		TestBackend.waitFor(() -> report.isFinishing());

		synchronized (state) {
			// The new report is appended, so it sits at the index equal to the count taken before
			// sending.
			State.Report stored = state.reports.get(before);
			assertEquals("dave", stored.account);
			assertEquals("102", stored.correlationId);
			assertEquals("1", stored.correlationType);
			// Checked reasons are joined in list order with a comma after each, so two reasons
			// give "reasons[1],reasons[3]," with a trailing comma.
			assertEquals(reasons[1] + "," + reasons[3] + ",", stored.content);
		}
		assertEquals(report.getString(R.string.report_sent_success), ShadowToast.getTextOfLatestToast());
	}
}
