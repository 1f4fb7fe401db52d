/*
 * Turns the outcome of a bind step into either an error broadcast or a queued bind operation for
 * the owning PushService.
 */
package com.ralsadex.push.android.service;

import com.ralsadex.push.android.service.operation.ConnectionInfo;
import com.ralsadex.push.android.service.operation.Operation;
import com.ralsadex.push.android.service.operation.OperationChain;
import com.ralsadex.push.android.service.operation.ResultListener;

final class BindCallback implements ResultListener {

    @Override
    public final void onResult(int state, ConnectionInfo info) {
        // State 1 reports failure, state 0 goes ahead with the bind, and any other state value is
        // ignored.
        if (state == 1) {
            if (info != null)
                PushBroadcaster.sendError(service, info.errorMessage);
            else
                PushBroadcaster.sendError(service, "Bind fail");
        } else if (state == 0) {
            OperationChain chain = new OperationChain(service);
            // The incoming info object is reused: its channel id and token are overwritten with
            // the stored values before it goes into the chain.
            info.channelId = PushStore.getChannelId(service);
            info.token = PushStore.getToken(service);
            chain.addBind(info, service.pushConnection);
            Operation o = chain.getHead();
            service.requestQueue.submit(o);
        }
    }

    BindCallback(PushService pushservice) {
        service = pushservice;
    }

    final PushService service;
}
