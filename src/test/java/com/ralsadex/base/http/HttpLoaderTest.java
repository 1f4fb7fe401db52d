/*
 * Exercises the protocol request path against a JDK HttpServer on a loopback port, reached through
 * a hosts file that HostNameResolver reads from external storage. The handler records the raw
 * query, counts down requested, optionally blocks on hold, then answers with the configurable
 * status and body. The recorder appends one line per outcome to calls and marks results delivered
 * on the main looper. Tests poll calls while idling the main looper, because results are posted
 * there from the loader's thread.
 */
package com.ralsadex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.asynprotocol.AsyncProviderTask;
import com.ralsadex.recipe.entity.FoodType;
import com.ralsadex.recipe.protocol.ClassificationProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request path of every protocol: NewPostEntityProvider -> EntityLoader -> HttpLoader -> HttpTask,
 * against a loopback server that the hosts file points recipe.example at.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

	private HttpServer server;
	/**
	 * status and body are read on the server's thread for each request, so a test may change them
	 * before sending.
	 */
	private volatile int status = 200;
	private volatile String body = "{\"code\":0,\"data\":[{\"id\":3,\"category\":\"soup\",\"image\":\"\"}]}";
	private volatile String query;
	private final CountDownLatch requested = new CountDownLatch(1);
	/**
	 * When set, the handler waits up to 10 seconds on it after recording the request, which keeps
	 * a request in flight for the cancel test.
	 */
	private volatile CountDownLatch hold;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, and the chosen port is written into the hosts file below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					query = exchange.getRequestURI().getRawQuery();
					requested.countDown();
					if (hold != null) {
						hold.await(10, TimeUnit.SECONDS);
					}
					byte[] data = body.getBytes("UTF-8");
					exchange.sendResponseHeaders(status, data.length);
					OutputStream out = exchange.getResponseBody();
					out.write(data);
					out.close();
				} catch (Exception e) {
					// Any failure, such as a connection dropped after a cancel, just closes the
					// exchange.
					exchange.close();
				}
			}
		});
		server.start();
		File hosts = new File(Environment.getExternalStorageDirectory(), "hosts");
		FileOutputStream out = new FileOutputStream(hosts);
		out.write(("recipe.example=127.0.0.1:" + server.getAddress().getPort() + "\n").getBytes("UTF-8"));
		out.close();
		// Clearing and then reloading makes the resolver pick up this test's port instead of an
		// earlier one.
		HostNameResolver.clear();
		HostNameResolver.loadHostConfiguration(null);
	}

	@After
	public void tearDown() {
		// Releases a handler still blocked on hold, so its thread does not sit out the 10-second
		// wait.
		if (hold != null) {
			hold.countDown();
		}
		server.stop(0);
		HostNameResolver.clear();
	}

	private IProviderCallback<ArrayList<FoodType>> recorder() {
		return new IProviderCallback<ArrayList<FoodType>>() {
			public void onSuccess(ArrayList<FoodType> result) {
				// result.get(0) expects a non-empty list, and a null result is recorded as
				// "success null".
				calls.add("success " + (result == null ? null : result.get(0).getCategory())
						+ (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
			}

			public void onFailed(int code, String msg, Object extra) {
				calls.add("failed " + code);
			}

			public void onCancel() {
				calls.add("cancel");
			}
		};
	}

	private void idleUntilCalled() throws InterruptedException {
		// Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper each time
		// so that posted callbacks run.
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The server side of the DES transport: hex -> DES/ECB/PKCS5Padding with "YOUR_KEY" -> UTF-8. */
	private static Map<String, String> decryptParams(String hex) throws Exception {
		// Each pair of hex digits becomes one byte; for example "0a" gives 10.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("YOUR_KEY".getBytes("UTF-8"))));
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(cipher.doFinal(data), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return params;
	}

	@Test
	public void getSendsDesEncryptedParamsAndDeliversResultOnMainThread() throws Exception {
		new ClassificationProtocol(recorder()).send();
		idleUntilCalled();
		assertEquals("[success soup main]", calls.toString());

		Map<String, String> query = new HashMap<String, String>();
		for (String pair : this.query.split("&")) {
			query.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
		}
		// Only des and version are sent in clear, so every other param must be inside des, and
		// version must not appear in it as well.
		assertEquals(2, query.size());
		assertTrue(query.get("des").matches("[0-9a-f]+"));
		assertEquals("1", query.get("version"));
		Map<String, String> params = decryptParams(query.get("des"));
		// account is present but empty, token is present, and screenSize has the form
		// width*height, for example 480*800.
		assertEquals("", params.get("account"));
		assertTrue(params.containsKey("token"));
		assertTrue(params.get("screenSize").matches("\\d+\\*\\d+"));
		assertFalse(params.containsKey("version"));
	}

	@Test
	public void statusAbove200CountsAsReachedAndNetworkErrorAsNot() throws Exception {
		status = 404;
		// A 404 still counts as having reached the server, since a response came back.
		AsyncProviderTask task = new AsyncProviderTask(new ClassificationProtocol(recorder()));
		task.send();
		assertTrue(task.isConnectToSever());

		// With the server stopped the connection fails: the task reports the server as not
		// reached, and the failure arrives as -4 once the main looper runs.
		server.stop(0);
		task = new AsyncProviderTask(new ClassificationProtocol(recorder()));
		task.send();
		assertFalse(task.isConnectToSever());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed -4", calls.get(calls.size() - 1));
	}

	@Test
	public void cancelWhileLoadingReportsOnlyCancel() throws Exception {
		// hold keeps the response back until cancel has been called while the request is in
		// flight.
		hold = new CountDownLatch(1);
		ClassificationProtocol protocol = new ClassificationProtocol(recorder());
		protocol.send();
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		protocol.cancel();
		hold.countDown();
		idleUntilCalled();
		// The extra wait and idle give a late success or failure time to show up, so only a lone
		// cancel passes.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", calls.toString());
	}

	@Test
	public void offlineFailsAtOnceWithoutRequest() throws Exception {
		Context context = AppApplication.getContext();
		// With no active network, the provider fails at once with ERROR_NETWORK_UNAVAILABLE.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ClassificationProtocol(recorder()).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed " + NewPostEntityProvider.ERROR_NETWORK_UNAVAILABLE + "]", calls.toString());
		// requested still at 1 shows that no request reached the server.
		assertEquals(1, requested.getCount());
	}
}
