package com.tencent.beacon.scheduler.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the beacon access scheduler's run result (com.tencent.beacon.scheduler.d.a), read by
 * com.tencent.beacon.scheduler.a.b.b. The stand-in schedules nothing, so a result holds no access
 * id, no addresses and no error: its values are the fields' defaults.
 */
public class a {

    String accessId = "";
    List<String> ips = new ArrayList<String>();
    int networkType;
    long elapsed;
    boolean success;
    int resultCode;
    String domain = "";
    Throwable error;
    int connectTime;
    int retryCount;
    int scheduleType;
    int errorCode;

    public String a() {
        return accessId;
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public List<String> f() {
        return ips;
    }

    public int g() {
        return networkType;
    }

    public void h() {
    }

    public long j() {
        return elapsed;
    }

    public boolean k() {
        return success;
    }

    public int l() {
        return resultCode;
    }

    public String m() {
        return domain;
    }

    public Throwable n() {
        return error;
    }

    public int o() {
        return connectTime;
    }

    public int p() {
        return retryCount;
    }

    public int q() {
        return scheduleType;
    }

    public int r() {
        return errorCode;
    }
}
