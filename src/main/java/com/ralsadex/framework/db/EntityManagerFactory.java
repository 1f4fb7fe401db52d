/*
 * Caches one factory per database file, so every caller naming the same database gets the same
 * open helper. It hands out EntityManagers bound to that helper and the factory's processor.
 * getInstance is synchronized, so two threads cannot create two helpers for one file.
 */
package com.ralsadex.framework.db;

import android.content.Context;

import com.ralsadex.framework.db.sqlite.DefaultSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 实体管理工厂：一个数据库一个工厂。The same database (by file path) always gives the same
 * factory and helper, so providers naming the same dbName share one database. A null or empty dbName gives
 * an in-memory database.
 */
public class EntityManagerFactory {

    private static final Map<String, EntityManagerFactory> sFactories = new HashMap<String, EntityManagerFactory>();

    private final ISQLiteOpenHelper mHelper;
    private final ColumnValueProcessor mProcessor;

    private EntityManagerFactory(Context context, int dbVersion, String dbName,
                                 EntityManager.UpdateListener listener, ColumnValueProcessor processor) {
        DefaultSQLiteOpenHelper helper = new DefaultSQLiteOpenHelper();
        helper.init(context, dbName, dbVersion, listener);
        mHelper = helper;
        mProcessor = processor;
    }

    /**
     * @param listener  数据库版本升级回调，可为null
     * @param processor 字段值转换器，为null时使用默认转换
     */
    public static synchronized EntityManagerFactory getInstance(Context context, int dbVersion, String dbName,
                                                                EntityManager.UpdateListener listener,
                                                                ColumnValueProcessor processor) {
        if (dbName != null && dbName.length() == 0) {
            dbName = null; // 未登录时账号为""，与null一样用内存数据库
        }
        // The absolute path is the key, so one file always maps to one factory; all in-memory
        // databases share the null key, which HashMap allows, and so share one factory.
        String key = dbName == null ? null : context.getDatabasePath(dbName).getAbsolutePath();
        EntityManagerFactory factory = sFactories.get(key);
        if (factory == null) {
            // Version, listener and processor take effect only on the first call for a database;
            // later calls get the existing factory and their arguments are ignored.
            factory = new EntityManagerFactory(context.getApplicationContext(), dbVersion, dbName, listener, processor);
            sFactories.put(key, factory);
        }
        return factory;
    }

    /**
     * @param tableName 表名，为null时由类名生成
     */
    public <T> EntityManager<T> getEntityManager(Class<T> clazz, String tableName) {
        // E.g. a.b.User becomes the table a_b_User.
        String table = tableName != null ? tableName : clazz.getName().replace('.', '_');
        // A new manager on every call; each one checks its table version in its constructor, which
        // opens the database.
        return new EntityManager<T>(mHelper, clazz, table, mProcessor);
    }
}
