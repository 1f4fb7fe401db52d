/*
 * Pool task that logs and then runs one Operation on an executor thread, giving it the executor's
 * Network processor to carry out its requests.
 */
package com.ralsadex.push.android.service.dispatch;

import android.util.Log;

import com.ralsadex.push.android.service.operation.Operation;

final class RequestTask implements Runnable {

    @Override
    public final void run() {
        Log.d("RequestHandler", (new StringBuilder()).append("request=").append(request).toString());
        request.run(executor.processor);
    }

    public RequestTask(RequestExecutor pExecutor, Operation pRequest) {
        executor = pExecutor;
        request = pRequest;
    }

    final RequestExecutor executor;
    private Operation request;
}
