/*
 * Static log facade: log checks the switch and the level, formats the message and passes it to
 * write. write routes the message by the trace-mode bits to logcat through sLogger and to the file
 * writer. File state changes only under the class lock, in trace, writeFile and closeFile.
 */
package com.ralsadex.framework.log;

import android.util.Log;

import com.ralsadex.account.sdk.network.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

/**
 * 日志工具。Nothing is logged until setDebug(true, level) is called. Logcat output goes through
 * the account SDK's Logger (level filter); trace() can add a log file.
 */
public final class NLog {

    private static final String TAG = "NLog";
    private static final String LOG_FILE = "nlog.txt";

    /**
     * Volatile so that the checks in log and e see a change made by setDebug on any thread without
     * taking the lock.
     */
    private static volatile boolean sDebug = false;
    private static final Logger sLogger = new Logger(null, Log.INFO);
    /**
     * Bit set as in Logger: bit 1 logcat, bit 2 file. Logcat only until trace() changes it.
     */
    private static int sTraceMode = 1;
    /**
     * Open only while trace has bit 2 set and the file could be opened; when it is null, file
     * lines are dropped.
     */
    private static OutputStreamWriter sFileWriter = null;

    private NLog() {
    }

    /**
     * @param on    开关
     * @param level 最低输出级别 (android.util.Log.VERBOSE ... ERROR)
     */
    public static synchronized void setDebug(boolean on, int level) {
        sDebug = on;
        sLogger.logLevel = level;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * @param mode bit 1 logcat, bit 2 a file named nlog.txt in dir
     * @param dir  directory of the log file
     */
    public static synchronized void trace(int mode, String dir) {
        // Closing first means a second trace call never leaves the earlier writer open, and
        // switching to logcat alone also ends file output.
        closeFile();
        sTraceMode = mode;
        if ((mode & 2) != 0 && dir != null) {
            try {
                File file = new File(dir, LOG_FILE);
                // Opened in append mode, so lines from earlier runs stay in the file.
                sFileWriter = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
            } catch (IOException e) {
                sFileWriter = null;
            }
        }
    }

    public static void v(String tag, String fmt, Object... args) {
        log(Log.VERBOSE, tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        log(Log.WARN, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, fmt, args);
    }

    /**
     * Unlike log, this skips the level check: a stack trace is written whenever debug is on, even
     * when the minimum level is above ERROR.
     */
    public static void e(String tag, Throwable t) {
        if (sDebug) {
            write(Log.ERROR, tag, stackTrace(t));
        }
    }

    public static void printStackTrace(Throwable t) {
        e(TAG, t);
    }

    private static void log(int level, String tag, String fmt, Object... args) {
        // Lower Log constants are less severe. With the level at Log.WARN, a call to d (DEBUG)
        // returns here, while w and e go through.
        if (!sDebug || level < sLogger.logLevel) {
            return;
        }
        // Messages are often raw JSON or URLs, so they are formatted only when args are given;
        // a bad format logs the raw text.
        String msg = String.valueOf(fmt);
        // String.valueOf above turns a null fmt into the text "null" instead of throwing.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(msg, args);
            } catch (IllegalFormatException e) {
            }
        }
        write(level, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        if ((sTraceMode & 1) != 0) {
            switch (level) {
                case Log.VERBOSE:
                    sLogger.verbose(tag, msg);
                    break;
                case Log.DEBUG:
                    sLogger.debug(tag, msg);
                    break;
                case Log.INFO:
                    // Logger has no info level.
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    sLogger.warn(tag, msg);
                    break;
                // Log.ERROR and any other level, such as Log.ASSERT, go to sLogger.error.
                default:
                    sLogger.error(tag, msg);
                    break;
            }
        }
        if ((sTraceMode & 2) != 0) {
            writeFile(level, tag, msg);
        }
    }

    private static synchronized void writeFile(int level, String tag, String msg) {
        if (sFileWriter == null) {
            return;
        }
        // Indexed by the Log level constants; for example Log.WARN, which is 5, picks 'W'.
        final String levels = "??VDIWEA";
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]").format(new Date()));
        sb.append('\t').append(levels.charAt(level)).append('/').append(tag);
        sb.append(':').append(msg).append('\n');
        try {
            sFileWriter.write(sb.toString());
            // Flushed after each line, so the file holds every entry even if the process ends
            // without closing it.
            sFileWriter.flush();
        } catch (IOException e) {
            // The file is dropped after a failed write; logcat output goes on.
            closeFile();
        }
    }

    private static void closeFile() {
        if (sFileWriter != null) {
            try {
                sFileWriter.close();
            } catch (IOException e) {
            }
            sFileWriter = null;
        }
    }

    /**
     * A null throwable logs an empty message.
     */
    private static String stackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
