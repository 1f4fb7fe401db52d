/*
 * Checks NLog's filtering and formatting through Robolectric's ShadowLog. Messages are dropped
 * while debug is off or below the set level. They are formatted only when arguments are passed,
 * and they are kept raw when formatting fails.
 */
package com.ralsadex.framework.log;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NLogTest {

    @After
    public void off() {
        // Puts the shared static state back to off, so a later test does not inherit DEBUG
        // logging.
        NLog.setDebug(false, Log.VERBOSE);
    }

    @Test
    public void formatsOnlyWithArgsAndKeepsBadFormatsRaw() {
        NLog.setDebug(false, Log.VERBOSE);
        NLog.d("T", "dropped while off");
        NLog.setDebug(true, Log.DEBUG);
        NLog.v("T", "below the level");
        // The string is joined before the call, so NLog gets no arguments and the %d stays
        // literal; the expected entry is 'fileSize %d42'.
        NLog.d("T", "fileSize %d" + 42);
        NLog.i("T", "{\"a\":\"%s\"}");
        NLog.w("T", "n=%d %s", 3, "x");
        // A %d with a String argument cannot format, and the expected entry keeps the raw pattern.
        NLog.e("T", "bad %d", "text");
        NLog.e("T", new IllegalStateException("boom"));

        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            // Only the first line of each entry is compared, so a logged throwable is matched by
            // its first line alone.
            msgs.add(item.type + item.msg.split("\n")[0]);
        }
        assertEquals(asList(Log.DEBUG + "fileSize %d42", Log.INFO + "{\"a\":\"%s\"}", Log.WARN + "n=3 x",
                Log.ERROR + "bad %d", Log.ERROR + "java.lang.IllegalStateException: boom"), msgs);
    }
}
