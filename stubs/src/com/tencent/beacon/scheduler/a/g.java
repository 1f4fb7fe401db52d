package com.tencent.beacon.scheduler.a;

/**
 * Stand-in for the beacon access scheduler's state (com.tencent.beacon.scheduler.a.g). The stand-in
 * schedules nothing, so it has no state to refresh and reports an empty access id.
 */
public final class g {

    public static void c() {
    }

    public static void d() {
    }

    public static void e() {
    }

    public static void f() {
    }

    public static String g() {
        return "";
    }
}
