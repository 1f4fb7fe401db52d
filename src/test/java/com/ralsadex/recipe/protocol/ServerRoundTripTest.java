/*
 * Sends protocol requests with null callbacks to a test backend, reads their outcome through
 * getResult, and checks what the server stored or returns. setUp restarts the backend and marks
 * external storage mounted. It also clears ServiceContext's static _instance by reflection before
 * ACContext.initInstance, and resets the account. tearDown resets the account again so no
 * signed-in user carries into the next test. signIn follows the app's order: get a token from the
 * server, set it on AccountManager, log in, then hand the entity to loginSuccess.
 */
package com.ralsadex.recipe.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.ServiceContext;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.entity.SimpleDetailItem;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.stub.server.State;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's protocols, through HttpLoader's DES and multipart transport, against the stand-in
 * server: what a write sends is what a later read lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// As on a device, external storage is there when the app builds its folders (Robolectric
		// reports it removed); the upload's temp image goes into them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static field is nulled by reflection so each test starts initInstance without a
		// ServiceContext an earlier test left behind.
		Field instance = ServiceContext.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ACContext.initInstance(context);
		AccountManager.getInstance().initDate();
	}

	@After
	public void tearDown() {
		AccountManager.getInstance().initDate();
	}

	/** Signs in as BaseActivity does with the token the sign-in page hands over. */
	private void signIn(String account) {
		String token = TestBackend.server().issueToken(account);
		// The token is on AccountManager before LoginProtocol is sent, and is copied onto the
		// returned entity so the account loginSuccess keeps has it.
		AccountManager.getInstance().setSsoToken(token);
		LoginProtocol login = new LoginProtocol(account, token, "YOUR_APP_ID", "YOUR_APP_KEY", null);
		// send(true) runs the request on this thread; with a null callback the result is read
		// through getResult.
		login.send(true);
		AccountEntity entity = login.getResult();
		assertNotNull(entity);
		entity.ssoToken = token;
		AccountManager.getInstance().loginSuccess(context, entity);
	}

	@Test
	public void searchTextWithSpaceGoesOutDesEncodedAndFilters() {
		SearchProtocol search = new SearchProtocol(0, 10, null);
		// A two-word key with a space must still filter correctly: exactly one recipe, Milk bread,
		// matches.
		search.fullText = "milk bread";
		search.send(true);
		SearchResponse result = search.getResult();
		assertEquals(1, result.count);
		assertEquals("Milk bread", result.data.get(0).name);
	}

	@Test
	public void photoPostPublishedOverDesPostReadsBackWithAmpersand() {
		signIn("carol");
		UploadSimpleDetailProtocol publish = new UploadSimpleDetailProtocol();
		publish.name = "Tea";
		// The ampersand checks that a field-separator character inside the text survives the post
		// and is read back unchanged.
		publish.description = "Tea & cake";
		publish.location = "Chengdu";
		// The upload path ends in a comma. The detail read back must expose it as img, prefixed
		// with the image host, and name the signed-in user as account.
		publish.directions = "recipe/upload/tea.png,";
		publish.type = 1;
		publish.send(true);
		String id = publish.getResult();
		assertNotNull(id);

		SimpleRecipeDetail detail = new SimpleRecipeDetail(id, null);
		detail.send(true);
		SimpleDetailItem item = detail.getResult();
		assertEquals("Tea & cake", item.obj.description);
		assertEquals("carol", item.obj.account);
		assertEquals("http://images.photohost.example/recipe/upload/tea.png", item.obj.img);
	}

	@Test
	public void headPictureGoesMultipartWithDesFieldsAndBecomesTheAccountImage() throws Exception {
		signIn("dave");
		// A real 40 by 30 PNG is written to the cache folder so the multipart upload has a
		// non-empty image to send.
		File src = new File(context.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(src);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		new UploadHeadProtocol(src, null).send(true);

		State state = TestBackend.server().state();
		// Server state is read under its own lock. The user's image must point at a headIcon path
		// for dave, and the file stored under that path must hold bytes.
		synchronized (state) {
			String image = state.user("dave").image;
			assertTrue(image, image.startsWith("http://pic.example/recipe/headIcon/dave-"));
			assertTrue(state.files.get(image.substring("http://pic.example".length())).length > 0);
		}
	}

	@Test
	public void writeWithoutSessionIsRefusedAndUnknownIdGivesNoDetail() {
		// The cast selects the constructor that takes an IProviderCallback<BaseResponse>.
		CommentProtocol comment = new CommentProtocol((IProviderCallback<BaseResponse>) null);
		comment.entity = new CommentEntity();
		comment.entity.correlationId = "101";
		comment.entity.content = "anonymous";
		comment.correlationType = 1;
		comment.send(true);
		// No one signed in, since setUp reset the account, so the server must refuse: the code is
		// non-zero and no stored comment has the text.
		assertNotEquals(0, comment.getResult().code);
		State state = TestBackend.server().state();
		synchronized (state) {
			for (State.Comment c : state.comments) {
				assertNotEquals("anonymous", c.content);
			}
		}

		// An unknown recipe id gives a null result rather than an error.
		MenuDetailProtocol detail = new MenuDetailProtocol("999999", null);
		detail.send(true);
		assertNull(detail.getResult());
	}
}
