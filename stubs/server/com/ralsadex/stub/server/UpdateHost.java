// Stands in for the update (version) hosts cms-global.example, cms-cn.example, cms-test.example:
// version/updateVersion answers the held newer version (State.update) or none,
// version/getApkLanguageJson the dialog tip texts for a language, and /apk/... the APK bytes
// (a generated zip over 200 KiB, Range requests answered 206).
package com.ralsadex.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UpdateHost implements StubServer.Route {

    private static final Map<String, byte[]> APKS = new LinkedHashMap<>();

    private final State s;

    UpdateHost(State state) {
        this.s = state;
    }

    static String apkUrl(Request r, State.Update u) {
        String host = r.exchange.getRequestHeaders().getFirst("Host");
        return "http://" + host + "/apk/" + u.packageName + "-" + u.versionCode + ".apk";
    }

    @Override
    public boolean handle(Request r) throws IOException {
        if (r.path.equals("/version/updateVersion")) {
            r.json(updateVersion(r));
        } else if (r.path.equals("/version/getApkLanguageJson")) {
            Map<String, String> tips;
            synchronized (s) {
                tips = s.updateTips.get(r.param("language").toLowerCase());
                if (tips == null) tips = s.updateTips.get("en_us");
            }
            r.json(tips);
        } else if (r.path.startsWith("/apk/")) {
            byte[] apk = apk(r.path.substring("/apk/".length()));
            if (apk == null) {
                return false;
            }
            serveRange(r, apk);
        } else {
            return false;
        }
        return true;
    }

    private Map<String, Object> updateVersion(Request r) {
        synchronized (s) {
            State.Update u = s.update;
            int installed = r.intParam("versionCode", 0);
            if (r.param("packageName").isEmpty()) {
                return RecipeApi.fail(RecipeApi.BAD_PARAMS, "packageName missing");
            }
            Map<String, Object> out = RecipeApi.ok();
            if (u == null || !u.packageName.equals(r.param("packageName")) || u.versionCode <= installed) {
                out.put("msg", "latest");
                out.remove("data");
                return out;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("packageName", u.packageName);
            data.put("versionCode", u.versionCode);
            data.put("versionName", u.versionName);
            data.put("downloadUrl", apkUrl(r, u));
            data.put("updateDescription", u.updateDescription);
            data.put("sizes", String.valueOf(apkBytes(u.packageName, u.versionCode).length));
            data.put("forceUpdate", u.forceUpdate);
            out.put("data", data);
            return out;
        }
    }

    /** "<package>-<versionCode>.apk" for the held version, else null. */
    private byte[] apk(String name) {
        synchronized (s) {
            State.Update u = s.update;
            if (u == null || !name.equals(u.packageName + "-" + u.versionCode + ".apk")) {
                return null;
            }
            return apkBytes(u.packageName, u.versionCode);
        }
    }

    private static synchronized byte[] apkBytes(String pkg, int versionCode) {
        String key = pkg + "-" + versionCode;
        byte[] b = APKS.get(key);
        if (b == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    // The generated zip holds only a version note and 256 KiB of filler, with no
                    // AndroidManifest.xml or compiled code, so unlike a real APK it cannot be
                    // installed by Android's package installer. Level 0 stores the filler
                    // uncompressed, so the zip stays above 256 KiB. The filler is seeded from the
                    // key's hash, so a given package and version give the same bytes on every run.
                    zip.setLevel(0);
                    zip.putNextEntry(new ZipEntry("META-INF/VERSION"));
                    zip.write((pkg + " " + versionCode + "\n").getBytes("UTF-8"));
                    zip.closeEntry();
                    zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                    byte[] filler = new byte[256 * 1024];
                    new Random(key.hashCode()).nextBytes(filler);
                    zip.write(filler);
                    zip.closeEntry();
                }
                b = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            APKS.put(key, b);
        }
        return b;
    }

    private static void serveRange(Request r, byte[] data) throws IOException {
        String range = r.exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            r.send(200, "application/vnd.android.package-archive", data);
            return;
        }
        String[] p = range.substring(6).split("-", -1);
        long start, end;
        try {
            start = p[0].isEmpty() ? data.length - Long.parseLong(p[1]) : Long.parseLong(p[0]);
            end = p[0].isEmpty() || p[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(p[1]), data.length - 1);
        } catch (NumberFormatException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start > end || start >= data.length) {
            r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            r.send(416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        r.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.send(206, "application/vnd.android.package-archive", part);
    }
}
