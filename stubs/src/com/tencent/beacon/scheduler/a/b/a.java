package com.tencent.beacon.scheduler.a.b;

import com.tencent.beacon.scheduler.AccessIP;

/**
 * Stand-in for the beacon access scheduler's statistics listener (com.tencent.beacon.scheduler.a.b.a),
 * which com.tencent.beacon.scheduler.a.b.b implements: told when a scheduling run finishes and
 * when the app reports an access result.
 */
public interface a {

    void a(com.tencent.beacon.scheduler.d.a event);

    void a(boolean isFinished, String accessId, AccessIP ip, int resultCode, String domain, Exception e,
            int connectTime, int retryCount, int errorCode);
}
