/*
 * Holds process-wide SDK state: the debug switch that drives Log2, the application id read from
 * the manifest, and a shared Executor built on first use. sdkInitialize runs its steps once per
 * process, in order: it stores the context, applies the log setting, loads the app id and
 * initializes ApiUrls. getExecutor prefers AsyncTask's pool, found by reflection, and falls back
 * to its own thread pool.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.ApiUrls;
import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.network.MetaDataReader;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Setting {

    /**
     * Manifest meta-data key whose value becomes APP_ID.
     */
    public static final String APPLICATION_ID_PROPERTY = "TCL_APPID";
    /**
     * 服务器应用ID。
     */
    public static String APP_ID;

    /**
     * Volatile, so the return outside the lock in getExecutor sees the executor that was published
     * inside it.
     */
    private static volatile Executor sExecutor;

    private static boolean isDebugEnabled = false;

    private static final int DEFAULT_KEEP_ALIVE = 1;
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = 128;
    private static final int DEFAULT_CORE_POOL_SIZE = 5;

    /**
     * 开启/关闭调试模式
     *
     * @param debug 是否开启调试模式
     */
    public static final void setDebugEnabled(boolean debug) {
        // Logging is reconfigured only when the value actually changes, so repeating the same
        // value does nothing.
        if (isDebugEnabled != debug) {
            isDebugEnabled = debug;
            enableLog();
        }
    }

    public static final boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    /**
     * 初始化SDK信息
     *
     * @param context
     */
    public static synchronized void sdkInitialize(Context context) {
        // The class lock makes concurrent first calls initialize only once, and contexts passed in
        // later calls are ignored.
        if (sdkInitialized) {
            return;
        }
        AccountSession.setAppContext(context);
        enableLog();
        loadDefaultFromMetaData(context);
        ApiUrls.initialize(context);

        // Set last, so if any step throws the flag stays false and a later call runs
        // initialization again.
        sdkInitialized = true;
    }

    static void enableLog() {
        // When debugging is off, logging is disabled with ERROR as the level; when it is on,
        // VERBOSE is used and trace mode is turned on too.
        if (!isDebugEnabled) {
            // Logcat 输出
            Log2.setLoggingEnabled(false, android.util.Log.ERROR);
        } else {
            // Logcat 输出
            Log2.setLoggingEnabled(true, android.util.Log.VERBOSE);
            Log2.enableTraceMode(1, null);
        }
    }

    static void loadDefaultFromMetaData(Context context) {
        if (context == null) {
            return;
        }

        // A missing key or a failed read sets APP_ID to null; an empty result is only logged and
        // not treated as an error.
        APP_ID = MetaDataReader.readMetaData(context, APPLICATION_ID_PROPERTY);
        if (TextUtils.isEmpty(APP_ID)) {
            Log2.logDebug(Setting.class.getSimpleName(), "no app id for sdk");
        }
    }

    public static Executor getExecutor() {
        synchronized (Setting.class) {
            // The class lock, the same one sdkInitialize holds, keeps two threads from both
            // building an executor.
            if (null == sExecutor) {
                Executor executor = getAsyncTaskExecutor();
                if (null == executor) {
                    ThreadFactory tf = new ThreadFactory() {
                        AtomicInteger idgen = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            // Numbers threads from 1, so they are named Account-SDK-1,
                            // Account-SDK-2 and so on.
                            return new Thread(r, "Account-SDK-" + idgen.incrementAndGet());
                        }
                    };
                    // Keeps 5 core threads and queues up to 10 tasks before adding threads, up to
                    // 128. With 5 busy and 10 queued, the 16th task starts a sixth thread. Once
                    // 128 threads run and the queue is full, further tasks are refused with
                    // RejectedExecutionException by the default handler.
                    executor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE,
                            DEFAULT_MAXIMUM_POOL_SIZE, DEFAULT_KEEP_ALIVE,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                            10), tf);
                }
                sExecutor = executor;
            }
        }

        return sExecutor;
    }

    private static Executor getAsyncTaskExecutor() {
        Field executorField;
        try {
            // Found by reflection; a missing field, denied access or a value that is not an
            // Executor returns null, and the caller then builds its own pool.
            executorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
        } catch (final NoSuchFieldException e) {
            return null;
        }

        Object value;
        try {
            value = executorField.get(null);
        } catch (final IllegalAccessException e) {
            return null;
        }

        if (null == value) {
            return null;
        } else if (!(value instanceof Executor)) {
            return null;
        }

        return (Executor) value;
    }

    /**
     * 获得SDK版本号
     *
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        return "V1.2.1";
    }

    /**
     * Read and written only inside the synchronized sdkInitialize.
     */
    private static boolean sdkInitialized = false;
}
