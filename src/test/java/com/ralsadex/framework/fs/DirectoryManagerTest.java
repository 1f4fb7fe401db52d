/*
 * Checks DirectoryManager with the recipe app's directory context. Nothing is built while external
 * storage is unmounted. Once storage is mounted, the folders are created under Recipe,
 * eight-day-old log files are deleted, and an equally old image stays.
 */
package com.ralsadex.framework.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralsadex.recipe.app.ACDirectoryContext;
import com.ralsadex.recipe.app.DirType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryManagerTest {

    @Test
    public void buildsTheAppFoldersAndDropsOldLogsOnly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DirectoryManager dm = new DirectoryManager(new ACDirectoryContext(RuntimeEnvironment.getApplication(), "Recipe"));
        assertFalse(dm.buildAndClean());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Environment.getExternalStorageDirectory(), "Recipe");
        File oldLog = new File(root, "log/old.txt");
        File oldImage = new File(root, "image/old.jpg");
        File newLog = new File(root, "log/new.txt");
        for (File f : new File[]{oldLog, oldImage, newLog}) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        // Eight days back in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        oldLog.setLastModified(eightDaysAgo);
        oldImage.setLastModified(eightDaysAgo);

        assertTrue(dm.buildAndClean());
        // The root DirType maps to the Recipe folder itself, and splash maps to a subfolder that
        // is created on disk.
        assertEquals(root, dm.getDir(DirType.root.value()));
        assertEquals(new File(root, "splash").getAbsolutePath(), dm.getDirPath(DirType.splash.value()));
        assertTrue(new File(root, "splash").isDirectory());
        // Id 0 matches no directory and gives null.
        assertNull(dm.getDir(0));
        assertFalse(oldLog.exists());
        assertTrue(newLog.exists());
        // The image is the same age as oldLog, so whether a file is deleted depends on its folder,
        // not only on its age.
        assertTrue(oldImage.exists());
    }
}
