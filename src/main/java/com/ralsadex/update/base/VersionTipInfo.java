/*
 * Version tip texts for the update prompt, the no-update message and the notification.
 */
package com.ralsadex.update.base;

public class VersionTipInfo {
	public String update_ask_tip;

	public String update_no_need;

	public String update_notification_tips;
}
