/*
 * Abstract holder of the app-wide service registry. Subclasses implement registration and lookup
 * by name. getInstance returns whatever subclass last stored itself in _instance, or null before
 * that.
 */
package com.ralsadex.recipe.app;

import android.content.Context;

/**
 * 应用级服务的注册中心，进程内单例，由子类（ACContext）创建并赋给_instance
 */
public abstract class ServiceContext {

    protected static ServiceContext _instance;

    private final Context mApplicationContext;

    public ServiceContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived object.
        mApplicationContext = context.getApplicationContext();
    }

    public static ServiceContext getInstance() {
        return _instance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public abstract void registerSystemObject(String serviceName, Object service);

    public abstract Object getSystemObject(String serviceName);
}
