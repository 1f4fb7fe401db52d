/*
 * Gives DirectoryContext its directory list, built from DirType in declaration order under the
 * given root.
 */
package com.ralsadex.update.utils;

import android.content.Context;

import com.ralsadex.framework.fs.Directory;
import com.ralsadex.framework.fs.DirectoryContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The update module's directories under its root: one folder a DirType, named as the type.
 */
public class AccountDirectoryContext extends DirectoryContext {

    public AccountDirectoryContext(Context context, String rootFolder) {
        super(context, rootFolder);
    }

    @Override
    protected List<Directory> initDirectories() {
        List<Directory> dirs = new ArrayList<Directory>();
        for (DirType type : DirType.values()) {
            // Adding a DirType constant adds a matching directory here with no other change.
            dirs.add(new Directory(type.name(), type.value(), 0));
        }
        return dirs;
    }
}
