/*
 * Common contract for transports that take a request and may return a packet, with null meaning no
 * response.
 */
package com.ralsadex.push.android.service.network;

import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.Request;

public interface Network<T extends Request> {
	
	/**
	 * @return the response to the request, or null
	 */
	public Packet2 execute(T request);
}
