/*
 * Handles the result of an unbind. On failure it broadcasts the error. On success it deletes the
 * app's stored secret, sends a deactivation for the channel and broadcasts user id "-1" for the
 * app.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;

import com.ralsadex.push.android.service.PushBroadcaster;

final class RemoveSecretCallback implements ResultListener {
    
    final OperationChain holder;
    
    RemoveSecretCallback(OperationChain holder) {
        this.holder = holder;
    }
    
    @Override
    public void onResult(int resultCode, ConnectionInfo info) {
        if(resultCode == 1) {
            if(info != null) {
                PushBroadcaster.sendError(holder.service, info.errorMessage);
            } else {
                PushBroadcaster.sendError(holder.service, "Bind fail");
            }
        } else if(resultCode == 0) {
            Context context = holder.service;
            String appId = info.appId;
            // The secret is stored under the key appId + "_secret". commit writes synchronously,
            // so the removal is on disk before the deactivation is sent.
            context.getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE).edit()
                    .remove(appId + "_secret").commit();
            holder.service.getConnectionManager().sendDeactivation(info.channelId,
                    info.appId);
            PushBroadcaster.sendUserId(holder.service, "-1",
                    info.appId);
        }
    }
}
