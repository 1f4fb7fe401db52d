/*
 * Sets up a single shared account context that owns a directory manager rooted at the "UserCenter"
 * folder, plus a registry of objects looked up by string key. initInstance creates the instance
 * once and runs init. init builds and cleans the directories and, only on success, keeps the
 * manager and registers it under ServiceName.DIR_MANAGER. The static getters reach the manager
 * through the shared _instance and return null until initInstance has run.
 */
package com.ralsadex.update.utils;

import android.content.Context;

import com.ralsadex.framework.fs.DirectoryManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AccountContext  extends ServiceContext{
    public static final String TAG = "AccountContext";
    private static final String GC_ROOT_FOLDER = "UserCenter";
    /**
     * Account sync switch status
     */
    public static volatile boolean ACCOUNT_SYNC_ENABLED = true;

    DirectoryManager mDirectoryManager = null;


    /**
     * Only the first call creates the instance and runs init; later calls skip both and return
     * true whatever the first result was.
     */
    public static boolean initInstance(Context context) {
        boolean retVal = true;

        if( null == _instance ) {
            _instance = new AccountContext(context);
            retVal = ((AccountContext)_instance).init();
        }
        return retVal;
    }

    /**
     * Backs registerSystemObject and getSystemObject; registering an existing key replaces the
     * earlier object.
     */
    private Map<String, Object> objsMap = new HashMap<String, Object>();

    public AccountContext(Context applicationContext) {
        super(applicationContext);
    }

    private boolean init(){
        DirectoryManager dirMgr = new DirectoryManager(new AccountDirectoryContext(getApplicationContext(), GC_ROOT_FOLDER));

        boolean retVal = dirMgr.buildAndClean();
        // When buildAndClean reports failure, the manager is neither registered nor kept, so
        // getDirectoryManager and the path getters keep returning null.
        if( !retVal ) {
            retVal = false;
        } else {
            registerSystemObject(ServiceName.DIR_MANAGER, dirMgr);
            mDirectoryManager = dirMgr;
        }
        return retVal;
    }

    public static DirectoryManager getDirectoryManager() {
        return _instance == null ? null : ((AccountContext)_instance).mDirectoryManager;
    }

    /**
     * The enum is turned into a 1-based number before lookup, so DirType.cache asks the manager
     * for directory 1.
     */
    public static File getDirectory(DirType type) {
        DirectoryManager mgr = getDirectoryManager();
        return mgr == null ? null : mgr.getDir(type.value());
    }

    public static String getDirectoryPath(DirType type) {
        File dir = getDirectory(type);
        return dir == null ? null : dir.getAbsolutePath();
    }

    @Override
    public void registerSystemObject(String key, Object obj) {
        objsMap.put(key, obj);
    }

    @Override
    public Object getSystemObject(String key) {
        return objsMap.get(key);
    }
}
