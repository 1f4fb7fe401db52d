// Stands in for the push service's XMPP server (push.example, which also serves the push HTTP API:
// the hosts file gives a host one address, so a connection that does not start with '<' is passed
// on to the HTTP server). Speaks what the client's Smack 3.2.1 needs: STARTTLS with a self-signed
// certificate made at start with the JDK's keytool, SASL PLAIN with the channel id and token that
// PushApi issued, resource binding and session, or the older jabber:iq:auth login (XEP-0078, plain
// password) that Smack falls back to; other IQs get an empty result, presences are dropped, and
// client messages (the active-apps notice) are recorded. PushApi.push sends messages.
package com.ralsadex.stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class PushXmpp {

    private static final Pattern ID = Pattern.compile("\\bid=[\"']([^\"']*)[\"']");
    private static final Pattern AUTH = Pattern.compile(">([^<]*)</auth>");
    private static final Pattern BODY = Pattern.compile("<body>([^<]*)</body>");
    private static final Pattern TYPE = Pattern.compile("\\btype=[\"']([^\"']*)[\"']");
    private static final Pattern USERNAME = Pattern.compile("<username>([^<]*)</username>");
    private static final Pattern PASSWORD = Pattern.compile("<password>([^<]*)</password>");
    private static final String STREAM = "<?xml version='1.0' encoding='UTF-8'?><stream:stream"
            + " xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
            + " from='push.example' version='1.0' id='";

    private final PushApi api;
    private final int httpPort;
    private final ServerSocket listener;
    private final SSLContext tls;
    /** Logged-in channel id to its session's writer. */
    private final Map<String, Writer> sessions = new ConcurrentHashMap<>();
    private final Map<Writer, Socket> sockets = new ConcurrentHashMap<>();
    private int streams;

    PushXmpp(PushApi api, int httpPort) throws Exception {
        this.api = api;
        this.httpPort = httpPort;
        tls = selfSigned();
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = listener.accept();
                    start(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-xmpp");
        accept.setDaemon(true);
        accept.start();
    }

    String address() {
        return listener.getInetAddress().getHostAddress() + ":" + listener.getLocalPort();
    }

    boolean online(String channelId) {
        return sessions.containsKey(channelId);
    }

    /** Closes the channel's session as a dropped link would. */
    void drop(String channelId) throws IOException {
        Writer w = sessions.remove(channelId);
        if (w != null) {
            sockets.get(w).close();
        }
    }

    /** Writes a stanza to the channel's session; false when it has none. */
    boolean send(String channelId, String stanza) {
        Writer w = sessions.get(channelId);
        if (w == null) {
            return false;
        }
        try {
            synchronized (w) {
                w.write(stanza);
                w.flush();
            }
            return true;
        } catch (IOException e) {
            sessions.remove(channelId, w);
            return false;
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "push-xmpp-session");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        String channel = null;
        Writer out = null;
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream());
            int first = in.read();
            if (first == -1) {
                socket.close();
                return;
            }
            in.unread(first);
            if (first != '<') {
                proxyToHttp(socket, in);
                return;
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String user = null;
            for (String el = next(reader); el != null; el = next(reader)) {
                if (el.startsWith("<stream:stream")) {
                    // the features offered follow the stage: TLS, then SASL, then bind and session
                    String features;
                    if (!(socket instanceof SSLSocket)) {
                        features = "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>";
                    } else if (user == null) {
                        features = "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>";
                    } else {
                        features = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
                    }
                    write(out, STREAM + "s" + (++streams) + "'><stream:features>" + features + "</stream:features>");
                } else if (el.startsWith("<starttls")) {
                    write(out, "<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                            socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    socket = ssl;
                    reader = new InputStreamReader(ssl.getInputStream(), StandardCharsets.UTF_8);
                    out = new OutputStreamWriter(ssl.getOutputStream(), StandardCharsets.UTF_8);
                } else if (el.startsWith("<auth")) {
                    // PLAIN: authzid \0 authcid \0 password; the channel id and its token
                    Matcher m = AUTH.matcher(el);
                    String[] parts = m.find()
                            ? new String(Base64.getDecoder().decode(m.group(1).trim()), StandardCharsets.UTF_8).split("\0", -1)
                            : new String[0];
                    if (parts.length == 3 && api.checkToken(parts[1], parts[2])) {
                        user = parts[1];
                        write(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    } else {
                        write(out, "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    }
                } else if (el.startsWith("<iq")) {
                    String id = attr(ID, el);
                    if (el.contains("jabber:iq:auth")) {
                        // get: the fields this server takes; set: the channel id and its token
                        String name = unescape(attr(USERNAME, el));
                        if ("get".equals(attr(TYPE, el))) {
                            write(out, "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>"
                                    + escape(name) + "</username><password/><resource/></query></iq>");
                        } else if (api.checkToken(name, unescape(attr(PASSWORD, el)))) {
                            user = channel = name;
                            sessions.put(channel, out);
                            sockets.put(out, socket);
                            write(out, "<iq type='result' id='" + id + "' to='" + escape(name) + "@push.example/android'/>");
                        } else {
                            write(out, "<iq type='error' id='" + id + "'><error code='401' type='auth'>"
                                    + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                        }
                    } else if (el.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                        write(out, "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                                + user + "@push.example/android</jid></bind></iq>");
                    } else {
                        if (el.contains("urn:ietf:params:xml:ns:xmpp-session") && user != null) {
                            channel = user;
                            sessions.put(channel, out);
                            sockets.put(out, socket);
                        }
                        // Every other IQ, whatever its type, gets an empty result here, including
                        // one of type result or error. Under RFC 6120, a get or set in a namespace
                        // that is not understood gets a service-unavailable error, and a result or
                        // error gets no reply.
                        write(out, "<iq type='result' id='" + id + "'/>");
                    }
                } else if (el.startsWith("<message") && channel != null) {
                    api.activated(channel, unescape(attr(BODY, el)));
                } else if (el.startsWith("</stream:stream")) {
                    write(out, "</stream:stream>");
                    break;
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (channel != null) {
                sessions.remove(channel, out);
                sockets.remove(out);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A TLS context with a new self-signed certificate for push.example (keytool, PKCS12). */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("push-xmpp", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "push", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=push.example", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                .redirectErrorStream(true).start();
        Request.readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Passes an HTTP connection on to the stand-in's HTTP server, both ways, until either closes. */
    private void proxyToHttp(Socket client, InputStream in) throws IOException {
        Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort);
        start(() -> pump(in, http, client));
        pump(http.getInputStream(), client, http);
    }

    private static void pump(InputStream from, Socket to, Socket other) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side went away
        } finally {
            try {
                to.close();
                other.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void write(Writer out, String s) throws IOException {
        synchronized (out) {
            out.write(s);
            out.flush();
        }
    }

    private static String attr(Pattern p, String el) {
        Matcher m = p.matcher(el);
        return m.find() ? m.group(1) : "";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }

    /**
     * The next top-level piece of the stream: a stream header or its end tag as it stands, or a
     * whole stanza; whitespace between them (keep-alives) and XML declarations are skipped. Null at
     * the end of the stream.
     */
    private static String next(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int c;
        // reads no further than the element's last '>', since the client may wait for an answer
        while ((c = in.read()) != -1) {
            if (c != '<') {
                if (depth > 0) {
                    sb.append((char) c);
                }
                continue;
            }
            StringBuilder tag = new StringBuilder("<");
            while ((c = in.read()) != -1 && c != '>') {
                tag.append((char) c);
            }
            if (c == -1) {
                return null;
            }
            String t = tag.append('>').toString();
            if (t.startsWith("<?")) {
                continue;
            }
            if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) {
                return t;
            }
            sb.append(t);
            depth += t.startsWith("</") ? -1 : t.endsWith("/>") ? 0 : 1;
            if (depth == 0) {
                return sb.toString();
            }
        }
        return null;
    }
}
