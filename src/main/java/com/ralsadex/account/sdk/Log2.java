/*
 * Static logging switch in front of one Logger sink: every log method does nothing until
 * setLoggingEnabled(true, level) creates the sink, which is then kept. Each level method formats
 * only when arguments are given and writes through one sink method: logWarning to debug, logDebug
 * to error, logInfo to verbose, logError to warn.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.account.sdk.network.Logger;

public final class Log2 {

    /**
     * Only setLoggingEnabled sets this true, and it creates the sink in that same call, so the log
     * methods can use sink once this is set.
     */
    private static boolean enabled;
    private static Logger sink;

    static {
        enabled = false;
        sink = null;
    }

    public static void logException(Exception exception){
        if(enabled)
            sink.logThrowable("TCLException", exception);
    }

    public static void logWarning(String tag, String format, Object... args){
        String msg = null;
        if(enabled){
            // With no arguments the format is used as is, so a message containing % is not parsed;
            // serialize's JSON passes through unchanged this way.
            if(args.length != 0)
                msg = String.format(format, args);
            else
                msg = format;
            sink.debug(tag, msg);
        }
    }

    public static void logThrowable(String tag, Throwable throwable){
        if(enabled)
            sink.logThrowable(tag, throwable);
    }

    /**
     * Acts only when the flag changes. Enabling creates the sink once and sets its level;
     * disabling keeps the sink.
     */
    public static synchronized void setLoggingEnabled(boolean enable, int level){
        if(enabled != enable){
            // When turning off, trace mode is reset while enabled is still true, because
            // enableTraceMode throws once logging is off.
            if(enabled)
                enableTraceMode(1, null);
            enabled = enable;
            if(enable){
                if(sink == null)
                    sink = new Logger(null, 4);
                sink.logLevel = level;
            }
        }
    }

    public static boolean isLoggingEnabled(){
        return enabled;
    }

    /**
     * Throws IllegalStateException unless logging is on; it creates the sink if needed and returns
     * the sink's resetAndOpenFile result.
     */
    public static synchronized boolean enableTraceMode(int i, String s){
        if(!enabled)
            throw new IllegalStateException("you should enable log before modifing trace mode");
        if(sink == null)
            sink = new Logger(null, 4);
        return sink.resetAndOpenFile(1, null);
    }

    public static void logDebug(String tag, String format, Object... args){
        String msg = null;
        if(enabled){
            if(args.length != 0)
                msg = String.format(format, args);
            else
                msg = format;
            sink.error(tag, msg);
        }
    }

    public static void logInfo(String tag, String format, Object... args){
        String msg = null;
        if(enabled){
            if(args.length != 0)
                msg = String.format(format, args);
            else
                msg = format;
            sink.verbose(tag, msg);
        }
    }

    public static void logError(String tag, String format, Object... args){
        String msg = null;
        if(enabled){
            if(args.length != 0)
                msg = String.format(format, args);
            else
                msg = format;
            sink.warn(tag, msg);
        }
    }
}
