/*
 * Handles service replies on the client's Looper thread: a 32769 message's Intent supplies
 * requestCode and resultCode for AccountSession.onActivityResult. A missing resultCode defaults to
 * -2, which is neither -1 nor 0, so onActivityResult reads ERROR_CODE. A missing requestCode
 * defaults to 0, and the reply is ignored unless the pending code is 0.
 */
package com.ralsadex.account.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ReplyHandler extends Handler {

    final MessengerClient owner;

    ReplyHandler(MessengerClient messengerclient){
        super();
        owner = messengerclient;
    }

    @Override
    public final void handleMessage(Message message){
        int msgWhat = message.what;
        switch(msgWhat){
            default:
                super.handleMessage(message);
                return;

            case 32769:
                Intent intent = (Intent)message.obj;
                int requestcode = intent.getIntExtra("requestCode", 0);
                int resultcode = intent.getIntExtra("resultCode", 0xfffffffe);
                owner.session.onActivityResult(owner.context, requestcode, resultcode, intent);
                break;
        }
    }
}
