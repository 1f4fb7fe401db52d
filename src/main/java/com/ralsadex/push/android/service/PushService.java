/*
 * An Android Service that owns the push client's long-lived parts and turns start intents into
 * work. onCreate builds the HTTP request queue, the XMPP client with its listeners, the connection
 * manager and the reconnection engine, and wires the engine in as the callback of both connection
 * listeners. onStartCommand then dispatches on the intent: a reconnect to the stored host, a bind,
 * or an unbind. Bind and unbind queue HTTP operations carrying a ConnectionInfo filled partly from
 * PushStore.
 */
package com.ralsadex.push.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralsadex.push.android.service.dispatch.ConnectionManager;
import com.ralsadex.push.android.service.dispatch.RequestExecutor;
import com.ralsadex.push.android.service.network.HttpNetwork;
import com.ralsadex.push.android.service.network.HttpStack;
import com.ralsadex.push.android.service.network.NotificationPacketListener;
import com.ralsadex.push.android.service.network.PersistentConnectionListener;
import com.ralsadex.push.android.service.network.PushConnectionResultListener;
import com.ralsadex.push.android.service.network.XmppClientStack;
import com.ralsadex.push.android.service.network.XmppRequestHandler;
import com.ralsadex.push.android.service.operation.ConnectionInfo;
import com.ralsadex.push.android.service.operation.ExpireOperation;
import com.ralsadex.push.android.service.operation.OperationChain;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The push service. HTTP operations (expire, apply channel, bind, unbind, fetch, report) run on
 * requestQueue; the XMPP connection is driven through pushConnection, and the reconnection engine
 * takes over when it drops. Started with action PUSH_SERVICE: extra "method" "bind" (from
 * PushManager) or "unbind" with appId, appKey and userId, or extra "flag" 1 to connect again to
 * the stored host (after a fallback or a redirect). Bound, it serves TclPushService.
 */
public class PushService extends Service {

    /**
     * Package-private. Created once in onCreate and used for every later sendToken and connect.
     */
    ConnectionManager pushConnection;

    /**
     * Every HTTP operation of this service, and those submitted by PushMessageEngine, goes through
     * this queue.
     */
    RequestExecutor requestQueue;

    private XmppClientStack xmppClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // HOST is set from PushStore before the connection manager is created and started.
        ServerConfig.HOST = PushStore.getHost(this);
        // the queue runs up to three operations at once, so the client must be thread safe
        DefaultHttpClient client = new DefaultHttpClient();
        // The thread-safe manager reuses the first client's params and scheme registry; that first
        // client serves only to supply them.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(client.getParams(),
                client.getConnectionManager().getSchemeRegistry());
        requestQueue = RequestExecutor.create(new HttpNetwork(new HttpStack(
                new DefaultHttpClient(manager, client.getParams()))));
        // Started here because onStartCommand, which always follows onCreate, submits work to it.
        requestQueue.start();

        // The two listeners are created before the client and only receive their callback at the
        // end. The engine needs pushConnection, which needs the client, which needs these
        // listeners.
        PersistentConnectionListener connectionListener = new PersistentConnectionListener();
        PushConnectionResultListener resultListener = new PushConnectionResultListener(this);
        xmppClient = new XmppClientStack(this, connectionListener,
                new NotificationPacketListener(this), resultListener);
        pushConnection = ConnectionManager.getInstance(new XmppRequestHandler(xmppClient));
        pushConnection.start();

        ReconnectionEngine engine = ReconnectionEngine.getInstance(this, pushConnection);
        connectionListener.setCallback(engine);
        resultListener.setCallback(engine);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // flag 1 is checked before method. The channel id and token come from PushStore, not
            // from the intent.
            if (intent.getIntExtra("flag", 0) == 1) {
                // as ReconnectTask does: the stored host, then disconnect and connect again
                String channelId = PushStore.getChannelId(this);
                String token = PushStore.getToken(this);
                // Reloading HOST first makes the following sendToken and connect use the most
                // recently stored host.
                ServerConfig.HOST = PushStore.getHost(this);
                pushConnection.sendToken(channelId, token);
                pushConnection.connect(channelId, token);
            } else if ("bind".equals(intent.getStringExtra("method"))) {
                forwardOne(intent.getStringExtra("appId"), intent.getStringExtra("appKey"),
                        intent.getStringExtra("userId"));
            } else if ("unbind".equals(intent.getStringExtra("method"))) {
                forwardTwo(intent.getStringExtra("appId"), intent.getStringExtra("appKey"),
                        intent.getStringExtra("userId"));
            }
        }
        // START_STICKY means the system recreates a killed service and calls onStartCommand with a
        // null intent, which the null check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new PushServiceImpl around this service.
        return new PushServiceImpl(this);
    }

    public RequestExecutor getRequestQueue() {
        return requestQueue;
    }

    public XmppClientStack getConnectionManager() {
        // Returns the XMPP client stack, not pushConnection.
        return xmppClient;
    }

    /**
     * Binds an app. Its key is kept as "<appId>_secret" (fetches, reports and the active-apps
     * message use it). With a channel stored, expire then bind on it (BindCallback); otherwise
     * expire, apply for a channel, then bind.
     */
    void forwardOne(String appId, String appKey, String userId) {
        // The key is committed synchronously before any operation is queued, so operations that
        // read it later find it. MODE_PRIVATE restricts the file to this app.
        getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE).edit()
                .putString(appId + "_secret", appKey).commit();
        ConnectionInfo info = newInfo(appId, appKey, userId);
        // The stored channel is reused only when both the channel id and the token are non-empty.
        // If either is null or empty, the full chain applies for a new channel.
        if (!TextUtils.isEmpty(info.channelId) && !TextUtils.isEmpty(info.token)) {
            ExpireOperation expire = new ExpireOperation(this, info);
            // After expire completes, BindCallback, built with this service, continues the bind.
            expire.setListener(new BindCallback(this));
            requestQueue.submit(expire);
        } else {
            OperationChain chain = new OperationChain(this);
            // Only the head is submitted, and the later links run after it. Each link works on the
            // shared info, so bind sees what apply wrote, and a failure stops the rest of the
            // chain.
            chain.addExpire(info).addApply(info).addBind(info, pushConnection);
            requestQueue.submit(chain.getHead());
        }
    }

    /**
     * Unbinds an app: expire, then unbind its user from the stored channel.
     */
    void forwardTwo(String appId, String appKey, String userId) {
        OperationChain chain = new OperationChain(this);
        // Unlike forwardOne, this neither stores the app key nor applies for a channel.
        ConnectionInfo info = newInfo(appId, appKey, userId);
        chain.addExpire(info).addUnbind(info);
        requestQueue.submit(chain.getHead());
    }

    private ConnectionInfo newInfo(String appId, String appKey, String userId) {
        // channelId and token always come from PushStore, while the other three fields are copied
        // as given, null included.
        ConnectionInfo info = new ConnectionInfo();
        info.appId = appId;
        info.appKey = appKey;
        info.userId = userId;
        info.channelId = PushStore.getChannelId(this);
        info.token = PushStore.getToken(this);
        return info;
    }
}
