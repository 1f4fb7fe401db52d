/*
 * Reacts to XmppClientStack results. A failed connection resets the stored host to the fixed
 * default and restarts the push service. A successful login stops reconnection attempts and
 * restarts the push message engine.
 */
package com.ralsadex.push.android.service.network;

import android.content.Intent;

import com.ralsadex.push.android.service.PushMessageEngine;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.ReconnectionEngine;
import com.ralsadex.push.android.service.ServerConfig;
import com.ralsadex.push.android.service.util.IntentUtils;

public final class PushConnectionResultListener implements
		ConnectionResultListener {

	private PushService pushService;
	
	private ReconnectionEngine callback;

	public PushConnectionResultListener(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public final void onConnected(int state) {

		// Any state other than 1 is a failure; when the current host already is the default,
		// nothing is done, so a failure on the default host does not restart the service again.
		if (state != 1) {
			if (!"push.service.example".equals(ServerConfig.HOST)) {
				// Only the stored host changes here; ServerConfig.HOST is left as it is.
				PushStore
						.setHost(pushService, "push.service.example");

				Intent serviceIntent = new Intent();
				serviceIntent.setAction("com.ralsadex.push.android.service.action.PUSH_SERVICE");
				serviceIntent.putExtra("flag", 1);
				serviceIntent.setPackage(pushService.getPackageName());
				pushService.startService(IntentUtils.toExplicit(pushService,
						serviceIntent));
			}
		}
	}

	@Override
	public final void onLoggedIn(int state) {
		// Only state 1 acts; a failed login leaves the reconnection engine as it was.
		if (state == 1) {
			if (callback != null) {
				callback.stop();
			}
			PushMessageEngine.getInstance(pushService);
            // The static disabled flag is cleared before the engine is stopped and started again,
            // so each successful login ends with the engine enabled and started anew.
            PushMessageEngine.disabled = false;
			PushMessageEngine.getInstance(pushService).stop();
            PushMessageEngine.getInstance(pushService).start();
		}
	}
	
	  public final void setCallback(ReconnectionEngine callback) {
	        this.callback = callback;
	    }

}
