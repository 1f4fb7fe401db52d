/*
 * Adapts an Android SQLiteDatabase to the ISQLiteDatabase interface, so callers depend only on
 * that interface. Every method passes its arguments unchanged to the wrapped database and returns
 * its result as is. Return values, exceptions and transaction rules are therefore exactly those of
 * SQLiteDatabase. The wrapper holds no state of its own, and DefaultSQLiteOpenHelper makes a new
 * one on each request.
 */
package com.ralsadex.framework.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.framework.db.ISQLiteDatabase;

/**
 * {@link ISQLiteDatabase} 的默认实现，逐一委托给 {@link SQLiteDatabase}
 */
public class DefaultSQLiteDatabase implements ISQLiteDatabase {

    /**
     * Not owned by this wrapper alone: the SQLiteOpenHelper that produced it keeps the same
     * instance, so close here closes it for every wrapper made from that helper.
     */
    private final SQLiteDatabase mDb;

    public DefaultSQLiteDatabase(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Transactions follow SQLiteDatabase's order: beginTransaction, the work,
     * setTransactionSuccessful, then endTransaction, usually in a finally block. endTransaction
     * commits only when setTransactionSuccessful was called in between; otherwise it rolls back.
     */
    @Override
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    @Override
    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    @Override
    public void close() {
        mDb.close();
    }

    /**
     * A null whereClause deletes every row.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the new row id, or -1 when the insert fails; insertOrThrow below reports the failure
     * as an SQLException instead.
     */
    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    /**
     * The returned Cursor is the caller's to close; a null selection, groupBy, having or orderBy
     * leaves that clause out of the query.
     */
    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        mDb.endTransaction();
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return mDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public String getPath() {
        return mDb.getPath();
    }

    @Override
    public boolean isOpen() {
        return mDb.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return mDb.isReadOnly();
    }

    @Override
    public int getVersion() {
        return mDb.getVersion();
    }

    /**
     * True when the given version is greater than the one stored in the database file, as read by
     * getVersion.
     */
    @Override
    public boolean needUpgrade(int version) {
        return mDb.needUpgrade(version);
    }

    @Override
    public void setVersion(int version) {
        mDb.setVersion(version);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        mDb.execSQL(sql, bindArgs);
    }

    @Override
    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDb.rawQuery(sql, selectionArgs);
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return mDb.insertOrThrow(table, nullColumnHack, values);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
                                     int conflictAlgorithm) {
        return mDb.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    @Override
    public int updateWithOnConflict(String table, ContentValues values, String whereClause,
                                    String[] whereArgs, int conflictAlgorithm) {
        return mDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    /**
     * On a unique or primary-key conflict, replace deletes the old row and inserts the new one,
     * returning the row id or -1.
     */
    @Override
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replace(table, nullColumnHack, initialValues);
    }

    @Override
    public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replaceOrThrow(table, nullColumnHack, initialValues);
    }
}
