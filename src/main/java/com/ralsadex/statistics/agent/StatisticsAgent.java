/*
 * Times page visits: a start stamps the elapsed realtime under a page key, and the matching end
 * logs the milliseconds since that stamp. Activity calls use the Context's class name as the key.
 */
package com.ralsadex.statistics.agent;

import android.content.Context;
import android.os.SystemClock;

import com.ralsadex.framework.log.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计。No statistics server is configured, so visits are only timed and logged.
 */
public final class StatisticsAgent {

    private static final String TAG = "StatisticsAgent";
    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    private StatisticsAgent() {
    }

    public static void onResume(Context context) {
        start(context.getClass().getName());
    }

    public static void onPause(Context context) {
        end(context.getClass().getName());
    }

    public static void onPageStart(String page) {
        start(page);
    }

    public static void onPageEnd(String page) {
        end(page);
    }

    /**
     * A repeated start overwrites the stamp, so only the latest start is measured.
     */
    private static synchronized void start(String page) {
        sStartTimes.put(page, SystemClock.elapsedRealtime());
    }

    private static synchronized void end(String page) {
        Long start = sStartTimes.remove(page);
        // An end with no stamp, such as a second end for the same page, logs nothing.
        if (start != null) {
            NLog.d(TAG, "%s: %d ms", page, SystemClock.elapsedRealtime() - start);
        }
    }
}
