// Stands in for the picture hosts (pic.example, pic.images.example, images.photohost.example,
// dl.example) and the image upload servlet (upload.example/FileUpLoadServlet): uploaded files are
// kept in State.files under a new path, answered as plain text, and served back on any picture
// host; the seed's pictures are small PNGs drawn in memory at start.
package com.ralsadex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Pictures implements StubServer.Route {

    private final State s;

    Pictures(State state) {
        this.s = state;
    }

    /** Draws a picture for every seeded URL that ends in .png or .jpg, and filler for .mp4. */
    void seedImages() {
        synchronized (s) {
            walk(Request.gson().toJsonTree(s));
        }
    }

    private void walk(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) walk(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) walk(c);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (!v.startsWith("http://")) return;
            String path = URI.create(v).getRawPath();
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                s.files.put(path, png(64, 48, path.hashCode()));
            } else if (path.endsWith(".mp4")) {
                byte[] b = new byte[4096];
                for (int i = 0; i < b.length; i++) b[i] = (byte) (path.hashCode() >> (i % 24));
                s.files.put(path, b);
            }
        }
    }

    /** The upload servlet: multipart part "file"; answers the stored relative path as text. */
    void upload(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        Request r = new Request(exchange);
        String path;
        synchronized (s) {
            if (s.session(r.param("account"), r.param("token")) == null) {
                r.text(403, "not signed in");
                return;
            }
            byte[] file = r.files.get("file");
            if (!"POST".equals(r.method) || file == null || file.length == 0) {
                r.text(400, "no file part");
                return;
            }
            String type = r.param("imgType").isEmpty() ? "recipe" : r.param("imgType");
            path = type + "/upload/" + s.newId() + (isJpeg(file) ? ".jpg" : ".png");
            s.files.put("/" + path, file);
        }
        r.text(200, path);
    }

    @Override
    public boolean handle(Request r) throws IOException {
        byte[] data;
        synchronized (s) {
            data = s.files.get(r.path);
        }
        if (data == null || !"GET".equals(r.method)) {
            return false;
        }
        String type = r.path.endsWith(".mp4") ? "video/mp4" : isJpeg(data) ? "image/jpeg" : "image/png";
        r.send(200, type, data);
        return true;
    }

    private static boolean isJpeg(byte[] b) {
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    /** A w x h RGB PNG: two colour bands taken from `seed`. */
    static byte[] png(int w, int h, int seed) {
        int c1 = seed & 0xffffff, c2 = ~seed & 0xffffff;
        byte[] raw = new byte[h * (1 + 3 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int c = (x / 8 + y / 8) % 2 == 0 ? c1 : c2;
                raw[k++] = (byte) (c >> 16);
                raw[k++] = (byte) (c >> 8);
                raw[k++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
