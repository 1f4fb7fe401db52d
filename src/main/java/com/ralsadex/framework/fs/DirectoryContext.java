/*
 * Base class for a directory layout: subclasses list the directories, and DirectoryManager asks
 * for that list on every buildAndClean call and creates them under the root name.
 */
package com.ralsadex.framework.fs;

import android.content.Context;

import java.util.List;

/**
 * 目录结构定义：根目录名和其下的目录
 */
public abstract class DirectoryContext {

    private final String mRootName;

    /**
     * @param context  not used: the root lies on external storage
     * @param rootName 根目录名
     */
    public DirectoryContext(Context context, String rootName) {
        mRootName = rootName;
    }

    public String getRootName() {
        return mRootName;
    }

    /**
     * @return 根目录下的所有目录
     */
    protected abstract List<Directory> initDirectories();
}
