/*
 * Runs a push HTTP request through HttpStack and turns a 200 response into a NetworkResponse that
 * carries the body bytes. The body is read in 1024-byte chunks into a PooledByteArrayOutputStream.
 * Both the chunk buffer and the stream's backing array come from one shared ByteArrayPool and go
 * back to it once reading ends. Any other status, or an I/O or protocol failure, yields null, as
 * the Network contract allows.
 */
package com.ralsadex.push.android.service.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.Request;

/**
 * 通过HTTP协议 HttpStack读取 {@link NetworkResponse}
 */
public final class HttpNetwork implements Network {

	/**
	 * Total bytes the shared pool may keep; arrays longer than this are never pooled.
	 */
	private static int POOL_SIZE = 4096;

	private ByteArrayPool pool = new ByteArrayPool(POOL_SIZE);

	private HttpStack httpStack;

	@Override
	public Packet2 execute(Request request) {
		// The cast means only PushHttpRequest instances may be passed; any other request fails
		// with ClassCastException.
		return executeRequest((PushHttpRequest) request);
	}

	public HttpNetwork(HttpStack httpStack) {
		this.httpStack = httpStack;
	}

	private Packet2 executeRequest(
			PushHttpRequest request) {
		Log.d("HttpNetwork", "performRequest request="
				+ request.getClass().getName());
		try {
			HttpResponse httpResponse = httpStack.performRequest(request);
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Log.d("HttpNetwork", "performRequest statusCode=" + statusCode);
			if (statusCode == 200) {
				byte[] responseContents = readEntity(httpResponse.getEntity());
				Log.d("HttpNetwork", "performRequest responseContents="
						+ responseContents);
				// Construct a successful response.
				return new NetworkResponse(statusCode, responseContents, null);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取HTTP响应的内容
	 */
	private byte[] readEntity(HttpEntity entity) throws IOException {
		// getContentLength is -1 when the length is unknown; the stream then starts from its
		// 256-byte minimum and grows as data arrives.
		PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(pool,
				(int) entity.getContentLength());
		byte[] buf = null;
		InputStream in = null;
		try {
			in = entity.getContent();
			buf = pool.getBuf(1024);
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			// toByteArray copies only the written bytes, so the result stays valid after close
			// hands the backing array back to the pool.
			return out.toByteArray();
		} finally {
			try {
				// Releases the entity even when reading failed; a failure here is ignored so that
				// the buffers below are still returned.
				entity.consumeContent();
			} catch (IOException e) {
			}
			// Runs on every path; if getBuf was never reached, buf is null, which returnBuf
			// ignores.
			pool.returnBuf(buf);
			out.close();
		}
	}
}
