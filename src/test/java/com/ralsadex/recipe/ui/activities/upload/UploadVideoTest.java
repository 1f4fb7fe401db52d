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
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.PopMenuActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		byte[] bytes = new byte[2 * 1048576 + 4096];
		new Random(7).nextBytes(bytes);
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broth.mp4");
		Files.write(video.toPath(), bytes);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "carol");
		main.findViewById(R.id.main_tab_upload_show).performClick();
		PopMenuActivity menu = Robolectric.buildActivity(PopMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.show_localvideo).performClick();
		UploadVideoActivity form = Robolectric.buildActivity(UploadVideoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		// The phone's video picker opens at once and answers with the file.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("video/*", asked.intent.getType());
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals("broth.mp4", ((TextView) form.findViewById(R.id.video_name)).getText().toString());
		((EditText) form.findViewById(R.id.upload_video_name)).setText("Broth");
		((EditText) form.findViewById(R.id.upload_video_describe)).setText("Skimming the pot");
		// The file's details are read on a worker; publish is refused until they are there.
		TestBackend.waitFor(() -> {
			sleep(800); // taps closer than 800 ms are dropped as double taps
			form.findViewById(R.id.right_view).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();

		UploadVideoQueueActivity queue = Robolectric.buildActivity(UploadVideoQueueActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		GridView grid = (GridView) queue.findViewById(R.id.upload_gridview);
		TestBackend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View cell = grid.getAdapter().getView(1, null, grid);
			return queue.getString(R.string.text_finish).equals(((TextView) cell.findViewById(R.id.upload_status)).getText().toString());
		});
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Broth.mp4", ((TextView) cell.findViewById(R.id.video_name)).getText().toString());
		assertEquals("100%", ((TextView) cell.findViewById(R.id.upload_progress)).getText().toString());

		State.Video published = null;
		for (State.Video v : TestBackend.server().state().videos) {
			published = "Broth.mp4".equals(v.name) ? v : published;
		}
		assertEquals("Skimming the pot", published.description);
		assertArrayEquals(bytes, TestBackend.server().state().files.get(URI.create(published.sourceUrl).getPath()));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
