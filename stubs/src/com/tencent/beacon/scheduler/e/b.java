package com.tencent.beacon.scheduler.e;

/**
 * Stand-in for the beacon access scheduler's network probe (com.tencent.beacon.scheduler.e.b). It is
 * given no Context, so it reports an unknown network (type 0, no name) that counts as available.
 */
public final class b {

    public static String a() {
        return "";
    }

    public static int c() {
        return 0;
    }

    public static void d() {
    }

    public static boolean e() {
        return true;
    }
}
