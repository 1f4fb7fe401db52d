package com.ralsadex.framework.db;

import android.content.Context;

/**
 * Call one of the init overloads before either get method. The four-argument overload also takes
 * an EntityManager.UpdateListener.
 */
public interface ISQLiteOpenHelper {

    /**
     * 数据库管理类使用前需要初始化
     *
     * @param context
     * @param dbName
     * @param version
     */
    public void init(Context context, String dbName, int version);

    /**
     * <pre>数据库管理类使用前需要初始化</pre>
     *
     * @param context
     * @param dbName
     * @param version
     * @param listener 需要实现 {@link EntityManager.UpdateListener}
     */
    public void init(Context context, String dbName, int version, EntityManager.UpdateListener listener);


    /**
     * <pre>创建或者打开一个可读写的数据库</pre>
     *
     * @return 返回{@link com.ralsadex.framework.db.ISQLiteDatabase}对象
     */
    public ISQLiteDatabase getWritableDatabase();


    /**
     * <pre>创建或者打开一个只读的数据库</pre>
     *
     * @return 返回{@link com.ralsadex.framework.db.ISQLiteDatabase}对象
     */
    public ISQLiteDatabase getReadableDatabase();

}
