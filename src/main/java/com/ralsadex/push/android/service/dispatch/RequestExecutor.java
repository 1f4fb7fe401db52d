/*
 * Runs Operation objects on a fixed pool of three threads, wrapping each in a RequestTask that
 * shares this executor's processor.
 */
package com.ralsadex.push.android.service.dispatch;

import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.network.Network;
import com.ralsadex.push.android.service.operation.Operation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestExecutor {
    private int state;
    private ExecutorService executor;
    Network<PushHttpRequest> processor;
    private int poolSize;

    public static RequestExecutor create(Network<PushHttpRequest> processor) {
        return new RequestExecutor(processor);
    }

    private RequestExecutor(Network<PushHttpRequest> pProcessor) {
        state = 0;
        poolSize = 3;
        executor = Executors.newFixedThreadPool(poolSize);
        processor = pProcessor;
    }

    public final synchronized void start() {
        // Only moves state to 1; the pool already exists from construction.
        if (state != 1) {
            state = 1;
        }
    }

    public final synchronized boolean submit(Operation task) {
        // Only state 2 rejects a task; state 0 also accepts, so start need not come before submit.
        if (state == 2)
            return false;
        executor.execute(new RequestTask(this, task));
        return true;
    }
}
