/*
 * Supplies DirectoryContext with its list of directories, one Directory per DirType constant.
 */
package com.ralsadex.recipe.app;

import android.content.Context;

import com.ralsadex.framework.fs.Directory;
import com.ralsadex.framework.fs.DirectoryContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's directories: the root itself and one folder a DirType, named as the type. Logs and
 * crash reports are kept for a week.
 */
public class ACDirectoryContext extends DirectoryContext {

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604800000 milliseconds.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    public ACDirectoryContext(Context context, String rootFolder) {
        super(context, rootFolder);
    }

    @Override
    protected List<Directory> initDirectories() {
        List<Directory> dirs = new ArrayList<Directory>();
        for (DirType type : DirType.values()) {
            // The empty name makes the root entry the root folder itself.
            String name = type == DirType.root ? "" : type.name();
            // Every type other than log and crash passes 0 as its expiry value.
            long expired = (type == DirType.log || type == DirType.crash) ? WEEK : 0;
            // type.value() supplies the second argument, and the list follows the order of
            // DirType.values().
            dirs.add(new Directory(name, type.value(), expired));
        }
        return dirs;
    }
}
