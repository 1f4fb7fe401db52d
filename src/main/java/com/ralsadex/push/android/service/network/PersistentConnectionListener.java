/*
 * Bridges Smack connection events to a ReconnectionEngine: closing on an error starts the engine
 * and a successful reconnection stops it, while the other events are only logged.
 */
package com.ralsadex.push.android.service.network;

import android.util.Log;

import com.ralsadex.push.android.service.ReconnectionEngine;

import org.jivesoftware.smack.ConnectionListener;

public final class PersistentConnectionListener implements ConnectionListener {

    /**
     * Set after construction through setCallback; until then, error and reconnection events change
     * nothing.
     */
    private ReconnectionEngine callback;

    public PersistentConnectionListener() {}

    @Override
    public final void connectionClosed() {
        // A normal close does not start the engine, so only closes on an error trigger it.
        Log.d("PersisitentConnectionListener", "connectionClosed");
    }

    @Override
    public final void connectionClosedOnError(Exception e) {
        Log.d("PersisitentConnectionListener", "connectionClosedOnError");
        if (callback != null) {
            callback.start();
        }
    }

    @Override
    public final void reconnectingIn(int seconds) {
        Log.d("PersisitentConnectionListener", "reconnectingIn");
    }

    @Override
    public final void reconnectionSuccessful() {
        Log.d("PersisitentConnectionListener", "reconnectionSuccessful");
        if (callback != null) {
            callback.stop();

        }
    }

    @Override
    public final void reconnectionFailed(Exception e) {
        Log.d("PersisitentConnectionListener", "reconnectionFailed");
    }
    
    public final void setCallback(ReconnectionEngine callback) {
        this.callback = callback;
    }

}
