/*
 * Maps a PushHttpRequest onto an Apache HttpClient GET or POST for its full URL. It executes the
 * request synchronously on the calling thread and returns the raw HttpResponse for HttpNetwork to
 * inspect.
 */
package com.ralsadex.push.android.service.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;

import com.ralsadex.push.android.service.PushHttpRequest;

/**
 * HTTP请求处理器<br>
 * 可以执行HTTP GET/POST请求
 */
public final class HttpStack {
	/**
	 * 用于执行HTTP请求
	 */
	protected final HttpClient httpClient;

	public HttpStack(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * 根据request的类型选择合适的HTTP协议，通过HTTP协议同步执行Request
	 */
	public final HttpResponse performRequest(
			PushHttpRequest request) throws IOException {
		HttpUriRequest httpRequest = null;
		// Type 0 is GET and 1 is POST; any other type is rejected with IllegalStateException
		// before any connection is tried.
		switch (request.getType()) {
		case 0:
			httpRequest = new HttpGet(request.getFullUrl2());
			break;
		case 1:
			httpRequest = new HttpPost(request.getFullUrl2());
			break;
		default:
			throw new IllegalStateException("");
		}
		// Connection timeout in milliseconds, set on the request's own parameters so that it
		// applies to this request.
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(),
                5000);
		return httpClient.execute(httpRequest);
	}

}
