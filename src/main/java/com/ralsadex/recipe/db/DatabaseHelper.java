/*
 * Shares one writable SQLite database named Recipe across callers and counts opens, so that the
 * last closeDB closes it. onCreate builds the shopping list, collection, discover, comment and
 * like tables, and onUpgrade reruns it. getDB and closeDB are synchronized and must be called in
 * pairs, because the shared handle is released only when the count drops to zero.
 */
package com.ralsadex.recipe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.log.NLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Recipe";
    public static final int DB_VERSION = 1;

    /**
     * Number of getDB calls not yet matched by closeDB.
     */
    private static int dbOpenCount = 0;
    private static SQLiteDatabase db = null;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NLog.i("DatabaseHelper", "onCreate db: " + DATABASE_NAME);
        // 购物单
        db.execSQL("create table if not exists  shopping_list(" +
                "localId integer primary key autoincrement," +
                "id text," +
                "recipe_id text," +
                "food_name text," +
                "recipe_name text," +
                "purchase text," +
                "type_code text," +
                "is_buy integer default 0)");
        // 菜谱和视频收藏
        db.execSQL("create table if not exists  collection(" +
                "id integer primary key autoincrement," +
                "correlationId text," +
                "name text," +
                "image text," +
                "correlationType integer," +
                "lowVideoUrls text," +
                "highVideoUrls text," +
                "superVideoUrls text," +
                "videoUrl text)");
        // Unique on the pair, so an Insert or Replace with the same correlationId and
        // correlationType overwrites the existing row instead of adding one.
        db.execSQL("create unique index ix_collectionrecipe_id on collection(correlationId,correlationType)");
        // 发现
        db.execSQL("create table if not exists  discover_info(" +
                "id integer ," +
                "isLike integer," +
                "isCollect integer," +
                "likeTotalCount integer," +
                "commentTotalCount integer," +
                "share text," +
                "account text," +
                "image text," +
                "name text," +
                "description text," +
                "img text," +
                "address text," +
                "longitude double," +
                "latitude double," +
                "recipeId text,"+
                "type integer," +
                "userType integer," +
                "status integer," +
                "createTime text,"+
                "nickName text," +
                "recipeName text," +
                "thumbnail text," +
                "recipeType integer," +
                "videoId integer)");

        // 评论
        db.execSQL("create table if not exists comment(" +
                "id integer ," +
                "parent_id integer," +
                "image text," +
                "account text," +
                "content text," +
                "createTime BIGINT," +
                "status integer," +
                "correlationId text," +
                "nickName text," +
                "localId text)");
        // 点赞
        db.execSQL("create table if not exists like(" +
                "id integer ," +
                "image text," +
                "account text," +
                "createTime BIGINT," +
                "status integer," +
                "correlationId text," +
                "nickName text," +
                "localId text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NLog.i("DatabaseHelper", "update db: " + DATABASE_NAME);
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    /**
     * 获取db helper
     *
     * @param context
     * @param dbName
     * @return
     */
    private static DatabaseHelper getDatabaseHelper(Context context, String dbName) {
        // A new helper is built each time the shared handle is opened; the helper itself is not
        // kept.
        return new DatabaseHelper(context, dbName);
    }

    /**
     * 获取可写SQLiteDatabase, default
     *
     * @param context
     * @return SQLiteDatabase
     */
    public synchronized static SQLiteDatabase getDB(Context context) {
        // Example: two getDB calls give a count of 2; the first closeDB leaves 1 and the database
        // open, and the second drops the count to 0 and closes it.
        dbOpenCount++;
        if (db == null) {
            // Opening afresh resets the count to 1, discarding any count left over after clear
            // released the handle.
            dbOpenCount = 1;
            DatabaseHelper dbHelper = getDatabaseHelper(context, DATABASE_NAME);
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * 关闭数据库
     *
     * @param db SQLiteDatabase
     */
    public synchronized static void closeDB(SQLiteDatabase db) {
        dbOpenCount--;
        // Clamped at 0 so an unmatched extra closeDB cannot push the count negative and delay the
        // next close.
        if (dbOpenCount <= 0) {
            dbOpenCount = 0;
            if (db != null) {
                // Closes the handle passed in, then drops the shared reference so the next getDB
                // reopens the database.
                db.close();
                DatabaseHelper.db = null;
            }
        }
    }

    /**
     * 清除SQLiteDatabase
     */
    public static synchronized void clear() {
        // Closes regardless of the open count, so callers still holding the handle lose it; the
        // count itself is left as it is.
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
