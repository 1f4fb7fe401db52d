/*
 * Runs one StubServer per JVM and points the app at it. hostLines scans the source trees for URLs
 * and maps each host to the server, writeHosts saves those lines as the hosts file in external
 * storage, and reloadHosts makes HostNameResolver read it. signIn walks the account SDK's web
 * sign-in without running any script. waitFor drains the main looper while other threads answer.
 * start() runs again for each test, because the storage folder is new each time, while server()
 * leaves the resolver untouched.
 */
package com.ralsadex.recipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Shared test helper: starts the stand-in server (stubs/server) once on a free loopback port,
 * writes the app's hosts file (<external storage>/hosts, host=127.0.0.1:PORT for every host the
 * code names) and makes the app's host resolver load it. Call {@link #start()} in each test's
 * setup, since the external storage folder is new for each test.
 */
public final class TestBackend {

	private static final Pattern URL = Pattern.compile("https?://([A-Za-z0-9.-]+\\.[A-Za-z0-9-]+)(:\\d+)?");

	/**
	 * Started once and kept for the whole JVM; the synchronized methods share the class lock.
	 */
	private static StubServer server;

	private TestBackend() {
	}

	/** Starts the server if needed, writes the hosts file and reloads the resolver. */
	public static synchronized StubServer start() {
		try {
			if (server == null) {
				server = StubServer.start(StubServer.defaultSeed());
			}
			writeHosts();
			reloadHosts();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/**
	 * The running server, for assertions on its state (server().state()). It leaves the hosts file
	 * and the resolver as they are: reloading them clears the resolver for a moment, and a request
	 * the app sends then goes to the unmapped host.
	 */
	public static synchronized StubServer server() {
		return server == null ? start() : server;
	}

	/** Makes the resolver read the hosts file again (e.g. after code that cleared it). */
	public static void reloadHosts() {
		// The flag is switched on, the old map dropped, then the file read; between clear and load
		// no host is mapped.
		HostNameResolver.NEED_HOST_RESOVLING = true;
		HostNameResolver.clear();
		HostNameResolver.loadHostConfiguration(null);
	}

	/** Every host named in the sources mapped to the server, and the server's own extra lines. */
	static Map<String, String> hostLines() throws IOException {
		// Starts from the server's own lines; LinkedHashMap keeps the file in a stable order.
		Map<String, String> lines = new LinkedHashMap<>(server.hosts());
		for (String root : new String[] {"src/main/java", "stubs/src"}) {
			Path dir = new File(root).toPath();
			// A tree missing from the working directory is skipped.
			if (!Files.isDirectory(dir)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(dir)) {
				// Only .java files are read; try-with-resources closes the walk's stream.
				for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
					Matcher m = URL.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
					while (m.find()) {
						String host = m.group(1);
						// Loopback URLs already reach the server, and a portless host already
						// mapped is skipped. A host seen with a port is always written, replacing
						// an earlier line for it.
						if (host.equals("127.0.0.1") || lines.containsKey(host) && m.group(2) == null) {
							continue;
						}
						// A host named with its own port (the fixed address "a.b.c.d:8080") keeps that
						// port after the resolver swaps the host text, so it is sent into a path on
						// the server instead, where nothing is served.
						lines.put(host, m.group(2) == null ? server.address() : server.address() + "/" + host);
					}
				}
			}
		}
		return lines;
	}

	private static void writeHosts() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// The file is rewritten in full each time, one host=address line per entry.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "hosts")), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, String> e : hostLines().entrySet()) {
				w.write(e.getKey() + "=" + e.getValue() + "\n");
			}
		}
	}

	/**
	 * Signs in as a seeded user the way a screen does: BaseActivity.accontSDKLogin opens the
	 * account SDK's WebActivity on the stand-in's page, the page's submit is delivered through its
	 * JS bridge (Robolectric's WebView runs no script), the result returns to the screen, and
	 * LoginProtocol signs in against the server. Returns the started WebActivity's page URL.
	 */
	public static String signIn(BaseActivity screen, String account) {
		screen.accontSDKLogin(null);
		return completeSignIn(screen, account);
	}

	/** The rest of {@link #signIn} after the screen itself has asked for sign-in. */
	public static String completeSignIn(BaseActivity screen, String account) {
		// The request the screen made for WebActivity; if the screen started none, this is null
		// and the next line fails.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
		WebView page = findWebView(web.getWindow().getDecorView());
		String url = shadowOf(page).getLastLoadedUrl();
		// The object the page registered as its JS bridge. Its onSuccess4Auth receives the
		// server's sign-in answer directly, since no page script runs.
		Object bridge = shadowOf(page).getJavascriptInterface("androidaccountsdk");
		try {
			Method submit = bridge.getClass().getMethod("onSuccess4Auth", String.class);
			// getMethod finds only public methods, but the bridge's class itself may not be
			// accessible, hence setAccessible.
			submit.setAccessible(true);
			submit.invoke(bridge, server().signInResult(account));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Hands WebActivity's result code and intent back to the screen, as the system would on
		// finish.
		shadowOf(screen).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Sign-in completes on an HTTP thread, so this waits until AccountManager reports it.
		waitFor(() -> AccountManager.getInstance().isLogin());
		return url;
	}

	/**
	 * Depth-first search of the view tree; it returns the first WebView found, or null.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (answers come from HTTP threads); 30 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Drains the main looper each round, so results posted from HTTP threads run before
			// the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails with 'timed out' once 30000 ms pass without the condition holding; between
			// checks it sleeps 10 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
