/*
 * Serializable record of one app's push registration: app id, user id, secret and a status string.
 * MessageStore.saveMessage and BindSuccessCallback fill it and pass it to PushStore.saveSequence.
 * BindSuccessCallback sets status "0" and leaves the secret null.
 */
package com.ralsadex.push.android.service.message;

import java.io.Serializable;

public final class PushMessage implements Serializable {
    
    private String appId;
    private String secret;
    private String status;
    private String userId;
    
    public String getAppId() {
        return appId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getSecret() {
        return secret;
    }
    
    public void setSecret(String secret) {
        this.secret = secret;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
