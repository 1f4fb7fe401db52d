/*
 * Turns a DirectoryContext into real directories on external storage and maps each directory's
 * type to its File. buildAndClean must run first. Until it succeeds, getDir and getDirPath return
 * null for every type it has not reached.
 */
package com.ralsadex.framework.fs;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 目录管理：在外部存储上建立 DirectoryContext 定义的目录，并清理过期文件
 */
public class DirectoryManager {

    private final DirectoryContext mContext;
    private final Map<Integer, File> mDirs = new HashMap<Integer, File>();

    public DirectoryManager(DirectoryContext context) {
        mContext = context;
    }

    /**
     * Creates the root under external storage and every directory in it, then deletes files older
     * than their directory's expired time.
     *
     * @return false when external storage is not mounted or a directory cannot be created
     */
    public boolean buildAndClean() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File root = new File(Environment.getExternalStorageDirectory(), mContext.getRootName());
        long now = System.currentTimeMillis();
        for (Directory directory : mContext.initDirectories()) {
            File dir = directory.getName().length() == 0 ? root : new File(root, directory.getName());
            // Stops at the first directory that cannot be made, so directories listed earlier stay
            // registered and later ones do not.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            if (directory.getExpiredTime() > 0) {
                // Files modified before now minus the retention time are deleted. With a 7-day
                // retention (604800000 ms), a file changed 8 days ago goes and one changed 6 days
                // ago stays.
                clean(dir, now - directory.getExpiredTime());
            }
            mDirs.put(directory.getType(), dir);
        }
        return true;
    }

    /**
     * Only plain files directly inside dir are checked; subdirectories and their contents are left
     * alone.
     */
    private static void clean(File dir, long before) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.lastModified() < before) {
                file.delete();
            }
        }
    }

    /**
     * @return the directory, or null when the id is unknown or not built
     */
    public File getDir(int id) {
        return mDirs.get(id);
    }

    public String getDirPath(int id) {
        File dir = getDir(id);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
