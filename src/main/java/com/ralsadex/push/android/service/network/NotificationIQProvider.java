/*
 * Parses the contents of a notification IQ into a NotificationIQ, pulling events until the closing
 * notification tag. It is registered with Smack's ProviderManager in XmppClientStack.connect.
 */
package com.ralsadex.push.android.service.network;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public final class NotificationIQProvider implements IQProvider {

	@Override
	public final IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();

		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// nextText reads the element's text and leaves the parser on that element's end
				// tag, so the next pass continues after this child; unknown tags are skipped.
				if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				}
				if ("title".equals(parser.getName())) {
					notification.setTitle(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
				}
				if ("uri".equals(parser.getName())) {
					notification.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the closing notification tag stops the loop; end tags of children such as
				// title are passed over.
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notification;
	}

}
