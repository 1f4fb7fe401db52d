package com.tencent.beacon.scheduler;

/**
 * Stand-in for the beacon access scheduler's AccessIP (com.tencent.beacon.scheduler): the address
 * a report was sent to. Only its type is used, by com.tencent.beacon.scheduler.a.b.b.
 */
public class AccessIP {
}
