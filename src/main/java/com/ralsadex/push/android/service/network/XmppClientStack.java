/*
 * Owns the single XMPP connection of the push service and carries out connect, login and
 * disconnect as XmppRequestHandler dispatches them. connect must come before login: it creates the
 * connection, registers the notification IQ parser and a SASL-failure listener, and reports the
 * outcome through ConnectionResultListener. login authenticates, adds the connection and message
 * listeners and reports the result. It then announces the app ids stored in PushStore as active.
 * sendDeactivation announces a single app as inactive over the same connection.
 */
package com.ralsadex.push.android.service.network;

import android.util.Log;

import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.PushStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;

public final class XmppClientStack {

	private PushService context;

	private XMPPConnection connection;

	private ConnectionListener connectionListener;

	private PacketListener packetListener;

	private ConnectionResultListener callback;

	public XmppClientStack(PushService context,
			ConnectionListener connectionListener,
			PacketListener packetListener, ConnectionResultListener callback) {
		this.context = context;
		this.connectionListener = connectionListener;
		this.packetListener = packetListener;
		this.callback = callback;
	}

	/**
	 * 处理连接到服务器
	 */
	public final void connect(String host, int port) {
		Log.d("XmppClientStack", "handleConnection() host=" + host + " port="
				+ port);

		// An open connection is reused, so a repeated connect request does not open a second one.
		if (connection != null && connection.isConnected()) {
			return;
		}

		// hosts 设置（HostNameResolver）可把主机指到别的地址和端口，与 HTTP 主机相同
		String address = host;
		try {
			// The host is wrapped as an http URL only so that HostNameResolver can map it. The
			// resolved host, and any explicit port, replace the given ones; if the result is not a
			// valid URL, the original host and port stay.
			URL url = new URL(HostNameResolver.resovleURL("http://" + host));
			address = url.getHost();
			if (url.getPort() != -1) {
				port = url.getPort();
			}
		} catch (MalformedURLException e) {
		}

		// Create the configuration for this new connection
		ConnectionConfiguration connConfig = new ConnectionConfiguration(address,
				port);
		// TLS is mandatory, so a server that cannot secure the stream makes connect fail.
		connConfig.setSecurityMode(SecurityMode.required); // 用于SSL加密
		connConfig.setSASLAuthenticationEnabled(true); // 用于登录验证

		// configuration of connection
		connection = new XMPPConnection(connConfig);
		try {
			connection.connect();

			// addIQProvider(...)方法的作用是给单个XML标签或者特定命名空间中的所有标签注册一个扩展解析器
			ProviderManager pm = ProviderManager.getInstance();
			pm.addIQProvider("tcl-notification", "androidpn:iq:notification",
					new NotificationIQProvider());

			Log.d("XmppClientStack", "handleConnection() successfully");

			// 保存连接的主机（Smack 3.2.1 不公开 socket）
			Log.d("XmppClientStack", "msmith----------" + host);
			// The host as given, not the resolved address, is saved; NotificationPacketListener
			// compares redirect hosts against this stored value.
			PushStore.setHost(context, host);
			// register packet listener
			PacketFilter loginFailureFilter = new PacketTypeFilter(
					SASLMechanism.Failure.class);
			// At this point the listener only sees SASL failures; messages are added at login.
			connection.addPacketListener(packetListener, loginFailureFilter);
			if (callback != null) {
				// State 1 means connected and 0 means failed, which is how
				// PushConnectionResultListener reads it.
				callback.onConnected(1);
			}

		} catch (XMPPException e) {
			if (callback != null) {
				callback.onConnected(0);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 处理与服务器断开连接
	 */
	public final void disconnect(String channelId, String token) {
		Log.d("XmppClientStack", "handleDisconnection() channelId=" + channelId);

		// Only an open connection is closed; channelId serves only for logging and token is not
		// used.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	/**
	 * 处理登录(权限验证)
	 */
	public final void login(String channelId, String token) {
		Log.d("XmppClientStack", "handleLogin() channelId=" + channelId);
		Log.d("XmppClientStack", "isAuthenticated() connection=" + connection);
		if (connection != null) {
			Log.d("XmppClientStack", "isAuthenticated() isConnected="
					+ connection.isConnected());
			Log.d("XmppClientStack", "isAuthenticated() isAuthenticated="
					+ connection.isAuthenticated());
		}
		// Logs in unless the connection is already open and authenticated; in that case, only the
		// active app ids are sent again.
		if (!(connection != null && connection.isConnected() && connection
				.isAuthenticated())) {
			try {
				// The channel id and token are the credentials, with the fixed resource android.
				connection.login(channelId, token, "android");

				if (connectionListener != null) {
					connection.addConnectionListener(connectionListener);
				}
				// packet listener
				// packet filter
				PacketFilter packetFilter = new PacketTypeFilter(Message.class);
				// The same listener instance now also receives chat messages, next to the
				// SASL-failure registration made in connect.
				connection.addPacketListener(packetListener, packetFilter);
				Log.d("XmppClientStack", "handleLogin() Log in successfully!");
				if (callback != null) {
					// Success is reported before the app ids are sent, so an exception while
					// sending is caught below and also reported as onLoggedIn(0), after the
					// success call.
					callback.onLoggedIn(1);
				}

				sendActiveAppIds(channelId);
			} catch (XMPPException e) {
				if (callback != null) {
					callback.onLoggedIn(0);
				}
				e.printStackTrace();
			} catch (Exception e) {
				if (callback != null) {
					callback.onLoggedIn(0);
				}
				e.printStackTrace();
			}
		} else {
			sendActiveAppIds(channelId);
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(Message message) {
		connection.sendPacket(message);
	}

	/**
	 * 发送登录时所有应用的信息
	 * @param channelId
	 */
	private void sendActiveAppIds(String channelId) {
		List<String> appIdList = PushStore.getAppIds(context);
		// With no stored app ids, no message is sent.
		if (appIdList.size() == 0) {
			return;
		}
		StringBuffer appIdSB = new StringBuffer();
		// Joins the ids with commas and no trailing comma; e.g. ids a and b give a,b.
		for (int i = 0; i < appIdList.size(); i++) {
			if (i == appIdList.size() - 1) {
				appIdSB.append(appIdList.get(i));
			} else {
				appIdSB.append(appIdList.get(i) + ",");
			}
		}
		Log.e("rroe", "----" + appIdSB.toString());
		Message message = new Message();
		// The body uses event 0 and active 100 for the listed apps, while sendDeactivation uses
		// -100 for a single app.
		message.setBody("{'event':'0','active':'100','appId':'"
				+ appIdSB.toString() + "'}");
		// Sender and recipient are both the channel's own address at the fixed domain.
		message.setFrom(channelId + "@pre.push.service.example");
		message.setTo(channelId + "@pre.push.service.example");
		sendMessage(message);
	}
	
	public final void sendDeactivation(String channelId, String appId) {
		Message message = new Message();
		message.setBody("{'event':'0','active':'-100','appId':'"
				+ appId + "'}");
		message.setFrom(channelId + "@pre.push.service.example");
		message.setTo(channelId + "@pre.push.service.example");
		sendMessage(message);
	}

}
