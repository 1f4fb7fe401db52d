/*
 * Handles XMPP packets delivered by XmppClientStack, which registers this listener for SASL
 * failures at connect and for chat messages at login. Each message has its sequence numbers
 * stored. When its msgType is push or msg, it is also broadcast to the app and reported back as
 * one delivered push through a refresh operation on the service's request queue. A SASL failure
 * whose condition embeds a host switches the service to that host and restarts it.
 */
package com.ralsadex.push.android.service.network;

import android.content.Intent;
import android.util.Log;

import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.ServerConfig;
import com.ralsadex.push.android.service.util.IntentUtils;
import com.ralsadex.push.android.service.message.AppPushCount;
import com.ralsadex.push.android.service.message.MessageStore;
import com.ralsadex.push.android.service.operation.ConnectionInfo;
import com.ralsadex.push.android.service.operation.Operation;
import com.ralsadex.push.android.service.operation.OperationChain;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLMechanism;

/**
 * Listens for XMPP packets sent by the server.
 * 
 */
public final class NotificationPacketListener implements PacketListener {

	private PushService pushService;

	public NotificationPacketListener(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public final void processPacket(Packet packet) {
		Log.d("NotificationPacketListener", "processPacket() packet=" + packet);

		if (packet instanceof Message) {
			Log.e("jdoe", packet.toXML() + "");
			Log.d("NotificationPacketListener",
					"processPacket() packet=" + packet.toXML());
			Message message = (Message) packet;
			String content = message.getBody();
			// Message properties are cast to String, so a property sent with another type raises
			// ClassCastException here.
			String appId = (String) message.getProperty("appId");
			String userId = (String) message.getProperty("userId");
			String pushType = (String) message.getProperty("pushType");
			String msgType = (String) message.getProperty("msgType");
			String appSeq = (String) message.getProperty("appSeq");
			String userSeq = (String) message.getProperty("userSeq");
			String version = (String) message.getProperty("version");

			String receiveDate = message.getBody();

			// This runs before any type check, so the app and user sequence numbers are saved for
			// every message, not only for pushes.
			MessageStore.getInstance(pushService).saveMessage(appId, userId,
					appSeq, userSeq);
			Log.d("NotificationPacketListener", "processPacket() content="
					+ content);
			Log.d("NotificationPacketListener", "processPacket() appId=" + appId);
			Log.d("NotificationPacketListener", "processPacket() userId="
					+ userId);
			Log.d("NotificationPacketListener", "processPacket() pushType="
					+ pushType);
			Log.d("NotificationPacketListener", "processPacket() msgType="
					+ msgType);
			Log.d("NotificationPacketListener", "processPacket() appSeq="
					+ appSeq);
			Log.d("NotificationPacketListener", "processPacket() version="
					+ version);

			// Only the push and msg types reach the app; other message types are stored and logged
			// but not delivered.
			if ("push".equals(msgType) || "msg".equals(msgType)) {
				PushBroadcaster.sendPush(pushService,
						content,
						appId,
						userId, pushType);
			}

			// Skipped when the service has no request queue, so delivery to the app does not
			// depend on the report being sent.
			if (("push".equals(msgType) || "msg".equals(msgType))
					&& pushService.getRequestQueue() != null) {

				// 这个地方应该每条推送就发个对应信息上去
				ConnectionInfo info = new ConnectionInfo();
				// Each report carries a count of 1 for this one app, so every delivered push is
				// reported on its own.
				info.appId = appId;
				AppPushCount apc = new AppPushCount();
				apc.setAppId(appId);
				apc.setPushCount("1");
				info.appPushCounts = new ArrayList<AppPushCount>();
				info.appPushCounts.add(apc);

				OperationChain chain = new OperationChain(pushService);
				chain.addRefresh(info);

				Operation operation = chain.getHead();

				pushService.getRequestQueue().submit(operation);
			}
		} else if (packet instanceof SASLMechanism.Failure) {
			SASLMechanism.Failure fail = (SASLMechanism.Failure) packet;
			Log.d("NotificationPacketListener", "processPacket() condition="
					+ fail.getCondition());
			// The host is the part after the first underscore, with the remaining underscores
			// turned into dots; e.g. a condition a_b_c gives b.c.
			final String host = fail.getCondition().substring(
					fail.getCondition().indexOf("_") + 1).replace("_", ".");
			// A condition with no underscore would yield its whole text as the host, so it is
			// excluded. A host equal to the stored one causes no restart.
			if (fail.getCondition().indexOf("_") >= 0 && !host.equals(PushStore
					.getHost(pushService))) {

				 // The new host is set both in the static ServerConfig and in PushStore.
				 ServerConfig.HOST = host;
				 PushStore.setHost(pushService, host);
				 Intent serviceIntent = new Intent();
				 serviceIntent.setAction("com.ralsadex.push.android.service.action.PUSH_SERVICE");
				 serviceIntent.putExtra("flag", 1);
				 serviceIntent.setPackage(pushService.getPackageName());
				 // Sends the push service action with flag 1 as an explicit intent within this
				 // package, the same intent PushConnectionResultListener builds.
				 pushService
				 .startService(IntentUtils.toExplicit(pushService,
				 serviceIntent));
			}
		}

	}
}
