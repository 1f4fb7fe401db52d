package com.ralsadex.framework.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.entity.SplashEntity;
import com.ralsadex.recipe.uploader.UploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ORM as the db providers call it (same factory arguments, tables and selectors).
 */
@RunWith(RobolectricTestRunner.class)
public class EntityManagerTest {

    private static <T> EntityManager<T> manager(String db, Class<T> type, String table) {
        return EntityManagerFactory.getInstance(RuntimeEnvironment.getApplication(), 2, db, null, null)
                .getEntityManager(type, table);
    }

    private static DetailRecipe draft(String uuid, String name, String food) {
        DetailRecipe d = new DetailRecipe();
        d.setUuid(uuid);
        d.setDetailName(name);
        d.getMainFoods().add(food);
        return d;
    }

    private static List<String> uuids(List<DetailRecipe> drafts) {
        List<String> list = new ArrayList<String>();
        for (DetailRecipe d : drafts) {
            list.add(d.getUuid());
        }
        return list;
    }

    @Test
    public void draftsSaveFindNewestFirstAndDelete() {
        // UserDraftDbProvider: a database named by the account, drafts keyed by uuid
        EntityManager<DetailRecipe> drafts = manager("user1", DetailRecipe.class, "recipe_draft_tb");
        drafts.save(draft("a", "Soup", "salt"));
        drafts.saveAll(asList(draft("b", "Cake", "flour"), draft("c", "Tea", "leaf")));

        assertEquals(asList("c", "b", "a"), uuids(drafts.findAll(Selector.create().orderBy("dbId", true))));
        assertEquals(asList("a", "b", "c"), uuids(drafts.findAll(Selector.create().orderBy("dbId", false))));
        Selector byUuid = Selector.create().where(WhereBuilder.create().and("uuid", "=", "b"));
        DetailRecipe found = drafts.findFirst(byUuid);
        assertEquals("Cake", found.getDetailName());
        assertEquals(asList("flour"), found.getMainFoods());
        assertTrue(found.getStepsUri().isEmpty());

        drafts.delete(WhereBuilder.create("uuid", "=", "b"));
        assertNull(drafts.findFirst(byUuid));
        assertEquals(asList("a", "c"), uuids(drafts.findAll()));
        drafts.deleteAll();
        assertTrue(drafts.findAll().isEmpty());
    }

    @Test
    public void resavedUploadUpdatesItsOwnRow() {
        // UploadEngine saves the same UploadFile again after each progress report
        EntityManager<UploadFile> uploads = manager("recipe", UploadFile.class, "upload_video_tb");
        UploadFile file = new UploadFile();
        file.uploadID = "u1";
        file.picUrl = "not a column";
        uploads.saveOrUpdate(file);
        file.uploadSize = 512;
        uploads.saveOrUpdate(file);

        List<UploadFile> rows = uploads.findAll();
        assertEquals(1, rows.size());
        assertEquals(512, rows.get(0).uploadSize);
        assertNull(rows.get(0).picUrl);
    }

    @Test
    public void serverIdsAreUpdatedAndADuplicateInsertIsSkipped() {
        // SplashDbProvider.save uses saveOrUpdateAll; DiscoverProvider saves server ids with saveAll
        EntityManager<SplashEntity> splash = manager("recipe", SplashEntity.class, "recipe_splash_tb");
        splash.saveOrUpdateAll(asList(splash(7, "old"), splash(8, "b")));
        splash.saveOrUpdateAll(asList(splash(7, "new")));
        splash.saveAll(asList(splash(8, "dup"), splash(9, "c")));

        List<String> names = new ArrayList<String>();
        for (SplashEntity s : splash.findAll(Selector.create().orderBy("id", false))) {
            names.add(s.id + s.name);
        }
        assertEquals(asList("7new", "8b", "9c"), names);
    }

    private static SplashEntity splash(int id, String name) {
        SplashEntity s = new SplashEntity();
        s.id = id;
        s.name = name;
        return s;
    }
}
