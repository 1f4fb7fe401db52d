/*
 * Reads and writes the collection table, which holds saved recipes and videos, through the shared
 * handle from DatabaseHelper. Every method takes the handle with getDB and returns it with closeDB
 * in finally, so the open count stays balanced even when a statement throws. Write methods publish
 * a collection update event so views can refresh. All methods except insert catch and log errors,
 * reporting them only through return values or not at all.
 */
package com.ralsadex.recipe.db.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.db.DatabaseHelper;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.event.MyUpdateEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CollectionProvider {
    public final static String TABLE_NAME = "collection";
    public static final String ID = "id";
    public static final String CORRELATION_ID = "correlationId";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String CORRELATION_TYPE = "correlationType";
    public static final String LOW_VIDEO_URL = "lowVideoUrls";
    public static final String HIGH_VIDEO_URL = "highVideoUrls";
    public static final String SUPER_VIDEO_URL = "superVideoUrls";
    public static final String VIDEO_URL = "videoUrl";
    private Context mContext;

    public CollectionProvider(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole table with list inside one transaction. If any insert throws, the
     * transaction ends unmarked and rolls back, so the earlier delete is undone and the old rows
     * stay.
     */
    public void insertOrUpdateAll(List<Collection> list) {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            db.beginTransaction();
            db.delete(CollectionProvider.TABLE_NAME, null, null);
            for (Collection collection : list) {
                // The argument order must match the column list in sInsert: correlationId,
                // correlationType, image, name, videoUrl, then the low, high and super video URLs.
                Object[] objects = {collection.correlationId,
                        collection.correlationType, collection.image, collection.name, collection.videoUrl,
                        collection.lowVideoUrls, collection.highVideoUrls, collection.superVideoUrls};
                db.execSQL(sInsert, objects);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
            // Published even when the transaction rolled back.
            updatePublish();
        }
    }

    /**
     * Uses Insert or Replace, so with the unique index on correlationId and correlationType,
     * collecting the same item again overwrites its row. Exceptions propagate, after the handle is
     * released and the event is published.
     */
    public void insert(Collection collection) {
        Object[] objects = {collection.correlationId,
                collection.correlationType, collection.image, collection.name, collection.videoUrl,
                collection.lowVideoUrls, collection.highVideoUrls, collection.superVideoUrls};
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            db.execSQL(sInsertOrUpdate, objects);
        } finally {
            DatabaseHelper.closeDB(db);
            updatePublish();
        }
    }

    private static String sInsert = "Insert Into " + TABLE_NAME + "("
            + CORRELATION_ID + ","
            + CORRELATION_TYPE + ","
            + IMAGE + ","
            + NAME + ","
            + VIDEO_URL + ","
            + LOW_VIDEO_URL + ","
            + HIGH_VIDEO_URL + "," + SUPER_VIDEO_URL + " )values(?,?,?,?,?,?,?,?);";

    private static String sInsertOrUpdate = "Insert or Replace Into " + TABLE_NAME + "("
            + CORRELATION_ID + ","
            + CORRELATION_TYPE + ","
            + IMAGE + ","
            + NAME + ","
            + VIDEO_URL + ","
            + LOW_VIDEO_URL + ","
            + HIGH_VIDEO_URL + "," + SUPER_VIDEO_URL + " )values(?,?,?,?,?,?,?,?);";

    public ArrayList<Collection> findAll() {
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        ArrayList<Collection> dataList = new ArrayList<>();
        try {
            // Newest first, since id is autoincrement.
            String sql = "select * from " + TABLE_NAME + " c order by c." + ID + " desc";
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
            while (cursor.moveToNext()) {
                Collection collection = new Collection();
                collection.correlationId = cursor.getString(cursor.getColumnIndex(CORRELATION_ID));
                collection.correlationType = cursor.getInt(cursor.getColumnIndex(CORRELATION_TYPE));
                String images = cursor.getString(cursor.getColumnIndex(IMAGE));
                // Only the first entry of a comma-separated image list is kept, e.g. a.jpg,b.jpg
                // gives a.jpg; a null column gives an empty string.
                String[] image = images == null ? null : images.split(",");
                if (null == image || image.length == 0) {
                    collection.image = "";
                } else {
                    collection.image = image[0];
                }
                collection.name = cursor.getString(cursor.getColumnIndex(NAME));
                collection.videoUrl = cursor.getString(cursor.getColumnIndex(VIDEO_URL));
                collection.lowVideoUrls = cursor.getString(cursor.getColumnIndex(LOW_VIDEO_URL));
                collection.highVideoUrls = cursor.getString(cursor.getColumnIndex(HIGH_VIDEO_URL));
                collection.superVideoUrls = cursor.getString(cursor.getColumnIndex(SUPER_VIDEO_URL));
                dataList.add(collection);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        // If reading fails partway, the rows read so far are still returned.
        return dataList;
    }

    /**
     * Matches correlationId alone, so an item of any correlationType counts.
     */
    public boolean isCollect(String recipeId) {
        boolean isCollect = false;
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            String sql = "select " + CORRELATION_ID + " from " + TABLE_NAME + " where " + CORRELATION_ID + " =?";
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{recipeId});
            // Any matching row, one or many, gives true.
            if (cursor.getCount() > 0) {
                isCollect = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return isCollect;
    }

    public boolean delete(HashSet<String> list) {
        boolean isSuccess = false;
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            db.beginTransaction();
            for (String data : list) {
                // 每项格式为 "correlationId*correlationType"
                String[] temp = data.split("\\*");
                String str = "delete from " + TABLE_NAME + " where " + CORRELATION_ID + "=? and " + CORRELATION_TYPE + "=?";
                db.execSQL(str, new Object[]{temp[0], temp[1]});
            }
            isSuccess = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        // Outside finally but still reached after a caught failure, so the event fires whether or
        // not any rows were removed.
        updatePublish();
        return isSuccess;
    }

    public boolean deleteById(String recipeId, int type) {
        boolean isSuccess = false;
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            String str = "delete from " + TABLE_NAME + " where " + CORRELATION_ID + "=? and " + CORRELATION_TYPE + "=?";
            // type is bound as an integer argument, matching the integer correlationType column.
            db.execSQL(str, new Object[]{recipeId, type});
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        updatePublish();
        return isSuccess;
    }

    public int findCount() {
        // Stays -1 when the query fails, which tells errors apart from an empty table, where the
        // count is 0.
        int count = -1;
        SQLiteDatabase db = DatabaseHelper.getDB(mContext);
        try {
            String sql = "select " + CORRELATION_ID + " from " + TABLE_NAME + " ";
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return count;
    }

    private void updatePublish() {
        MyUpdateEvent myUpdateEvent = new MyUpdateEvent();
        myUpdateEvent.updateType = MyUpdateEvent.UPDATE_FRAGEMENT_COLLECTION;
        NotificationCenter.defaultCenter().publish(myUpdateEvent);
    }
}
