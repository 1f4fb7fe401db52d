/*
 * Background service that resumes a failed download. APKDownloadReceiver starts it with
 * RESUME_DOWNLOAD_INTENT, and onStartCommand then calls UpdateManager.startUpgrade with no
 * activity and ACTION_RESUME. While alive it listens for UpdateEvent on the default
 * NotificationCenter and stops itself on UE_COMPLETE. The subscription is made in onCreate and
 * removed in onDestroy.
 */
package com.ralsadex.update;

import android.content.Intent;
import android.os.IBinder;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.update.base.UpdateEvent;
import com.ralsadex.update.base.UpdateManager;

public class UpdateService extends BaseTracedService {

    public static final String RESUME_DOWNLOAD_INTENT = "com.ralsadex.account.intent.resume_download";

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCenter.defaultCenter().subscriber(UpdateEvent.class, mSubscriber);
    }

    /**
     * The field is initialised before onCreate runs, so the subscriber registered there is never
     * null.
     */
    private Subscriber<UpdateEvent> mSubscriber = new Subscriber<UpdateEvent>() {
        @Override
        public void onEvent(UpdateEvent event) {
            if (event.event == UpdateEvent.UE_COMPLETE) {
                UpdateService.this.stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().unsubscribe(UpdateEvent.class, mSubscriber);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or any other action does nothing beyond the base class call.
        if (intent != null) {
            String action = intent.getAction();

            if (RESUME_DOWNLOAD_INTENT.equals(action)) { // 继续下载
                // A null activity is passed because a service has none to show dialogs on.
                UpdateManager.getInstance(this).startUpgrade(null, UpdateManager.ACTION_RESUME);
                return super.onStartCommand(intent, flags, startId);
            }


        }

        return super.onStartCommand(intent, flags, startId);
    }


}
