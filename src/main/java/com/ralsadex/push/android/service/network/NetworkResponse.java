/*
 * Immutable holder for a response status code and body bytes, returned as a Packet2 by
 * HttpNetwork.
 */
package com.ralsadex.push.android.service.network;

import com.ralsadex.push.android.service.Packet2;

/**
 * 网络响应，封装了状态码及响应数据
 */
public final class NetworkResponse implements Packet2 {

	/**
	 * 状态码
	 */
	public final int statusCode;

	/**
	 * 响应数据
	 */
	public final byte[] data;

	/**
	 * 响应消息
	 */
	public final String message;

	/**
	 * Constructor
	 * 
	 * @param statusCode
	 *            the HTTP status code
	 * @param data
	 *            the response body
	 * 
	 */
	public NetworkResponse(int statusCode, byte[] data, String message) {
		this.statusCode = statusCode;
		// The array is stored as passed, not copied, so the caller must not change it afterwards.
		this.data = data;
		this.message = null;
	}
}
