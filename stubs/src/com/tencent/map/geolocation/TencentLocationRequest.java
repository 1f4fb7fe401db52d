package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's TencentLocationRequest (com.tencent.map.geolocation):
 * how often fixes are wanted and how much they carry.
 */
public final class TencentLocationRequest {

    /** Position only. */
    public static final int REQUEST_LEVEL_GEO = 0;
    /** Position plus the places around it. */
    public static final int REQUEST_LEVEL_POI = 4;

    long interval = 10000;
    int requestLevel = REQUEST_LEVEL_GEO;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
