package com.ralsadex.framework.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 说明： SQLiteDatabase接口定义
 */
public interface ISQLiteDatabase {

    /**
     * {@link android.database.sqlite.SQLiteDatabase#beginTransaction()}
     */
    public void beginTransaction();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#inTransaction()}
     */
    public boolean inTransaction();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#close()}
     */
    public void close();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#delete(String, String, String[])}
     */
    public int delete(String table, String whereClause, String[] whereArgs);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#insert(String, String, ContentValues)}
     */
    public long insert(String table, String nullColumnHack, ContentValues values);


    /**
     * {@link android.database.sqlite.SQLiteDatabase#update(String, ContentValues, String, String[])}
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#query(String, String[], String, String[], String, String, String,String)}
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#setTransactionSuccessful()}
     */
    public void setTransactionSuccessful();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#endTransaction()}
     */
    public void endTransaction();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String)}
     */
    public Cursor query(boolean distinct, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#getPath()}
     */
    public String getPath();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#isOpen()}
     */
    public boolean isOpen();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#isReadOnly()}
     */
    public boolean isReadOnly();

    /**
     * {@link android.database.sqlite.SQLiteDatabase#getVersion()}
     */
    public int getVersion();

    /**
     * <pre>custom method</pre>
     *
     * @param version
     * @return
     */
    public boolean needUpgrade(int version);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#setVersion(int)}
     */
    public void setVersion(int version);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#execSQL(String, Object[])}
     */
    public void execSQL(String sql, Object[] bindArgs);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#execSQL(String)}
     */
    public void execSQL(String sql);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#rawQuery(String, String[])}
     */
    public Cursor rawQuery(String sql, String[] selectionArgs);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#insertOrThrow(String, String, ContentValues)}
     */
    public long insertOrThrow(String table, String nullColumnHack,
                              ContentValues values);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#insertWithOnConflict(String, String, ContentValues, int)}
     */
    public long insertWithOnConflict(String table, String nullColumnHack,
                                     ContentValues initialValues,
                                     int conflictAlgorithm);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#updateWithOnConflict(String, ContentValues, String, String[], int)}
     */
    public int updateWithOnConflict(String table, ContentValues values,
                                    String whereClause, String[] whereArgs,
                                    int conflictAlgorithm);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#replace(String, String, ContentValues)}
     */
    public long replace(String table, String nullColumnHack,
                        ContentValues initialValues);

    /**
     * {@link android.database.sqlite.SQLiteDatabase#replaceOrThrow(String, String, ContentValues)}
     */
    public long replaceOrThrow(String table, String nullColumnHack,
                               ContentValues initialValues);


}
