/*
 * A mutable set of fields passed along an operation chain. Each operation reads the fields it
 * needs and writes its results back into the same object.
 */
package com.ralsadex.push.android.service.operation;

import com.ralsadex.push.android.service.message.AppPushCount;
import com.ralsadex.push.android.service.message.PushMessage;

import java.util.List;

/**
 * What one operation hands to the next in a chain. success stays true until an operation fails;
 * the chain stops there.
 */
public class ConnectionInfo {
    public String appId;
    public String appKey;
    public String userId;
    public String channelId;
    public String token;
    public String expires;
    public String errorMessage;
    /**
     * Both lists stay null until an operation fills them.
     */
    public List<PushMessage> pushMessages;
    public List<AppPushCount> appPushCounts;
    public boolean success = true;
}
