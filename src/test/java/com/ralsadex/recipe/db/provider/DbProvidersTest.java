/*
 * Exercises the local database providers through their public calls and checks what each one
 * returns afterwards. Drafts are kept per account, listed newest first, and deleted one at a time
 * or all together. Drafts saved under a null account are seen by a second provider also made with
 * null. Saving the same upload file again updates its single row. In the discover store, a batch
 * save keeps any id already stored, while a single save replaces it. The cached feed is read by
 * offset and count, null shopping input writes nothing, and a comment deleted by local id leaves
 * the other comments.
 */
package com.ralsadex.recipe.db.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.entity.DiscoverInfo;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.uploader.UploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The providers on the framework ORM (EntityManager, Selector, WhereBuilder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class DbProvidersTest {

    /**
     * Builds a draft with exactly one main food and untouched steps, which lets find be checked
     * for an empty step list.
     */
    private static DetailRecipe draft(String uuid, String name, String food) {
        DetailRecipe d = new DetailRecipe();
        d.setUuid(uuid);
        d.setDetailName(name);
        d.getMainFoods().add(food);
        return d;
    }

    /**
     * Keeps the list order, so the assertions below test the order findAll returns as well as its
     * contents.
     */
    private static List<String> uuids(List<DetailRecipe> drafts) {
        List<String> list = new ArrayList<String>();
        for (DetailRecipe d : drafts) {
            list.add(d.getUuid());
        }
        return list;
    }

    @Test
    public void draftsSaveFindNewestFirstAndDelete() {
        UserDraftDbProvider drafts = new UserDraftDbProvider("user1");
        // a and b go in as one batch; c is saved alone, renamed, and saved again under the same
        // uuid.
        drafts.save(asList(draft("a", "Soup", "salt"), draft("b", "Cake", "flour")));
        DetailRecipe c = draft("c", "Tea", "leaf");
        drafts.save(c);
        c.setDetailName("Green tea");
        drafts.save(c);

        // The last draft saved comes first, so c, which was re-saved last, leads; within the
        // batch, b comes before a. There are still three entries, so saving c again did not add a
        // copy.
        assertEquals(asList("c", "b", "a"), uuids(drafts.findAll()));
        DetailRecipe found = drafts.find("b");
        assertEquals("Cake", found.getDetailName());
        assertEquals(asList("flour"), found.getMainFoods());
        assertTrue(found.getStepsUri().isEmpty());
        // The second save of c replaced its name and did not leave the old one.
        assertEquals("Green tea", drafts.find("c").getDetailName());

        drafts.deleteById("b");
        assertNull(drafts.find("b"));
        assertEquals(asList("c", "a"), uuids(drafts.findAll()));
        // A provider for another account sees none of user1's drafts.
        assertTrue(new UserDraftDbProvider("user2").findAll().isEmpty());
        drafts.deleteAll();
        assertTrue(drafts.findAll().isEmpty());
    }

    @Test
    public void loggedOutDraftsStayInMemory() {
        UserDraftDbProvider drafts = new UserDraftDbProvider(null);
        drafts.save(draft("x", "Pie", "apple"));
        // The draft saved through one null-account provider is listed by a new one.
        assertEquals(asList("x"), uuids(new UserDraftDbProvider(null).findAll()));
    }

    @Test
    public void resavedUploadUpdatesItsOwnRow() {
        // UploadEngine saves the same UploadFile again after each progress report
        UploadVideoDbProvider uploads = new UploadVideoDbProvider();
        UploadFile file = new UploadFile();
        file.uploadID = "u1";
        // The value set here comes back as null (checked below), which shows that save leaves this
        // field out of the stored row.
        file.picUrl = "not a column";
        uploads.save(file);
        file.uploadSize = 512;
        // The second save of the same uploadID must change the existing row; the size check
        // expects one row holding 512.
        uploads.save(file);

        List<UploadFile> rows = uploads.findAll();
        assertEquals(1, rows.size());
        assertEquals(512, rows.get(0).uploadSize);
        assertNull(rows.get(0).picUrl);
        uploads.deleteById("u1");
        assertTrue(uploads.findAll().isEmpty());
    }

    @Test
    public void serverIdsAlreadyStoredAreSkippedWithoutError() {
        DiscoverProvider discover = new DiscoverProvider();
        discover.saveOrUpdateAll(new ArrayList<DiscoverInfo>(asList(info(7, "a"), info(8, "b"))));
        discover.saveOrUpdateAll(new ArrayList<DiscoverInfo>(asList(info(8, "dup"), info(9, "c"))));
        discover.saveOrUpdate(info(7, "new"));

        // Id 7 shows "new" because the single saveOrUpdate replaced it. Id 8 still shows "b"
        // because the second batch skipped the stored id. Rows come back in id order, and
        // findAll(1, 1) skips one row and takes one, giving "8b".
        assertEquals(asList("7new", "8b", "9c"), rows(discover.findAll(0, 10)));
        assertEquals(asList("8b"), rows(discover.findAll(1, 1)));
    }

    @Test
    public void theCachedFeedIsReadAPageAtATimeNewestFirst() {
        DiscoverDbProvider discover = new DiscoverDbProvider(RuntimeEnvironment.getApplication());
        ArrayList<DiscoverInfo> feed = new ArrayList<DiscoverInfo>();
        for (int i = 1; i <= 5; i++) {
            DiscoverInfo post = info(i, "p" + i);
            // createTime runs "1001" to "1005", so post 5 is the newest. findAll(0, 2) gives 5 and
            // 4, and findAll(2, 2) skips those two and gives 3 and 2.
            post.createTime = "100" + i;
            feed.add(post);
        }
        discover.insert(feed);
        assertEquals(asList("5p5", "4p4"), rows(discover.findAll(0, 2)));
        assertEquals(asList("3p3", "2p2"), rows(discover.findAll(2, 2)));
    }

    @Test
    public void aNullShoppingListWritesNothing() {
        ShopingListProvider shopping = new ShopingListProvider(RuntimeEnvironment.getApplication());
        // One row is written first, so a count of exactly 1 afterwards shows that the null insert
        // and the null update changed nothing.
        shopping.insert("-1", "", "2", "Garlic", "1");
        shopping.insert((ArrayList<FoodEntity>) null);
        shopping.updateData(null);
        assertEquals(1, shopping.findCount());
    }

    /**
     * Joins each row's id and name for compact order checks; for example, id 7 with name "new"
     * becomes "7new".
     */
    private static List<String> rows(List<DiscoverInfo> infos) {
        List<String> rows = new ArrayList<String>();
        for (DiscoverInfo i : infos) {
            rows.add(i.id + i.name);
        }
        return rows;
    }

    @Test
    public void deletingACommentWithoutAServerIdKeepsTheOthersWithoutOne() {
        DiscoverDbProvider discover = new DiscoverDbProvider(RuntimeEnvironment.getApplication());
        discover.addComment(comment("local-1"));
        discover.addComment(comment("local-2"));
        // Server id 0 with local id "local-1" removes only that comment, even though both comments
        // lack a server id.
        discover.deletCommont(0, "local-1");

        // 401 matches the correlationId "401" that the comment builder gives every comment.
        List<CommentEntity> left = discover.findComment(401);
        assertEquals(1, left.size());
        assertEquals("local-2", left.get(0).localId);
    }

    /**
     * Every comment built here shares correlation "401", so findComment(401) sees all of them;
     * only localId differs.
     */
    private static CommentEntity comment(String localId) {
        CommentEntity c = new CommentEntity();
        c.correlationId = "401";
        c.content = "Looks good";
        c.localId = localId;
        return c;
    }

    /**
     * Fills only id and name, the two fields the rows helper reads back.
     */
    private static DiscoverInfo info(int id, String name) {
        DiscoverInfo i = new DiscoverInfo();
        i.id = id;
        i.name = name;
        return i;
    }
}
