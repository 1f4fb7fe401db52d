/*
 * Every created service adds itself to a shared list and removes itself on destroy, so
 * stopAllService can ask each live one to stop. The list is guarded by its own monitor on every
 * access.
 */
package com.ralsadex.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有运行中的服务, 退出时可以用 stopAllService 一次全部停止.
 */
public abstract class BaseTracedService extends Service {

    private static final List<BaseTracedService> sServices = new ArrayList<BaseTracedService>();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sServices) {
            sServices.add(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        synchronized (sServices) {
            sServices.remove(this);
        }
        super.onDestroy();
    }

    public static void stopAllService() {
        List<BaseTracedService> services;
        synchronized (sServices) {
            // The loop iterates a copy taken under the lock, so removals made in onDestroy never
            // touch the list being walked.
            services = new ArrayList<BaseTracedService>(sServices);
        }
        for (BaseTracedService service : services) {
            service.stopSelf();
        }
    }
}
