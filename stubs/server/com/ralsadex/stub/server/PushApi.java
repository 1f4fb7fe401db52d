// Stands in for the push service's HTTP API (push.example and pushweb.example, path /pushApi):
// expires, applyChannel, bindToken, getPushMsg, unBindToken and responseReport. The query holds
// method, appId and data = Base64(AES/ECB/PKCS5Padding(JSON)) under the app's key (the key's
// Base64 decoded, cut or zero-padded to 16 bytes unless 16, 24 or 32 long, as the client's
// AesEncrypt does); answers are plain JSON with status "0" on success. Everything lives in memory
// here. install() is the hook StubServer calls: it routes /pushApi here, starts the XMPP listener
// (PushXmpp) and maps push.example (HTTP and XMPP, one address) and push.service.example to it.
package com.ralsadex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PushApi {

    private static final Map<StubServer, PushApi> INSTANCES = new ConcurrentHashMap<>();

    /** One pushed message, kept until the client has it. */
    private static final class Msg {
        String appId, userId, body, pushType, msgType;
        int appSeq, userSeq;
        boolean delivered;
    }

    /** The app ids this server knows, each with the keys it accepts (the app uses two). */
    private final Map<String, List<String>> appKeys = new HashMap<>();
    private final Map<String, String> expiresToApp = new HashMap<>();
    private final Map<String, String> channelTokens = new HashMap<>();
    /** "appId channelId" to the push user id bound there. */
    private final Map<String, String> bindings = new LinkedHashMap<>();
    private final Map<String, String> userApps = new HashMap<>();
    private final Map<String, Integer> appSeqs = new HashMap<>();
    private final Map<String, Integer> userSeqs = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Integer> reported = new HashMap<>();
    private final List<String> activations = new ArrayList<>();
    private int nextId = 1;
    private boolean refuseBinds;

    private PushXmpp xmpp;

    private PushApi() {
        appKeys.put("YOUR_PUSH_APP_ID", Arrays.asList("YOUR_PUSH_APP_KEY", "YOUR_PUSH_API_KEY"));
    }

    /** The hook in StubServer's constructor. */
    static void install(StubServer server) {
        PushApi api = new PushApi();
        try {
            api.xmpp = new PushXmpp(api, server.port());
        } catch (Exception e) {
            throw new IllegalStateException("push XMPP listener did not start", e);
        }
        server.route("/pushApi", (StubServer.Route) api::handle);
        server.mapHost("push.example", api.xmpp.address());
        server.mapHost("push.service.example", api.xmpp.address());
        INSTANCES.put(server, api);
    }

    /** The push stand-in of a running server. */
    public static PushApi of(StubServer server) {
        return INSTANCES.get(server);
    }

    // ---- for tests ----

    /** While set, bindToken answers status "1" (the server refuses binds). */
    public synchronized void refuseBinds(boolean refuse) {
        refuseBinds = refuse;
    }

    /** The push user id bound for the app on the channel, or null. */
    public synchronized String boundUser(String appId, String channelId) {
        return bindings.get(appId + " " + channelId);
    }

    /** Whether the channel has a logged-in XMPP session. */
    public boolean online(String channelId) {
        return xmpp.online(channelId);
    }

    /** Drops the channel's XMPP session (the link breaks). */
    public void dropSession(String channelId) throws IOException {
        xmpp.drop(channelId);
    }

    /** The active-apps bodies the XMPP clients sent, in order. */
    public synchronized List<String> activations() {
        return new ArrayList<>(activations);
    }

    /** The push counts the app reported for appId (responseReport). */
    public synchronized int reported(String appId) {
        Integer n = reported.get(appId);
        return n == null ? 0 : n;
    }

    /**
     * Pushes body to the user of the app (msgType "push"): over XMPP to each channel with a session
     * where the user is bound, otherwise kept for getPushMsg. Returns how many were sent over XMPP.
     */
    public int push(String appId, String userId, String body) {
        Msg m;
        List<String> channels = new ArrayList<>();
        synchronized (this) {
            m = new Msg();
            m.appId = appId;
            m.userId = userId;
            m.body = body;
            m.pushType = "1";
            m.msgType = "push";
            m.appSeq = appSeqs.merge(appId, 1, Integer::sum);
            m.userSeq = userSeqs.merge(userId, 1, Integer::sum);
            messages.add(m);
            for (Map.Entry<String, String> e : bindings.entrySet()) {
                if (e.getKey().startsWith(appId + " ") && userId.equals(e.getValue())) {
                    channels.add(e.getKey().substring(appId.length() + 1));
                }
            }
        }
        int sent = 0;
        for (String channel : channels) {
            if (xmpp.send(channel, messageStanza(channel, m))) {
                sent++;
            }
        }
        if (sent > 0) {
            synchronized (this) {
                m.delivered = true;
            }
        }
        return sent;
    }

    // ---- XMPP side ----

    synchronized boolean checkToken(String channelId, String token) {
        return token != null && token.equals(channelTokens.get(channelId));
    }

    synchronized void activated(String channelId, String body) {
        activations.add(channelId + " " + body);
    }

    private static String messageStanza(String channel, Msg m) {
        StringBuilder sb = new StringBuilder();
        sb.append("<message id='push").append(m.appSeq).append("' to='").append(channel)
                .append("@push.example/android' from='push.example'><body>")
                .append(PushXmpp.escape(m.body)).append("</body>")
                .append("<properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'>");
        String[][] props = {
                {"appId", m.appId}, {"userId", m.userId}, {"pushType", m.pushType}, {"msgType", m.msgType},
                {"appSeq", String.valueOf(m.appSeq)}, {"userSeq", String.valueOf(m.userSeq)}, {"version", "1.2"}
        };
        for (String[] p : props) {
            sb.append("<property><name>").append(p[0]).append("</name><value type='string'>")
                    .append(PushXmpp.escape(p[1])).append("</value></property>");
        }
        return sb.append("</properties></message>").toString();
    }

    // ---- HTTP side ----

    private boolean handle(Request r) throws IOException {
        String appId = r.param("appId");
        JsonObject in = decrypt(appId, r.param("data"));
        Map<String, Object> out;
        synchronized (this) {
            if (in == null) {
                out = fail("unknown app or data that does not decrypt");
            } else {
                switch (r.param("method")) {
                    case "expires": out = expires(appId, in); break;
                    case "applyChannel": out = applyChannel(appId, in); break;
                    case "bindToken": out = bind(appId, in); break;
                    case "getPushMsg": out = getPushMsg(in); break;
                    case "unBindToken": out = unbind(appId, in); break;
                    case "responseReport": out = report(in); break;
                    default: out = fail("unknown method " + r.param("method"));
                }
            }
        }
        r.json(out);
        return true;
    }

    private Map<String, Object> expires(String appId, JsonObject in) {
        if (!appId.equals(str(in, "appid"))) {
            return fail("appid does not match");
        }
        String expires = UUID.randomUUID().toString();
        expiresToApp.put(expires, appId);
        Map<String, Object> out = ok();
        out.put("expires", expires);
        return out;
    }

    private Map<String, Object> applyChannel(String appId, JsonObject in) {
        if (!appId.equals(expiresToApp.get(str(in, "expires")))) {
            return fail("expired");
        }
        if (str(in, "deviceNum").length() != 32) {
            return fail("no device");
        }
        // Smack lower-cases the user name it logs in with, so channel ids are lower case.
        String channelId = "ch" + (nextId++);
        String token = UUID.randomUUID().toString().replace("-", "");
        channelTokens.put(channelId, token);
        Map<String, Object> out = ok();
        out.put("channelId", channelId);
        out.put("token", token);
        return out;
    }

    private Map<String, Object> bind(String appId, JsonObject in) {
        if (refuseBinds) {
            return fail("bind refused");
        }
        String channelId = str(in, "channelId");
        if (!appId.equals(expiresToApp.get(str(in, "expires"))) || !channelTokens.containsKey(channelId)) {
            return fail("expired or unknown channel");
        }
        // one user for an app on a channel: a user id the app does not know gets the one bound there
        String key = appId + " " + channelId;
        String userId = str(in, "userId");
        if (!appId.equals(userApps.get(userId))) {
            userId = bindings.containsKey(key) ? bindings.get(key) : "u" + (nextId++);
            userApps.put(userId, appId);
        }
        bindings.put(key, userId);
        Map<String, Object> out = ok();
        out.put("userId", userId);
        return out;
    }

    private Map<String, Object> unbind(String appId, JsonObject in) {
        if (!appId.equals(expiresToApp.get(str(in, "expires")))) {
            return fail("expired");
        }
        String key = appId + " " + str(in, "channelId");
        if (!str(in, "userId").equals(bindings.get(key))) {
            return fail("not bound");
        }
        bindings.remove(key);
        return ok();
    }

    private Map<String, Object> getPushMsg(JsonObject in) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement e : array(in, "data")) {
            JsonObject seq = e.getAsJsonObject();
            String appId = str(seq, "appId");
            int appSeq = toInt(str(seq, "appSeq"));
            for (Msg m : messages) {
                if (!m.delivered && m.appId.equals(appId) && m.userId.equals(str(seq, "userId")) && m.appSeq > appSeq) {
                    m.delivered = true;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("msgType", "0");
                    item.put("appId", m.appId);
                    item.put("pushType", m.pushType);
                    item.put("userId", m.userId);
                    item.put("appSeq", String.valueOf(m.appSeq));
                    item.put("userSeq", String.valueOf(m.userSeq));
                    item.put("body", m.body);
                    data.add(item);
                }
            }
        }
        Map<String, Object> out = ok();
        out.put("data", data);
        return out;
    }

    private Map<String, Object> report(JsonObject in) {
        for (JsonElement e : array(in, "data")) {
            JsonObject count = e.getAsJsonObject();
            reported.merge(str(count, "appId"), toInt(str(count, "pushCount")), Integer::sum);
        }
        return ok();
    }

    // ---- transport ----

    /** The request's JSON, decrypted with the first of the app's keys that yields JSON; else null. */
    private JsonObject decrypt(String appId, String data) {
        List<String> keys;
        synchronized (this) {
            keys = appKeys.get(appId);
        }
        if (keys == null || data.isEmpty()) {
            return null;
        }
        for (String key : keys) {
            try {
                byte[] k = Base64.getMimeDecoder().decode(key);
                if (k.length != 16 && k.length != 24 && k.length != 32) {
                    k = Arrays.copyOf(k, 16);
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
                byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data));
                return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception wrongKey) {
                // try the next key
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "0");
        return out;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "1");
        out.put("msg", msg);
        return out;
    }
}
