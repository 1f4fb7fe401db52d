/*
 * Runs process-wide startup once the application is created. It keeps the application context in a
 * static for getContext, then in order initialises the directory context, registers the network
 * listener, enables hosts-file resolution and loads its configuration, and sets up the image
 * loader with default settings.
 */
package com.ralsadex.recipe.app;

import android.app.Application;
import android.content.Context;

import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.ImageLoaderConfiguration;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.framework.network.NetworkHelper;

public class AppApplication extends Application {

    /**
     * null until onCreate runs; code that calls getContext earlier, such as a ContentProvider's
     * onCreate, gets null.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // 目录管理
        ACContext.initInstance(this);
        // 监听网络状态
        NetworkHelper.sharedHelper().registerNetworkSensor(this);
        // 外部存储上的hosts文件可以把域名指向其它地址
        HostNameResolver.NEED_HOST_RESOVLING = true;
        // The flag is set before the configuration is loaded.
        HostNameResolver.loadHostConfiguration(null);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
