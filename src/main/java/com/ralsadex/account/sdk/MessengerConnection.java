/*
 * Completes the bind started by MessengerClient.dispatch. On connect it stores the service
 * Messenger and, if a request was deferred, dispatches it now through the send branch; on
 * disconnect it clears the Messenger so the next dispatch binds again.
 */
package com.ralsadex.account.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class MessengerConnection implements ServiceConnection {

    final MessengerClient owner;

    MessengerConnection(MessengerClient messengerclient){
        super();
        owner = messengerclient;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        owner.messenger = new Messenger(ibinder);
        if(owner.pendingWhat == 24577)
            owner.dispatch();
        owner.pendingWhat = 0;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        owner.messenger = null;
    }
}
