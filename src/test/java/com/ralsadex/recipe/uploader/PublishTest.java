/*
 * Publishes recipes and a video through the app's upload code against the server that setUp
 * starts, then reads the results back. Recipes are published through
 * PublishFactory.generatorPublish, and callBack records the result in the outcome slot, which
 * waitFor polls while advancing the main looper's clock. Published recipes are then fetched
 * through the search and detail protocols. signIn writes an AccountEntity straight into
 * AccountManager. The video test hands an UploadFile to UploadManager, waits for its state to
 * reach 3, and compares the stored file byte for byte.
 */
package com.ralsadex.recipe.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.entity.SearchResponse;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.MenuDetailProtocol;
import com.ralsadex.recipe.protocol.ReadProtocolsTest.Reply;
import com.ralsadex.recipe.protocol.SearchProtocol;
import com.ralsadex.stub.server.State;
import com.ralsadex.stub.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Publishing: a recipe with its images, and a video sent in blocks, as the upload screens start
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Started fresh per test; its state holds the users, videos and stored files that the
     * assertions read.
     */
    private StubServer server;
    private Activity activity;

    /** What the publish task reported to the screen. */
    private final String[] outcome = new String[1];
    /**
     * Each callback overwrites the single slot, so the last report wins; onFail does not keep the
     * message.
     */
    private final IPublishCallBack callBack = new IPublishCallBack() {
        public void onSuccess() {
            outcome[0] = "success";
        }

        public void onFail(String errorMsg) {
            outcome[0] = "fail";
        }

        public void onCancel() {
            outcome[0] = "cancel";
        }
    };

    @Before
    public void setUp() {
        server = TestBackend.start();
        // A bare Activity is enough as the context for the publish task and for the cache
        // directory that pictures are written to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void signIn(String account) {
        AccountEntity entity = new AccountEntity();
        entity.account = account;
        // An account the server does not know gets the literal token "none" instead of an issued
        // one; the failure test relies on this.
        entity.ssoToken = server.state().user(account) == null ? "none" : server.issueToken(account);
        AccountManager.getInstance().setDate(entity);
    }

    /** Runs the main looper, where callbacks land, and its clock until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms looper time plus 25 ms of real sleep, about ten seconds of
        // wall time before giving up.
        for (int i = 0; i < 400; i++) {
            // Advancing the clock also runs delayed posts that fall due in those 25 ms, not only
            // ones already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private String picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // A blank 64 by 48 PNG; the tests check only where it was stored, never its pixels.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** The first recipe a search for `text` finds, as its detail page reads it from the server. */
    private static MenuDetailItem found(String text) throws Exception {
        Reply<SearchResponse> found = new Reply<SearchResponse>();
        SearchProtocol search = new SearchProtocol(0, 10, found);
        search.fullText = text;
        // Only the first search hit is used; its id feeds the detail protocol, whose data is
        // returned.
        String id = found.of(search).data.data.get(0).id;
        Reply<MenuDetailItem> detail = new Reply<MenuDetailItem>();
        return detail.of(new MenuDetailProtocol(id, detail)).data;
    }

    @Test
    public void aRecipeIsPublishedWithItsStepImageAndFoundAgain() throws Exception {
        signIn("alice");
        DetailRecipe recipe = new DetailRecipe();
        recipe.setDetailName("Rye loaf");
        recipe.setDescribe("Dark and dense");
        recipe.setDetailImagUri(picture("main.png"));
        // Steps are parallel lists: the image path and the description at the same index belong to
        // one step, as the check on direction 0 shows.
        recipe.setStepsUri(new ArrayList<String>(Arrays.asList(picture("step.png"))));
        recipe.setStepsDescribe(new ArrayList<String>(Arrays.asList("Knead for ten minutes")));
        recipe.setMainFoods(new ArrayList<String>(Arrays.asList("Rye flour")));
        recipe.setMainFoodsNum(new ArrayList<String>(Arrays.asList("500g")));
        PublishFactory.generatorPublish(activity).runTask(recipe, callBack);
        waitFor("the publish", () -> outcome[0] != null);
        assertEquals("success", outcome[0]);

        MenuDetailItem item = found("rye");
        assertEquals("Rye loaf", item.obj.name);
        assertEquals("Knead for ten minutes", item.obj.directions.get(0).description);
        // The step's picture is the uploaded file, served by the picture host.
        String stepPath = URI.create(item.obj.directions.get(0).img).getPath();
        assertTrue(server.state().files.containsKey(stepPath));
    }

    @Test
    public void aRecipeWithoutPicturesKeepsItsSteps() throws Exception {
        signIn("bob");
        DetailRecipe recipe = new DetailRecipe();
        recipe.setDetailName("Plain congee");
        // Only a name and one step description are set; no image paths or food lists are given.
        recipe.setStepsDescribe(new ArrayList<String>(Arrays.asList("Simmer the rice for an hour")));
        PublishFactory.generatorPublish(activity).runTask(recipe, callBack);
        waitFor("the publish", () -> outcome[0] != null);
        assertEquals("success", outcome[0]);

        MenuDetailItem item = found("congee");
        assertEquals("Simmer the rice for an hour", item.obj.directions.get(0).description);
    }

    @Test
    public void publishingForAnAccountTheServerDoesNotHaveIsReportedAsAFailure() throws Exception {
        signIn("zoe");
        DetailRecipe recipe = new DetailRecipe();
        recipe.setDetailName("Nobody's soup");
        PublishFactory.generatorPublish(activity).runTask(recipe, callBack);
        waitFor("the publish", () -> outcome[0] != null);
        assertEquals("fail", outcome[0]);
    }

    @Test
    public void aVideoIsSentInBlocksAndPublished() throws Exception {
        signIn("carol");
        // 2 × 1048576 + 4096 = 2101248 bytes; the fixed seed 7 gives the same content on every
        // run.
        byte[] bytes = new byte[2 * 1048576 + 4096];
        new Random(7).nextBytes(bytes);
        File video = new File(activity.getCacheDir(), "broth.mp4");
        Files.write(video.toPath(), bytes);
        UploadFile upload = new UploadFile();
        upload.videoPath = video.getAbsolutePath();
        upload.totalSize = video.length();
        upload.name = "Broth in three blocks";
        upload.describation = "Skimming the pot";
        // The task id is taken from UploadManager's own counter rather than invented.
        upload.uploadID = UploadManager.getInstance().getTaskID();
        UploadManager.getInstance().startUpload(upload, false);

        final State state = server.state();
        waitFor("the published video", () -> upload.uploadState == 3);
        State.Video published = null;
        // The last video with the published name wins, and published stays null if none matches.
        for (State.Video v : state.videos) {
            published = "Broth in three blocks".equals(v.name) ? v : published;
        }
        assertEquals("Skimming the pot", published.description);
        // The server must hold exactly the bytes written, so every block arrived and was joined in
        // order.
        assertArrayEquals(bytes, state.files.get(URI.create(published.sourceUrl).getPath()));
    }
}
