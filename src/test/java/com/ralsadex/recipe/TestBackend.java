package com.ralsadex.recipe;

import android.os.Environment;

import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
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

	/** The running server, for assertions on its state (server().state()). */
	public static StubServer server() {
		return start();
	}

	/** Makes the resolver read the hosts file again (e.g. after code that cleared it). */
	public static void reloadHosts() {
		HostNameResolver.NEED_HOST_RESOVLING = true;
		HostNameResolver.clear();
		HostNameResolver.loadHostConfiguration(null);
	}

	/** Every host named in the sources mapped to the server, and the server's own extra lines. */
	static Map<String, String> hostLines() throws IOException {
		Map<String, String> lines = new LinkedHashMap<>(server.hosts());
		for (String root : new String[] {"src/main/java", "stubs/src"}) {
			Path dir = new File(root).toPath();
			if (!Files.isDirectory(dir)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(dir)) {
				for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
					Matcher m = URL.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
					while (m.find()) {
						String host = m.group(1);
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
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "hosts")), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, String> e : hostLines().entrySet()) {
				w.write(e.getKey() + "=" + e.getValue() + "\n");
			}
		}
	}
}
