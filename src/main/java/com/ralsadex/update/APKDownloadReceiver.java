/*
 * Reacts to the two broadcasts named by its constants, and always clears the update notification
 * first. On a completed download it installs the APK from the "path" extra and, when "forceUpdate"
 * is set, publishes an ExitEvent through the default NotificationCenter. On a failed download it
 * starts UpdateService with its resume action, so the download continues there.
 */
package com.ralsadex.update;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.update.base.impl.UCNormalUpdateNotify;
import com.ralsadex.update.utils.ContextUtils;
import com.ralsadex.update.utils.ExitEvent;

public class APKDownloadReceiver extends BroadcastReceiver {

    public static final String DOWNLOAD_COMPLETE_ACTION = "com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE";
    public static final String DOWNLOAD_FAIL_ACTION = "com.ralsadex.account.intent.action.DOWNLOAD_FAIL";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled before the action is checked, so it goes away even for an
        // unknown action or a complete intent without a path.
        manager.cancel(UCNormalUpdateNotify.UPDATE_NOTIFY_ID);
        String action = intent.getAction();

        if (DOWNLOAD_COMPLETE_ACTION.equals(action)) {
            // complete
            String apkPath = intent.getStringExtra("path");
            // With an empty or missing path nothing is installed and no exit event is published.
            if (TextUtils.isEmpty(apkPath)) {
                NLog.w(getClass().getSimpleName(), "download complete intent has no path param");
                return;
            }

            ContextUtils.install(context, apkPath);

            // 强制更新，安装退出
            boolean forceUpdate = intent.getBooleanExtra("forceUpdate", false);
            // The extra defaults to false, so a sender that omits it never triggers the exit, and
            // the exit is only published after the install has been started.
            if (forceUpdate) {

                ExitEvent event = new ExitEvent();
                event.exitCause = ExitEvent.EE_NORMAL;
                NotificationCenter.defaultCenter().publish(event);

            }
        } else if (DOWNLOAD_FAIL_ACTION.equals(action)) {
            Intent resumeIntent = new Intent(context, UpdateService.class);
            resumeIntent.setAction(UpdateService.RESUME_DOWNLOAD_INTENT);
            context.startService(resumeIntent);
        }
    }

}
