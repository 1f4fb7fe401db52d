/*
 * Keeps one process-wide context that, on its first initialization, builds the app's directory
 * tree under a root folder named Recipe and records the resulting manager in a name-to-object map.
 * initInstance must run before the static lookups. Until then, or if directory setup fails,
 * getDirectoryManager, getDirectory and getDirectoryPath all return null.
 */
package com.ralsadex.recipe.app;

import android.content.Context;

import com.ralsadex.framework.fs.DirectoryManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ACContext extends ServiceContext {

    private static final String GC_ROOT_FOLDER = "Recipe";
    DirectoryManager mDirectoryManager = null;
    private Map<String, Object> objsMap = new HashMap<>();

    public static boolean initInstance(Context context) {
        // Only the first call creates and initializes an instance; later calls return true without
        // touching it.
        if (_instance == null) {
            ACContext self = new ACContext(context);
            ServiceContext._instance = self;
            return self.init();
        }

        return true;
    }

    public ACContext(Context context) {
        super(context);
    }

    private boolean init() {
        DirectoryManager dir = new DirectoryManager(new ACDirectoryContext(getApplicationContext(), GC_ROOT_FOLDER));
        boolean result = dir.buildAndClean();
        if (!result) {
            return false;
        }

        registerSystemObject("dir", dir);
        mDirectoryManager = dir;
        return true;
    }

    public static DirectoryManager getDirectoryManager() {
        return (_instance == null ? null : ((ACContext) _instance).mDirectoryManager);
    }

    public static File getDirectory(DirType type) {
        DirectoryManager manager = getDirectoryManager();
        // DirType.value() is the ordinal plus one, so for example log maps to directory id 2.
        return (manager == null ? null : manager.getDir(type.value()));
    }

    public static String getDirectoryPath(DirType type) {
        File dir = getDirectory(type);
        return (dir == null ? null : dir.getAbsolutePath());
    }

    @Override
    public void registerSystemObject(String serviceName, Object service) {
        objsMap.put(serviceName, service);
    }

    @Override
    public Object getSystemObject(String serviceName) {
        return objsMap.get(serviceName);
    }

}
