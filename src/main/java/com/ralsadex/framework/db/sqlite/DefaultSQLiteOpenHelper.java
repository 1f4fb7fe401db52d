/*
 * Creates an Android SQLiteOpenHelper on init and hands out its databases wrapped in
 * DefaultSQLiteDatabase. init must come before getWritableDatabase or getReadableDatabase, because
 * mHelper stays null until then.
 */
package com.ralsadex.framework.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.ISQLiteDatabase;
import com.ralsadex.framework.db.ISQLiteOpenHelper;

/**
 * {@link ISQLiteOpenHelper} 的默认实现。Entity tables are created by the EntityManagers
 * themselves, so a new database starts empty; an upgrade is handed to the UpdateListener, if any.
 * A null dbName gives an in-memory database.
 */
public class DefaultSQLiteOpenHelper implements ISQLiteOpenHelper {

    private SQLiteOpenHelper mHelper;

    @Override
    public void init(Context context, String dbName, int version) {
        init(context, dbName, version, null);
    }

    @Override
    public void init(Context context, String dbName, int version, final EntityManager.UpdateListener listener) {
        // Building the helper does not open the file; the first getWritableDatabase or
        // getReadableDatabase call opens or creates it, and that is when onCreate or onUpgrade
        // runs.
        mHelper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Without a listener the stored version still moves to newVersion once onUpgrade
                // returns, so existing tables are kept as they were.
                if (listener != null) {
                    listener.onUpgrade(new DefaultSQLiteDatabase(db), oldVersion, newVersion);
                }
            }
        };
    }

    @Override
    public ISQLiteDatabase getWritableDatabase() {
        return new DefaultSQLiteDatabase(mHelper.getWritableDatabase());
    }

    @Override
    public ISQLiteDatabase getReadableDatabase() {
        return new DefaultSQLiteDatabase(mHelper.getReadableDatabase());
    }
}
