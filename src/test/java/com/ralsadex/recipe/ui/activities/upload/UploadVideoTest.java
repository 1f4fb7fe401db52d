/*
 * Exercises the video upload flow through real screens under Robolectric. The tab bar's upload
 * button starts the pop menu, whose local-video entry starts the upload form, and the form asks
 * the system picker for a video at once. Each test answers the picker with a generated file from
 * the cache directory, then types a name and a description and publishes. It then builds the queue
 * screen from the intent the form started and polls its grid until the item reads finished. The
 * results are checked against TestBackend's server state, which is read under that state's lock.
 * The second test publishes another video while the first is still uploading and checks that each
 * is published exactly once.
 */
package com.ralsadex.recipe.ui.activities.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.PopMenuActivity;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.Shown;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/**
 * A video picked from the phone, sent in blocks, as the upload queue shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

	@Test
	public void aPickedVideoIsUploadedInBlocksAndTheQueueShowsItDone() throws Exception {
		// Gives the data directory a StatFs entry with 100000 blocks, 50000 of them free and
		// available, so any free-space query made during the upload gets nonzero figures.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// 2 MiB plus 4 KiB. With the one-mebibyte blocks implied by the second test, this makes
		// three blocks, and the last one holds only 4096 bytes.
		byte[] bytes = new byte[2 * 1048576 + 4096];
		// The fixed seed makes the content the same on every run. It is compared byte for byte
		// with what the server stored.
		new Random(7).nextBytes(bytes);
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broth.mp4");
		Files.write(video.toPath(), bytes);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "carol");
		main.findViewById(R.id.main_tab_upload_show).performClick();
		// Each screen is built from the intent the previous one started. This mirrors a real
		// launch and keeps its extras.
		PopMenuActivity menu = Robolectric.buildActivity(PopMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.show_localvideo).performClick();
		UploadVideoActivity form = Robolectric.buildActivity(UploadVideoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		// The phone's video picker opens at once and answers with the file.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("video/*", asked.intent.getType());
		// The picker's answer carries a file URI. The form shows the last path segment as the
		// video's name.
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals("broth.mp4", ((TextView) form.findViewById(R.id.video_name)).getText().toString());
		((EditText) form.findViewById(R.id.upload_video_name)).setText("Broth");
		((EditText) form.findViewById(R.id.upload_video_describe)).setText("Skimming the pot");
		// The file's details are read on a worker; publish is refused until they are there.
		TestBackend.waitFor(() -> {
			// Every pass clicks publish again. Clicks made before the details are ready show no
			// popup, so the loop stops only once a popup window exists.
			Screens.pause();
			form.findViewById(R.id.right_view).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		// Confirming the popup is what starts the queue screen used below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();

		UploadVideoQueueActivity queue = Robolectric.buildActivity(UploadVideoQueueActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		// Position 1 of the grid holds this upload, so position 0 is not checked.
		GridView grid = (GridView) queue.findViewById(R.id.upload_gridview);
		TestBackend.waitFor(() -> {
			// Advancing the main looper 50 ms per pass lets the posted progress updates reach the
			// adapter.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View cell = grid.getAdapter().getView(1, null, grid);
			return queue.getString(R.string.text_finish).equals(((TextView) cell.findViewById(R.id.upload_status)).getText().toString());
		});
		View cell = grid.getAdapter().getView(1, null, grid);
		// The queue shows the typed name with the picked file's extension appended, so "Broth"
		// becomes "Broth.mp4".
		assertEquals("Broth.mp4", ((TextView) cell.findViewById(R.id.video_name)).getText().toString());
		assertEquals("100%", ((TextView) cell.findViewById(R.id.upload_progress)).getText().toString());

		State.Video published = null;
		State s = TestBackend.server().state();
		// The server's threads change the list, so it is scanned under the state's lock. The last
		// record with the name wins.
		synchronized (s) {
			for (State.Video v : s.videos) {
				published = "Broth.mp4".equals(v.name) ? v : published;
			}
		}
		assertEquals("Skimming the pot", published.description);
		// The server keys stored files by the path of the video's source URL. Equal bytes show
		// every block arrived, in order, with none lost or doubled.
		assertArrayEquals(bytes, TestBackend.server().state().files.get(URI.create(published.sourceUrl).getPath()));
	}

	@Test
	public void aSecondVideoPublishedWhileTheFirstUploadsLeavesBothPublished() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// Three mebibytes gives three blocks, so the queue reads 66% (2/3 truncated) after two of
		// them.
		File first = video("stew.mp4", 3 * 1048576);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "carol");
		UploadVideoActivity form = publish(main, first, "Stew");
		// The controller is kept so that a later intent can be delivered to this same queue
		// instance.
		ActivityController<UploadVideoQueueActivity> queue = Robolectric.buildActivity(UploadVideoQueueActivity.class, shadowOf(form).getNextStartedActivity()).setup();
		GridView grid = (GridView) queue.get().findViewById(R.id.upload_gridview);
		TestBackend.waitFor(() -> "66%".equals(((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.upload_progress)).getText().toString()));

		// while the first is at two blocks of three, the second is published the same way
		form = publish(main, video("tea.mp4", 4096), "Tea");
		// The second publish is delivered with newIntent rather than by building another queue
		// screen.
		queue.newIntent(shadowOf(form).getNextStartedActivity()); // the queue is singleTask
		// Stops once Tea.mp4 has exactly one record and every cell after the first reads finished.
		TestBackend.waitFor(() -> published("Tea.mp4") == 1
				&& Shown.texts(grid, R.id.upload_status).stream().skip(1).allMatch(queue.get().getString(R.string.text_finish)::equals));
		// The first upload must neither be lost nor duplicated by the second publish.
		assertEquals(1, published("Stew.mp4"));
	}

	/** How many video records named `name` the stand-in holds (read under its lock: its threads change the list). */
	private static long published(String name) {
		State s = TestBackend.server().state();
		synchronized (s) {
			return s.videos.stream().filter(v -> name.equals(v.name)).count();
		}
	}

	/**
	 * The size is also the seed, so two calls with the same size write identical bytes.
	 */
	private static File video(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(video.toPath(), bytes);
		return video;
	}

	/** Opens the form from the tab bar's upload button, picks `video`, names it and publishes it. */
	private static UploadVideoActivity publish(MainTabActivity main, File video, String name) {
		main.findViewById(R.id.main_tab_upload_show).performClick();
		PopMenuActivity menu = Robolectric.buildActivity(PopMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.show_localvideo).performClick();
		UploadVideoActivity form = Robolectric.buildActivity(UploadVideoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		((EditText) form.findViewById(R.id.upload_video_name)).setText(name);
		((EditText) form.findViewById(R.id.upload_video_describe)).setText("Slow");
		// An earlier publish in the same test may have left a popup, so the loop waits for a popup
		// different from this one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TestBackend.waitFor(() -> {
			Screens.pause();
			form.findViewById(R.id.right_view).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before;
		});
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();
		return form;
	}
}
