/*
 * Adapts generic requests to XmppClientStack by casting each one to ConnectRequest and dispatching
 * on its type. Type 10 connects to the request's host and port, 11 logs in with its channel id and
 * token, and 12 disconnects.
 */
package com.ralsadex.push.android.service.network;

import com.ralsadex.push.android.service.ConnectRequest;
import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.Request;

public final class XmppRequestHandler implements Network {

	XmppClientStack xmppClient;

	@Override
	public Packet2 execute(Request request) {
		ConnectRequest realRequest = (ConnectRequest) request;

		// 10: connect, 11: login, 12: disconnect
		switch (realRequest.getType()) {
		case 10: {
			String host = realRequest.getHost();
			int port = realRequest.getPort();
			xmppClient.connect(host, port);
		}
			break;
		case 11: {
			String channelId = realRequest.getChannelId();
			String token = realRequest.getToken();
			xmppClient.login(channelId, token);
		}
			break;
		case 12: {
			String channelId = realRequest.getChannelId();
			String token = realRequest.getToken();
			xmppClient.disconnect(channelId, token);
		}
			break;
		}
		// The result is always null; outcomes arrive through the stack's ConnectionResultListener
		// instead.
		return null;
	}

	public XmppRequestHandler(XmppClientStack xmppService) {
		this.xmppClient = xmppService;
	}

}
