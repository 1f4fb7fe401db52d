package com.ralsadex.push.android.service.dispatch;

import com.ralsadex.push.android.service.Request;

final class ConsumerLoop implements Runnable {
    final ConnectionManager manager;
    ConsumerLoop(ConnectionManager pManager) {
        manager = pManager;
    }
    // Runs until interrupted.
    // Takes queued requests, runs each through the processor and
    // hands the result back to the request.
    @Override
    public final void run() {
        try {
            //noinspection InfiniteLoopStatement
            while (true) {
                // take blocks until a request arrives. The interrupt from stop ends the loop here.
                Request request = manager.queue.take();
                // The boolean that handle returns is ignored.
                request.handle(manager.processor.execute(request));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
