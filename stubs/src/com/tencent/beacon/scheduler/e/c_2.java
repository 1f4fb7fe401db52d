package com.tencent.beacon.scheduler.e;

import android.util.Log;

/**
 * Stand-in for the beacon access scheduler's logger (com.tencent.beacon.scheduler.e.c_2).
 */
public final class c_2 {

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
