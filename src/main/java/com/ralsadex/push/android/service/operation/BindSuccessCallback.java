/*
 * Reacts to the result of a bind operation. On failure it broadcasts an error. On success it
 * records the app id to user id mapping and refreshes ServerConfig.HOST from PushStore. It then
 * stores a status "0" PushMessage for the app, broadcasts the user id and starts the
 * PushMessageEngine. Last, it asks the ConnectionManager to connect with the returned channel id
 * and token.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.push.android.service.PushMessageEngine;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.ServerConfig;
import com.ralsadex.push.android.service.dispatch.ConnectionManager;
import com.ralsadex.push.android.service.message.PushMessage;

final class BindSuccessCallback implements ResultListener {
    
    final OperationChain holder;
    private final ConnectionManager listener;
    
    BindSuccessCallback(OperationChain holder, ConnectionManager listener) {
        this.holder = holder;
        this.listener = listener;
    }
    
    @Override
    public void onResult(int resultCode, ConnectionInfo info) {
        // Result code 1 means failure. Info may be null then, so a fixed message replaces
        // info.errorMessage. Any code other than 0 or 1 is ignored.
        if(resultCode == 1) {
            if(info != null) {
                PushBroadcaster.sendError(holder.service, info.errorMessage);
            } else {
                PushBroadcaster.sendError(holder.service, "Bind fail");
            }
        } else if(resultCode == 0) {
            // The success path dereferences info without a null check, so code 0 must come with a
            // non-null ConnectionInfo.
            Context context = holder.service;
            String appId = info.appId;
            String userId = info.userId;
            // A null or empty app id only skips this mapping write. The saving, broadcasting and
            // connecting below still run with it.
            if(!TextUtils.isEmpty(appId)) {
                context.getSharedPreferences("tcl-push-appid", Context.MODE_PRIVATE).edit()
                        .putString(appId, userId).commit();
            }
            ServerConfig.HOST = PushStore
                    .getHost(holder.service);
            PushMessage pushMessage = new PushMessage();
            pushMessage.setAppId(info.appId);
            pushMessage.setUserId(info.userId);
            pushMessage.setStatus("0");
            PushStore.saveSequence(holder.service, info.appId, pushMessage);
            PushBroadcaster.sendUserId(holder.service, info.userId, info.appId);
            PushMessageEngine.getInstance(holder.service).start();
            listener.connect(info.channelId, info.token);
        }
    }
}
