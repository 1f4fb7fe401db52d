// Part of the stand-in for the app's servers: one HTTP request as the app's HttpLoader sends it
// (query string, url-encoded form or multipart body, optionally a DES-encoded `des` field),
// flattened into parameters and uploaded parts, plus the ways to answer it.
package com.ralsadex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Request {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern KEY = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    public final HttpExchange exchange;
    public final String method;
    public final String path;
    /** Host header without the port, lower case ("" when absent). */
    public final String host;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart parts that carried a file name: part name to bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Whether the parameters came in a `des` field. */
    public boolean wasDes;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getRawPath();
        String h = exchange.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase();
        int colon = h.lastIndexOf(':');
        this.host = colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, true);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), true);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, type);
            }
        }
        String des = params.get("des");
        if (des != null && !des.isEmpty()) {
            String plain;
            try {
                plain = Des.decrypt(des.trim());
            } catch (Exception e) {
                throw new BadRequest("des field does not decrypt");
            }
            wasDes = true;
            // GET encodes every value before encrypting; POST puts them in raw.
            parseDesPlain(plain, "GET".equals(method));
        }
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseForm(String raw, boolean decode) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode ? urlDecode(k) : k, decode ? urlDecode(v) : v);
        }
    }

    /**
     * The DES plain text is k=v joined by '&'. A POST puts values in raw, so a segment that does
     * not start with a parameter name belongs to the previous value (a value holding '&').
     */
    private void parseDesPlain(String plain, boolean decode) {
        String lastKey = null;
        for (String seg : plain.split("&", -1)) {
            int eq = seg.indexOf('=');
            String k = eq < 0 ? null : seg.substring(0, eq);
            if ((k == null || !KEY.matcher(k).matches()) && lastKey != null) {
                params.put(lastKey, params.get(lastKey) + "&" + (decode ? urlDecode(seg) : seg));
                continue;
            }
            if (k == null) {
                continue;
            }
            String v = seg.substring(eq + 1);
            params.put(k, decode ? urlDecode(v) : v);
            lastKey = k;
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new BadRequest("multipart without boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttr(headers, "name");
            String filename = headerAttr(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(attr + "=")) {
                    return piece.substring(attr.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- answers ----

    public void json(Object body) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public void text(int status, String body) throws IOException {
        send(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public void html(String body) throws IOException {
        send(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static String toJson(Object o) {
        return GSON.toJson(o);
    }

    static Gson gson() {
        return GSON;
    }

    /** Thrown by a handler for a request it cannot read; answered 200 with a code != 0. */
    public static final class BadRequest extends RuntimeException {
        public BadRequest(String msg) {
            super(msg);
        }
    }
}
