/*
 * Drives the head-image flow end to end. It writes a PNG to the cache directory, opens the profile
 * tab signed in, and taps the picker popup's album button. It answers the album request with that
 * file, then builds the crop screen from the next request's intent and confirms it. Finally it
 * hands the crop screen's result back to the main screen. Success is checked on the server,
 * through the user's image URL and the stored file, and in AccountManager, which must end up
 * holding the cropped file's URI.
 */
package com.ralsadex.recipe.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.user.CropImageUIActivity;
import com.ralsadex.stub.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The profile's head image: picked from the album, cropped, uploaded and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {

	@Test
	public void aCroppedHeadImageIsUploadedAndShownInTheProfile() throws Exception {
		// Gives the data directory's StatFs 100000 blocks, of which 50000 are free and 50000
		// available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		// The picked picture is a blank 120 by 90 RGB PNG; later checks never look at its pixels.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picked);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "bob");
		main.findViewById(R.id.main_tab_my).performClick();
		// Idling the main looper lets the tab switch finish before the head image view is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		Thread.sleep(800); // taps closer than 800 ms are dropped as double taps
		main.findViewById(R.id.head_img_view).performClick();
		Thread.sleep(800);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo)
				.performClick();
		// The album request is taken from the shadow's queue, and answering with its own intent
		// lets Robolectric match the request code.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// Handling the album result asks for the crop screen; Robolectric only records that
		// request, so the test builds the screen itself from its intent.
		asked = shadowOf(main).getNextStartedActivityForResult();
		CropImageUIActivity crop = Robolectric.buildActivity(CropImageUIActivity.class, asked.intent).setup().get();
		assertEquals(crop.getString(R.string.photo), ((TextView) crop.findViewById(R.id.title_text)).getText().toString());
		// The picture is read on a worker and then shown in the frame.
		TestBackend.waitFor(() -> crop.findViewById(R.id.cropImg).getWidth() > 0 && crop.mBitmap != null);
		// Runs what the worker posted back, such as showing the bitmap, before the confirm tap.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup titleBar = (ViewGroup) crop.findViewById(R.id.title_bar);
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick(); // the title's right button

		// Confirming finishes the crop screen; its result code and intent are passed back as the
		// answer to the crop request.
		assertTrue(crop.isFinishing());
		shadowOf(main).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		State.User bob = TestBackend.server().state().user("bob");
		// The upload finishes off the main thread, so the server's record is polled; the stored
		// file is then looked up by the image URL's path.
		TestBackend.waitFor(() -> bob.image.startsWith("http://pic.example/recipe/headIcon/bob-"));
		assertNotNull(TestBackend.server().state().files.get(Uri.parse(bob.image).getPath()));
		// The profile shows the cropped file and keeps it as the account's image.
		String shown = Uri.fromFile(new File(shadowOf(crop).getResultIntent().getStringExtra("imagePath"))).toString();
		// The crop screen reports its saved file in the imagePath extra, and that file's URI must
		// become the account image.
		TestBackend.waitFor(() -> shown.equals(AccountManager.getInstance().getImage()));
	}
}
