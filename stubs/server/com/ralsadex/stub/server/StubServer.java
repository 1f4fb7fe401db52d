// Stands in for every server the app talks to, in one in-process HTTP server on a loopback port:
// the recipe API (recipe.example/cnshow/...), the image upload servlet (upload.example), the
// picture hosts (pic.example, pic.images.example, images.photohost.example, dl.example), the video
// file host (innerstorage.example), the update hosts (cms-*.example) with the APK download, and the
// account sign-in pages. The app reaches it through its hosts file, which rewrites each host name
// to 127.0.0.1:PORT (the Host header then holds the address), so requests are routed by path;
// handlers added by host name are tried first for clients that keep the name.
package com.ralsadex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Host names the app's code names, each served here. */
    public static final String[] HOSTS = {
            "recipe.example", "upload.example", "pic.example", "pic.images.example", "images.photohost.example",
            "dl.example", "innerstorage.example", "cms-global.example", "cms-cn.example", "cms-test.example"
    };

    private final State state;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final Map<String, HttpHandler> hostRoutes = new LinkedHashMap<>();
    private final List<Object[]> hooks = new ArrayList<>();
    private final List<Object[]> builtins = new ArrayList<>();
    private final Map<String, String> extraHosts = new LinkedHashMap<>();

    private StubServer(State state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        RecipeApi api = new RecipeApi(state);
        Pictures files = new Pictures(state);
        files.seedImages();
        UpdateHost update = new UpdateHost(state);
        builtins.add(new Object[] {"/cnshow/", api});
        builtins.add(new Object[] {"/FileUpLoadServlet", (HttpHandler) files::upload});
        builtins.add(new Object[] {"/version/", update});
        builtins.add(new Object[] {"/apk/", update});
        builtins.add(new Object[] {"/", new SignInPages(state)});
        builtins.add(new Object[] {"/", new VideoStorage(state)});
        builtins.add(new Object[] {"/", files});
        PushApi.install(this);
    }

    /** Starts a server on a free loopback port, seeded from `seed` (stubs/server/seed.json). */
    public static StubServer start(File seed) throws Exception {
        StubServer s = new StubServer(State.load(seed));
        s.server.start();
        return s;
    }

    /** The seed file beside the sources, found from the working directory (the project root). */
    public static File defaultSeed() {
        File f = new File("stubs/server/seed.json");
        if (!f.exists()) {
            f = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
        }
        return f;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", what each host name is mapped to. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public State state() {
        return state;
    }

    /** A sign-in token for a seeded user, as the sign-in page issues it; account/login accepts it. */
    public String issueToken(String account) {
        return state.issueToken(account);
    }

    /**
     * The JSON the sign-in page's submit hands to androidaccountsdk.onSuccess4Auth for a seeded
     * user (with a freshly issued token).
     */
    public String signInResult(String account) {
        return SignInPages.authResult(state, account);
    }

    /**
     * Adds a handler for request paths that start with `pathPrefix` (e.g. "/pushApi"), tried in
     * the order added and before the built-in ones. A {@link Route} may decline a request by
     * returning false; a plain HttpHandler always takes it.
     */
    public synchronized void route(String pathPrefix, HttpHandler handler) {
        hooks.add(new Object[] {pathPrefix, handler});
    }

    /** Adds a handler for requests whose Host header names `host` (for clients that keep names). */
    public synchronized void routeHost(String host, HttpHandler handler) {
        hostRoutes.put(host.toLowerCase(), handler);
    }

    /** Adds a hosts-file line `host=address` beside the built-in ones (e.g. an XMPP listener). */
    public synchronized void mapHost(String host, String address) {
        extraHosts.put(host, address);
    }

    /** Host names to map and their addresses, for the hosts file. */
    public synchronized Map<String, String> hosts() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String h : HOSTS) {
            out.put(h, address());
        }
        out.putAll(extraHosts);
        return out;
    }

    /** A handler that may decline a request (return false) so that the next route is tried. */
    public interface Route extends HttpHandler {
        boolean handle(Request request) throws IOException;

        @Override
        default void handle(HttpExchange exchange) throws IOException {
            handle(new Request(exchange));
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = hostOf(exchange);
            HttpHandler byHost;
            List<Object[]> routes;
            synchronized (this) {
                byHost = hostRoutes.get(host);
                routes = new ArrayList<>(hooks);
                routes.addAll(builtins);
            }
            if (byHost != null) {
                byHost.handle(exchange);
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            Request request = null;
            for (Object[] route : routes) {
                if (!path.startsWith((String) route[0])) {
                    continue;
                }
                HttpHandler h = (HttpHandler) route[1];
                if (h instanceof Route) {
                    if (request == null) {
                        request = new Request(exchange);
                    }
                    if (((Route) h).handle(request)) {
                        return;
                    }
                } else {
                    h.handle(exchange);
                    return;
                }
            }
            if (request == null) {
                request = new Request(exchange);
            }
            request.text(404, "no such path: " + path);
        } catch (Request.BadRequest e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", RecipeApi.BAD_PARAMS);
            body.put("msg", e.getMessage());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            byte[] b = Request.toJson(body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] b = String.valueOf(t).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        }
    }

    private static String hostOf(HttpExchange exchange) {
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null) {
            return "";
        }
        h = h.toLowerCase();
        int colon = h.lastIndexOf(':');
        return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
    }
}
