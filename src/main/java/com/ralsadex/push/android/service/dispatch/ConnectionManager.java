/*
 * Singleton that queues connection requests for one consumer thread running ConsumerLoop, which
 * passes each request through the Network processor. state is 0 before start, 1 while running and
 * 2 after stop, and requests are queued only in state 1. All public methods are synchronized, so
 * state changes and enqueues do not interleave.
 */
package com.ralsadex.push.android.service.dispatch;

import com.ralsadex.push.android.service.ConnectRequest;
import com.ralsadex.push.android.service.ServerConfig;
import com.ralsadex.push.android.service.network.Network;

import java.util.concurrent.LinkedBlockingQueue;

public final class ConnectionManager {
    private static ConnectionManager instance;
    Network processor;
    LinkedBlockingQueue<ConnectRequest> queue;
    private Thread thread; // executes ConsumerLoop
    private int state;

    private ConnectionManager(Network pProcessor) {
        state = 0;
        queue = new LinkedBlockingQueue<ConnectRequest>();
        processor = pProcessor;
    }

    public static synchronized ConnectionManager getInstance(
            Network pProcessor) {
        if (instance == null) {
            // The processor from the first call is kept; later arguments are ignored.
            instance = new ConnectionManager(pProcessor);
        }
        return instance;
    }

    public final synchronized boolean start() {
        // Returns false if already running; after stop, a fresh consumer thread is created.
        if (state == 1)
            return false;
        thread = new Thread(new ConsumerLoop(this));
        thread.start();
        state = 1;
        return true;
    }

    public final synchronized boolean stop() {
        if (state != 1)
            return false;
        // The interrupt makes the current or next take throw, which ends ConsumerLoop; requests
        // still in the queue are not removed.
        thread.interrupt();
        state = 2;
        return true;
    }

    private synchronized void enqueue(ConnectRequest p) {
        if (state == 1)
            queue.add(p);
    }

    public final synchronized boolean connect(String pChannelId, String pToken) {
        if (state != 1) {
            return false;
        } else {
            // Two requests, type 10 and then type 11, are queued in order, using the current
            // ServerConfig.HOST and a fixed port.
            enqueue(new ConnectRequest(10, ServerConfig.HOST, 5222, pChannelId, pToken));
            enqueue(new ConnectRequest(11, ServerConfig.HOST, 5222, pChannelId, pToken));
            return true;
        }
    }

    public final synchronized boolean sendToken(String pChannelId, String pToken) {
        if (state != 1) {
            return false;
        } else {
            enqueue(new ConnectRequest(12, ServerConfig.HOST, 5222, pChannelId, pToken));
            return true;
        }
    }
}
