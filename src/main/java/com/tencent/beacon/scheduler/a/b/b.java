/*
 * Builds statistics records and passes each to c_2.a under an event name. b is a lazily created
 * singleton whose two callbacks copy values into an a record, either from a scheduler event or
 * from the call's arguments. The app-result callback reports at once. The SDK-result callback
 * hands its record to a b_2 thread, which waits ten seconds before reporting. The two static a
 * methods build their own maps and report them directly under separate event names.
 */
package com.tencent.beacon.scheduler.a.b;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.beacon.scheduler.AccessIP;
import com.tencent.beacon.scheduler.a.g;

import java.util.HashMap;
import java.util.List;

public final class b implements com.tencent.beacon.scheduler.a.b.a {
    private static b a = null;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized b a() {
        if (a == null) {
            a = new b();
        }
        return a;
    }

    /**
     * Extends the map built from the record with keys B63 and B65 to B67. B64 is added only when g
     * is at least 400 and q is non-empty: g=404 with a message adds it, while g=200 leaves it out.
     */
    public static void a(a data) {
        HashMap jsonMap = com.tencent.beacon.scheduler.a.b_2.a(data);
        jsonMap.put("B63", data.p + "");
        if (data.g >= 400 && !TextUtils.isEmpty(data.q)) {
            jsonMap.put("B64", data.q);
        }
        jsonMap.put("B65", data.n + "");
        jsonMap.put("B66", "" + data.o);
        jsonMap.put("B67", "" + data.r);
        c_2.a("B_ACSDK_SDKExt_Result", jsonMap);
    }

    public static void a(String appId, int status, String detail, int resultCode) {
        // Every value is concatenated with "", so a null detail is stored as the text "null"
        // rather than as null.
        HashMap jsonMap = new HashMap();
        jsonMap.put("B63", appId + "");
        jsonMap.put("B80", status + "");
        jsonMap.put("B82", detail + "");
        jsonMap.put("B81", resultCode + "");
        c_2.a("B_ACSDK_APPExt_Result", jsonMap);
    }

    @Override
    public final void a(com.tencent.beacon.scheduler.d.a event) {
        com.tencent.beacon.scheduler.e.c_2.b("AccessSchedulerStatistics",
                "AccessSchedulerStatistics...onAccessSchedulerFinished, do sdk report...");
        a data = new a();
        event.b();
        event.c();
        event.d();
        data.a = event.a();
        event.e();
        data.c = event.g();
        // Field b is filled only when c equals 1; otherwise the same call is still made and its
        // result dropped.
        if (data.c == 1) {
            data.b = com.tencent.beacon.scheduler.e.b.a();
        } else {
            com.tencent.beacon.scheduler.e.b.a();
        }
        event.h();
        List<String> ips = event.f();
        if (ips != null && ips.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String ip : ips) {
                builder.append(ip);
                builder.append("|");
            }
            builder.deleteCharAt(builder.length() - 1);
            data.d = builder.toString();
        } else {
            data.d = "";
        }
        data.e = event.j() + "";
        data.f = event.k() ? 1 : 0;
        data.g = event.l();
        data.h = event.m();
        // Log.getStackTraceString returns an empty string for a null throwable, so an event
        // without an exception stores "".
        data.i = Log.getStackTraceString(event.n());
        data.j = event.o();
        data.l = event.q();
        data.k = event.p();
        data.m = event.r();
        if (data.g != 0 || data.g == 200 || data.g == 206) {
        }
        // The report leaves the caller's thread, and b_2 sends it only after its delay.
        new b_2(data).start();
    }

    @Override
    public final void a(boolean isFinished, String accessId, AccessIP ip, int resultCode, String domain, Exception e, int connectTime, int retryCount, int errorCode) {
        boolean success = true;
        com.tencent.beacon.scheduler.e.c_2.b("AccessSchedulerStatistics",
                "AccessSchedulerStatistics...onAppReportAccessResult, do app report...");
        a data = new a();
        g.c();
        g.d();
        g.e();
        data.a = g.g();
        g.f();
        data.c = com.tencent.beacon.scheduler.e.b.c();
        if (data.c == 1) {
            data.b = com.tencent.beacon.scheduler.e.b.a();
        } else {
            com.tencent.beacon.scheduler.e.b.a();
        }
        com.tencent.beacon.scheduler.e.b.d();
        data.d = accessId;
        // Concatenation stores a null AccessIP as the text "null".
        data.e = ip + "";
        // f records the result of e.b.e() as 1 when it returns true and 0 when it returns false.
        if (!com.tencent.beacon.scheduler.e.b.e()) {
            success = false;
        }
        data.f = success ? 1 : 0;
        data.g = resultCode;
        data.h = domain;
        data.i = Log.getStackTraceString(e);
        data.j = connectTime;
        data.k = retryCount;
        data.m = errorCode;
        c_2.a("B_ACSDK_APP_Result", com.tencent.beacon.scheduler.a.b_2.a(data));
    }

    /**
     * Fields that a path doesn't set keep their defaults of null or 0; for example, the app-result
     * path never sets l or n through r.
     */
    public static class a {
        public String a;
        public String b;
        public int c;
        public String d;
        public String e;
        public int f;
        public int g;
        public String h;
        public String i;
        public int j;
        public int k;
        public int l;
        public int m;
        public long n;
        public int o;
        public String p;
        public String q;
        public int r;
    }

    final class b_2 extends Thread {
        private a a;

        b_2(a data) {
            this.a = data;
        }

        @Override
        public final void run() {
            // Delay the SDK report by ten seconds
            try {
                // If the thread is interrupted, the stack trace is printed and the report is sent
                // straight away instead of being dropped.
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            c_2.a("B_ACSDK_SDK_Result", com.tencent.beacon.scheduler.a.b_2.a(this.a));
        }
    }
}
