package com.tencent.beacon.scheduler.a.b;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the beacon access scheduler's event reporter (com.tencent.beacon.scheduler.a.b.c_2):
 * writes each named event and its values to the log instead of sending it.
 */
final class c_2 {

    static void a(String eventName, Map values) {
        Log.d("beacon", eventName + " " + values);
    }
}
