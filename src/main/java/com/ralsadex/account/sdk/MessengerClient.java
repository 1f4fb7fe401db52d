/*
 * Sends a silent login request to the account app's messenger service and routes its reply back
 * into the session. dispatch binds on first use and marks the request as deferred;
 * MessengerConnection stores the service Messenger on connect and calls dispatch again, which then
 * sends the message. The message carries the request code, APP_ID and PACKAGE_NAME, and its
 * replyTo is a Messenger over ReplyHandler, which passes replies to
 * AccountSession.onActivityResult.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class MessengerClient {

    Messenger messenger = null;
    /**
     * ReplyHandler uses the Looper of the thread that creates it, so this client must be
     * constructed on a thread that has one.
     */
    final Messenger replyMessenger = new Messenger(new ReplyHandler(this));
    public boolean bound;
    public ServiceConnection connection;
    public Context context;
    AccountSession session;
    /**
     * 24577 marks a request waiting for the bind; 0 means none is waiting.
     */
    int pendingWhat;

    public MessengerClient(Context context, AccountSession accountsession) {
        bound = false;
        connection = new MessengerConnection(this);
        pendingWhat = 0;
        this.context = context;
        session = accountsession;
    }

    final void dispatch(){
        if(messenger == null){
            // not bound yet: bind first, the request is sent once connected
            pendingWhat = 24577;
            Intent intent = new Intent("com.ralsadex.account.sdk.intent.accountmessenger");
            intent.setPackage("com.ralsadex.account.sdk");
            bound = context.bindService(intent, connection, 1);
        }else{
            pendingWhat = 0;
            try{
                Message message = Message.obtain(null, 32769);
                message.replyTo = replyMessenger;
                Intent intent = new Intent();
                AuthRequest authrequest = session.pendingRequest;
                if(authrequest != null)
                    intent.putExtra("requestCode", authrequest.requestCode);
                intent.putExtra("APP_ID", session.appId);
                intent.putExtra("PACKAGE_NAME", context.getPackageName());
                message.obj = intent;
                messenger.send(message);
            }catch (RemoteException remoteexception) {
            }
        }
    }
}
