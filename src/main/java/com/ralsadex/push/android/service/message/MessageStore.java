/*
 * Keeps one PushMessage per app id through PushStore and can read them all back. A single
 * process-wide instance is created lazily from the first Context passed in, and later calls ignore
 * their Context argument. saveMessage builds a record and hands it to PushStore.saveSequence.
 * loadAllMessages treats the keys of the "msgsequence" preferences file as app ids and loads each
 * one through PushStore.getSequence.
 */
package com.ralsadex.push.android.service.message;

import android.content.Context;

import com.ralsadex.push.android.service.PushStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MessageStore {
    
    private static MessageStore instance;
    private Context context;
    
    private MessageStore(Context context) {
        this.context = context;
    }
    
    /**
     * The method is synchronized so two threads cannot both see null and create separate
     * instances. The Context from the first caller is the one kept.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if(instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }
    
    public synchronized void saveMessage(String appId, String userId,
                                         String secret, String status) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setSecret(secret);
        pushMessage.setStatus(status);
        pushMessage.setAppId(appId);
        pushMessage.setUserId(userId);
        PushStore.saveSequence(context, appId, pushMessage);
    }
    
    private synchronized PushMessage loadMessage(String appId) {
        return PushStore.getSequence(context, appId);
    }
    
    /**
     * Returns a new list, which is empty when the preferences file has no keys. Keys for which
     * getSequence returns null are skipped rather than added as nulls.
     */
    public synchronized List<PushMessage> loadAllMessages() {
        List<PushMessage> list = new ArrayList<PushMessage>();
        Set<String> keys = context.getSharedPreferences("msgsequence",
                Context.MODE_PRIVATE).getAll().keySet();
        for(String appId : keys) {
            PushMessage pushMessage = loadMessage(appId);
            if(pushMessage != null) {
                list.add(pushMessage);
            }
        }
        return list;
    }
}
