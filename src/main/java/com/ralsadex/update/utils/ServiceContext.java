/*
 * getInstance returns null until a subclass has assigned _instance, so callers must not run before
 * that happens.
 */
package com.ralsadex.update.utils;

import android.content.Context;

/**
 * 更新模块的全局上下文: 持有应用上下文和按名字注册的系统对象. 子类在 initInstance 中设置 _instance.
 */
public abstract class ServiceContext {

    protected static ServiceContext _instance = null;

    private Context mApplicationContext;

    public ServiceContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static ServiceContext getInstance() {
        return _instance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * How objects are stored and looked up by key is left to the subclass.
     */
    public abstract void registerSystemObject(String key, Object obj);

    public abstract Object getSystemObject(String key);
}
