/*
 * Stores the channel id and token returned by a successful token request. The channel id goes
 * through PushStore, and the token goes under "pref_token" in the same preferences file that holds
 * app secrets. Failures are broadcast as errors.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;

import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.push.android.service.PushStore;

final class SaveTokenCallback implements ResultListener {
    
    final OperationChain holder;
    
    SaveTokenCallback(OperationChain holder) {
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
            // The success branch assumes a non-null info.
            PushStore.setChannelId(holder.service, info.channelId);
            Context context = holder.service;
            String token = info.token;
            context.getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE).edit()
                    .putString("pref_token", token).commit();
        }
    }
}
