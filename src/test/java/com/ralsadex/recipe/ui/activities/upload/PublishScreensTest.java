/*
 * Publishes content through the app's screens against the test server and checks what the server
 * stores. Screens are chained by hand: open builds the activity that a previous screen started,
 * answer passes a finished screen's result back to its caller, and pickFromAlbum returns a picture
 * without building the album screen. The local waitFor advances the main looper's clock by 50 ms
 * on each poll, so delayed posts run while the test waits. The setup registers free space on the
 * data partition so the pickers will start. Sleeps of 800 ms come before taps that follow closely,
 * because the app drops taps that come within 800 ms of the last one.
 */
package com.ralsadex.recipe.ui.activities.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.ShareTimelineV4Item;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.PopMenuActivity;
import com.ralsadex.recipe.ui.activities.location.LocationActivity;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.ui.activities.user.UserDraftDbHelper;
import com.ralsadex.recipe.ui.activities.user.UserDraftsActivity;
import com.ralsadex.recipe.ui.widgets.RoundTextImage;
import com.ralsadex.base.ui.image.multiphotopicker.MultiPhotoPickerActivity;
import com.ralsadex.stub.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import view.XMCListView;

/**
 * Publishing from the centre button: a photo post, a recipe through its draft, and the checks
 * that refuse a post.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishScreensTest {

	/** Starts the screen the intent names, as the app would. */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the new activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that asked for it. */
	private static void answer(Activity asker, ShadowActivity.IntentForResult asked, Activity answered) {
		// Uses the result code and intent that the answering screen set, delivered for the request
		// the asker made.
		shadowOf(asker).receiveResult(asked.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}

	/** Waits for the condition while the main looper's clock runs (the publish tasks post with a delay). */
	private static void waitFor(BooleanSupplier condition) {
		TestBackend.waitFor(() -> {
			// Each poll moves the clock 50 ms before checking, so a task posted 300 ms ahead runs
			// by the sixth poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** Taps the confirm button of the popup the screen opened last. */
	private static void confirm() {
		// Uses whichever popup was shown last, so it must be called right after the step that
		// opens the confirm popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();
	}

	/** A picture file in the app's cache. */
	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A 40 by 30 PNG in the app's cache directory is enough for the pickers to read as a
		// picture.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The album's answer to a pick asked for with a tap (the picker shows "from the album"). */
	private static void pickFromAlbum(Activity asker, View tapped, File picked) throws Exception {
		Thread.sleep(800); // taps closer than 800 ms are dropped as double taps
		tapped.performClick();
		// Chooses the album option in the popup; the started-for-result request is then answered
		// at once with RESULT_OK and the file's Uri.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo)
				.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
		shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** The profile tab of a new main screen, signed in as alice. */
	private static MainTabActivity profile() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// After signing in, the test sleeps 800 ms so the tab tap is not dropped, then idles the
		// looper so the profile tab is drawn.
		TestBackend.signIn(main, "alice");
		Thread.sleep(800);
		main.findViewById(R.id.main_tab_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Two pictures in the phone's camera folder, listed by the media store; one is named in
	 * capitals, as cameras write them.
	 */
	private static void twoPicturesInTheAlbum() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		// A cursor with only the DATA column holding each picture's absolute path.
		final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (String name : new String[] {"soup.png", "BREAD.PNG"}) {
			File f = new File(dir, name);
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			rows.addRow(new Object[] {f.getAbsolutePath()});
		}
		// The provider returns the same rows for every query, whatever the selection or order; its
		// other operations do nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return rows;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	@Before
	public void roomOnThePhone() {
		// The pickers refuse to start when the data partition has less than 40 MB free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void aPhotoPostWithTwoPicturesAndAPlaceIsPublishedAndShownOnTheTimeline() throws Exception {
		twoPicturesInTheAlbum();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is on and has a fresh last known location, which the location screen
		// can list places from.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestBackend.signIn(main, "alice");
		main.findViewById(R.id.main_tab_upload_show).performClick();
		// The centre button starts the pop menu, and its album entry starts the photo screen.
		PopMenuActivity menu = open(PopMenuActivity.class, shadowOf(main).getNextStartedActivity());
		menu.findViewById(R.id.show_alumb).performClick();
		PhotographActivity photo = open(PhotographActivity.class, shadowOf(menu).getNextStartedActivity());

		// The album opens at once; both pictures are picked.
		ShadowActivity.IntentForResult asked = shadowOf(photo).getNextStartedActivityForResult();
		MultiPhotoPickerActivity picker = open(MultiPhotoPickerActivity.class, asked.intent);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		TestBackend.waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < 2; i++) {
			// Taps the image of the first two grid cells, one for each picture in the album.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
		}
		picker.findViewById(R.id.action).performClick();
		answer(photo, asked, picker);
		// Three cells: the two picked pictures plus one more cell.
		assertEquals(3, ((GridView) photo.findViewById(R.id.photo_grid)).getAdapter().getCount());

		// A place from the location screen.
		photo.findViewById(R.id.location_lin).performClick();
		asked = shadowOf(photo).getNextStartedActivityForResult();
		LocationActivity places = open(LocationActivity.class, asked.intent);
		ListView list = (ListView) places.findViewById(R.id.list_view);
		TestBackend.waitFor(() -> list.getAdapter().getCount() > 0);
		// The first listed place is chosen; its address is checked on the server below.
		list.performItemClick(null, 0, 0);
		answer(photo, asked, places);

		((EditText) photo.findViewById(R.id.upload_detail_title)).setText("Two bowls");
		((EditText) photo.findViewById(R.id.upload_detail_describe)).setText("Lunch by the river");
		photo.findViewById(R.id.right_view).performClick();
		confirm();
		State state = TestBackend.server().state();
		// The publish finishes the photo screen; the last server post named "Two bowls" is then
		// taken.
		waitFor(() -> photo.isFinishing());
		State.Post post = null;
		synchronized (state) {
			for (State.Post p : state.posts) {
				post = "Two bowls".equals(p.name) ? p : post;
			}
		}
		assertEquals("alice", post.account);
		assertEquals(2, post.img.size());
		// The stored address is the text of the place picked above.
		assertEquals("N 200 m", post.address);

		// The timeline reloads a few seconds after the publish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		XMCListView timeline = (XMCListView) main.findViewById(R.id.list);
		TestBackend.waitFor(() -> {
			ListAdapter a = timeline.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// The timeline can hold rows of other types, so only ShareTimelineV4Item rows are
				// compared by name.
				if (a.getItem(i) instanceof ShareTimelineV4Item && "Two bowls".equals(((ShareTimelineV4Item) a.getItem(i)).name)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aRecipeSavedAsADraftReopensFromTheDraftsAndIsPublishedWithItsStepPicture() throws Exception {
		MainTabActivity main = profile();
		main.findViewById(R.id.uplaod_detail_btn).performClick();
		UploadDetailActivity form = open(UploadDetailActivity.class, shadowOf(main).getNextStartedActivity());
		File cover = picture("cover.png");
		File step = picture("step.png");
		pickFromAlbum(form, form.findViewById(R.id.upload_detail_title_img), cover);
		((EditText) form.findViewById(R.id.upload_detail_name)).setText("Rye loaf");
		((EditText) form.findViewById(R.id.upload_detail_describe)).setText("Dark and dense");
		((EditText) form.findViewById(R.id.upload_detail_pro_duration)).setText("90");
		// The serving count is picked from the popup this button opens; the draft later shows it
		// as "3~4人份".
		form.findViewById(R.id.update_detail_eat_num_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_eat_num_2)
				.performClick();
		// The first main ingredient row: child 1 is the name field and child 2 the amount.
		ViewGroup ingredient = (ViewGroup) ((ViewGroup) form.findViewById(R.id.update_detail_layout_main_ingredients)).getChildAt(0);
		((EditText) ingredient.getChildAt(1)).setText("Rye flour");
		((EditText) ingredient.getChildAt(2)).setText("500g");
		((EditText) form.findViewById(R.id.production_step_edittext)).setText("Knead for ten minutes");
		pickFromAlbum(form, form.findViewById(R.id.production_step_roundTI), step);
		form.findViewById(R.id.learn_this_btn).performClick();

		// Leaving asks whether to keep a draft.
		form.findViewById(R.id.title_back).performClick();
		// Confirming the draft question saves the draft; 300 ms on the clock then let the form
		// finish.
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(form.isFinishing());

		Thread.sleep(800);
		main.findViewById(R.id.drift_rl).performClick();
		UserDraftsActivity drafts = open(UserDraftsActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) drafts.findViewById(R.id.list_view);
		// Header views count toward the adapter, so they are subtracted before checking for
		// exactly one draft.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		Thread.sleep(800);
		// Position 1 is clicked, the row after position 0.
		list.performItemClick(null, 1, 0);
		UploadDetailActivity again = open(UploadDetailActivity.class, shadowOf(drafts).getNextStartedActivity());
		assertEquals("Rye loaf", ((EditText) again.findViewById(R.id.upload_detail_name)).getText().toString());
		assertEquals("3~4人份", ((TextView) again.findViewById(R.id.update_detail_eat_num_btn)).getText().toString());
		assertEquals("Knead for ten minutes", ((EditText) again.findViewById(R.id.production_step_edittext)).getText().toString());
		// The step picture path comes back from the draft unchanged.
		assertEquals(step.getAbsolutePath(), ((RoundTextImage) again.findViewById(R.id.production_step_roundTI)).getImageUri());

		again.findViewById(R.id.right_view).performClick();
		confirm();
		waitFor(() -> again.isFinishing());
		State state = TestBackend.server().state();
		synchronized (state) {
			// The last recipe on the server is the one just published.
			State.Recipe recipe = state.recipes.get(state.recipes.size() - 1);
			assertEquals("Rye loaf", recipe.name);
			assertEquals(1, recipe.type);
			assertEquals("3~4人份", recipe.serves);
			assertEquals("Knead for ten minutes", recipe.directions.get(0).description);
			// The path of the step's image URL is a key among the server's files, so the picture
			// was uploaded, not only named.
			assertTrue(state.files.containsKey(Uri.parse(recipe.directions.get(0).img).getPath()));
		}
		// The published draft is gone.
		assertTrue(new UserDraftDbHelper().findAll().isEmpty());
	}

	@Test
	public void deletingTheOnlyDraftShowsTheEmptyHintAndBackThenCloses() throws Exception {
		MainTabActivity main = profile();
		DetailRecipe old = new DetailRecipe();
		old.setUuid("old-soup");
		old.setDetailName("Old soup");
		// The draft is saved through the helper before the drafts screen opens, so the screen
		// lists it on start.
		new UserDraftDbHelper().save(old);
		main.findViewById(R.id.drift_rl).performClick();
		UserDraftsActivity drafts = open(UserDraftsActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) drafts.findViewById(R.id.list_view);

		drafts.findViewById(R.id.record_btn).performClick();
		Thread.sleep(800);
		// After record_btn, clicking the row and then btn_delete, with the popup confirmed,
		// removes the draft.
		list.performItemClick(null, 1, 0);
		drafts.findViewById(R.id.btn_delete).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, drafts.findViewById(R.id.hint).getVisibility());
		// With no drafts left, only header views remain in the adapter and the hint shows.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// A full back press, down then up, finishes the drafts screen.
		drafts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drafts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(drafts.isFinishing());
	}

	@Test
	public void aRecipeWithoutANameIsRefusedBeforeAnythingIsSent() throws Exception {
		MainTabActivity main = profile();
		main.findViewById(R.id.uplaod_detail_btn).performClick();
		UploadDetailActivity form = open(UploadDetailActivity.class, shadowOf(main).getNextStartedActivity());
		((EditText) form.findViewById(R.id.upload_detail_describe)).setText("No name yet");
		// The server's recipe count is taken first so the test can show nothing was added.
		int recipes = TestBackend.server().state().recipes.size();
		form.findViewById(R.id.right_view).performClick();
		assertEquals(form.getString(R.string.tips_publish_name_invalid), ShadowToast.getTextOfLatestToast());
		// No confirm popup appears, so the name check runs before the confirm step.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(form.isFinishing());
		assertEquals(recipes, TestBackend.server().state().recipes.size());
	}
}
