package com.tencent.map.geolocation;

import java.util.List;

/**
 * Stand-in for the Tencent location SDK's TencentLocation (com.tencent.map.geolocation): one fix,
 * with the places around it when they were asked for.
 */
public final class TencentLocation {

    public static final int ERROR_OK = 0;
    /** No position could be had from the device. */
    public static final int ERROR_UNKNOWN = 404;

    private final String city;
    private final List<TencentPoi> poiList;

    TencentLocation(String city, List<TencentPoi> poiList) {
        this.city = city;
        this.poiList = poiList;
    }

    public String getCity() {
        return city;
    }

    public List<TencentPoi> getPoiList() {
        return poiList;
    }
}
