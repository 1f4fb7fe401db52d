/*
 * Schedules HTTP fetches of push messages on a main-thread Handler. The fetch Runnable submits a
 * GetPushMessageOperation with an empty ConnectionInfo to the service's request queue. It then
 * posts itself again after FETCH_INTERVAL, but only while the static disabled flag is set. start
 * and stop add and remove that single Runnable, so calling them does not queue duplicates.
 */
package com.ralsadex.push.android.service;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.push.android.service.operation.ConnectionInfo;
import com.ralsadex.push.android.service.operation.GetPushMessageOperation;

/**
 * Fetches over HTTP (getPushMsg) the pushes that did not come over XMPP. start fetches at once;
 * while disabled (the XMPP link is down and being reconnected) it fetches again every five
 * minutes until stop. Process-wide singleton; later getInstance arguments are ignored.
 */
public final class PushMessageEngine {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long FETCH_INTERVAL = 5 * 60 * 1000L;

    /**
     * Public, static, and read each time fetch runs. Clearing it while a delayed fetch is waiting
     * lets that fetch still run once, after which it no longer reposts.
     */
    public static boolean disabled;

    private static PushMessageEngine instance;

    private final PushService service;
    /**
     * Bound to the main looper, so fetch runs on the main thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            // Only the submission happens here; the fetch itself is carried out by the request
            // queue.
            service.getRequestQueue().submit(
                    new GetPushMessageOperation(service, new ConnectionInfo()));
            if (disabled) {
                handler.postDelayed(this, FETCH_INTERVAL);
            }
        }
    };

    private PushMessageEngine(PushService service) {
        this.service = service;
    }

    /**
     * synchronized so that two first calls from different threads cannot create two engines. The
     * service passed on the first call is kept for good.
     */
    public static synchronized PushMessageEngine getInstance(PushService service) {
        if (instance == null) {
            instance = new PushMessageEngine(service);
        }
        return instance;
    }

    public final void start() {
        // A start while a fetch is still waiting replaces it, so the fetches do not pile up.
        handler.removeCallbacks(fetch);
        handler.post(fetch);
    }

    public final void stop() {
        // Removes a waiting fetch but not one already submitted to the queue, and leaves disabled
        // unchanged.
        handler.removeCallbacks(fetch);
    }
}
