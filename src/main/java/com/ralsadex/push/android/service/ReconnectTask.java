/*
 * Makes one reconnection attempt on ReconnectionEngine's handler thread. It goes ahead only when a
 * connection manager exists and both the channel id and the token are stored. Otherwise it neither
 * acts nor reposts, which ends the cycle. An attempt refreshes the host, queues a token send and a
 * connect, restarts the message engine, and posts itself again after a delay that grows with the
 * attempt count.
 */
package com.ralsadex.push.android.service;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

final class ReconnectTask implements Runnable {

    @Override
    public final void run() {
        String channelId = PushStore.getChannelId(engine.service);
        String token = PushStore.getToken(engine.service);
        if (engine.connection != null
                && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(token)) {

            Log.d("XmppReconnectionEngine", (new StringBuilder())
                    .append("reconnection mConnectionTime=")
                    .append(engine.mConnectionTime).toString());
            engine.mConnectionTime++;
            // The host is copied into ServerConfig first because ConnectionManager reads
            // ServerConfig.HOST when it builds each request.
            ServerConfig.HOST = PushStore.getHost(engine.service);
            engine.connection.sendToken(channelId, token);
            PushMessageEngine.getInstance(engine.service).disabled = true;
            PushMessageEngine.getInstance(engine.service).start();
            engine.connection.connect(channelId, token);
            Handler handler = engine.handler;
            // The handler is null after ReconnectionEngine.stop, so no further attempt is posted.
            if (handler != null) {
                handler.postDelayed(this, (long) engine.computeDelay() * 1000L);
            }
        }
    }

    ReconnectTask(ReconnectionEngine reconnectionengine) {
        engine = reconnectionengine;
    }

    final ReconnectionEngine engine;
}
