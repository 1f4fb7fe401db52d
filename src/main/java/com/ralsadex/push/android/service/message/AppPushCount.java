/*
 * Holds one app id and its push count, both as strings. ResponseReportOperation writes each pair
 * as one entry in the data array of its report.
 */
package com.ralsadex.push.android.service.message;

public final class AppPushCount {
    
    private String appId;
    private String pushCount;
    
    public String getAppId() {
        return appId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getPushCount() {
        return pushCount;
    }
    
    public void setPushCount(String pushCount) {
        this.pushCount = pushCount;
    }
}
