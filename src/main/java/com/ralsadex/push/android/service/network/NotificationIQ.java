/*
 * Smack IQ packet for the notification namespace, filled field by field by NotificationIQProvider.
 */
package com.ralsadex.push.android.service.network;

import org.jivesoftware.smack.packet.IQ;

public final class NotificationIQ extends IQ {

	private String id;

	private String apiKey;

	private String title;

	private String message;

	private String uri;

	@Override
	public final String getChildElementXML() {
		// Writes only the notification element in its namespace, plus an id child when id is set;
		// apiKey, title, message and uri are held but not serialized.
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("notification").append(" xmlns=\"").append(
				"androidpn:iq:notification").append("\">");
		if (id != null) {
			buf.append("<id>").append(id).append("</id>");
		}
		buf.append("</").append("notification").append("> ");
		return buf.toString();
	}

	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

}
