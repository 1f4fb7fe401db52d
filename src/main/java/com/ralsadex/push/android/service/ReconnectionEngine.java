/*
 * Process-wide singleton that retries the connection on a private HandlerThread. start creates the
 * thread once and posts the first ReconnectTask. Each task then reposts itself and bumps
 * mConnectionTime, which computeDelay turns into a growing wait. stop quits the thread and clears
 * handler, which the task checks before reposting. ReconnectTask reads and writes the
 * package-private fields directly.
 */
package com.ralsadex.push.android.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ralsadex.push.android.service.dispatch.ConnectionManager;

public final class ReconnectionEngine {
    private HandlerThread mHandlerThread;
    Handler handler;
    int mConnectionTime;
    ConnectionManager connection;
    PushService service;
    private static ReconnectionEngine instance;

    private ReconnectionEngine(PushService pushservice, ConnectionManager tcpconnectionmanager) {
        mConnectionTime = 0;
        connection = tcpconnectionmanager;
        service = pushservice;
    }
    public static synchronized ReconnectionEngine getInstance(PushService pushservice,
            ConnectionManager tcpconnectionmanager) {
        // The arguments are used only on the first call; later calls get the existing engine
        // unchanged.
        if (instance == null) {
            instance = new ReconnectionEngine(pushservice, tcpconnectionmanager);
        }
        return instance;
    }

    public final synchronized void start() {
        Log.d("XmppReconnectionEngine", (new StringBuilder()).append(
                "startReconnection() mHandlerThread=").append(mHandlerThread).toString());
        // Repeated start calls while the thread is running are ignored; the count resets to 0, so
        // the first attempt waits 10 seconds.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("Connection");
            mHandlerThread.start();
            handler = new Handler(mHandlerThread.getLooper());
            mConnectionTime = 0;
            handler.postDelayed(new ReconnectTask(this), (long) computeDelay() * 1000L);
        }
    }

    public final synchronized void stop() {
        Log.d("XmppReconnectionEngine", (new StringBuilder()).append(
                "stopReconnection() mHandlerThread=").append(mHandlerThread).toString());
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            handler = null;
        }
    }

    final int computeDelay() {
        // seconds: 10, 60, 300 (5 min), 600 (10 min)
        int seconds;
        // After 8 attempts, 8 > 7 gives 60 seconds. Counts 0 to 7 give 10, 8 to 13 give 60, 14 to
        // 20 give 300, and anything above 20 gives 600.
        if (mConnectionTime > 20)
            seconds = 600;
        else if (mConnectionTime > 13)
            seconds = 300;
        else if (mConnectionTime > 7)
            seconds = 60;
        else
            seconds = 10;
        return seconds;
    }
}
