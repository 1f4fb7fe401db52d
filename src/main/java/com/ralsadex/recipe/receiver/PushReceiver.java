/*
 * Handles broadcasts from the push service, choosing a branch by the int extra "push_result_type".
 * A user-id broadcast stores the id under Constants.PUSH_USER_ID and, unless the id is "-1",
 * submits it through AccountManager. A push broadcast becomes a notification whose tap opens the
 * app's launch activity. An error broadcast is only logged.
 */
package com.ralsadex.recipe.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.SharedPreferenceUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.manager.AccountManager;

/**
 * Receives the push service's broadcasts (action PUSH_RECEIVER, extra push_result_type: 0 the push
 * user id, 1 a push, 2 a pass-through message, 3 an error). The user id is kept as "pushUserId"
 * and submitted for the signed-in account; a push is shown as a notification that opens the app.
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Log tag for the user id and for push errors.
	 */
	private static final String TAG = "PushReceiver";

	/** Each push gets its own notification id, from here upwards. */
	private static int notifyId = 2001;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The default -1 matches none of the branches, so an intent without this extra is ignored.
		int type = intent.getIntExtra("push_result_type", -1);
		if (type == PushBroadcaster.TYPE_USER_ID) {
			String userId = intent.getStringExtra("userId");
			NLog.d(TAG, "push userid is %s", userId);
			// Saved even when it is "-1", so the stored value also records an unbind.
			SharedPreferenceUtil.saveString(context, Constants.PUSH_USER_ID, userId);
			// "-1" reports an unbind: no id to submit, and no bind again
			if (!"-1".equals(userId)) {
				AccountManager.getInstance().pushIdForceSubmit(userId);
			}
		} else if (type == PushBroadcaster.TYPE_PUSH) {
			// The "data" extra is shown as the notification's text without any parsing.
			showNotification(context, intent.getStringExtra("data"));
		} else if (type == PushBroadcaster.TYPE_ERROR) {
			NLog.e(TAG, "push error: %s", intent.getStringExtra("error"));
		}
	}

	/**
	 * Builds and posts one notification that shows content under the app's name and opens the
	 * app's launch intent.
	 */
	private void showNotification(Context context, String content) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and each new one replaces its extras; all of them open the same launch
		// activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				launch, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The app's own icon is the small icon, and auto-cancel removes the notification once it
		// is tapped.
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		// The post-increment uses the current id and then advances it: the first push gets 2001
		// and the next 2002. Being static, the counter starts again at 2001 in a new process.
		manager.notify(notifyId++, builder.getNotification());
	}
}
