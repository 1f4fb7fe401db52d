/*
 * Reason codes for why an update did or did not go ahead, from no new version to an update already
 * running.
 */
package com.ralsadex.update.base;

public class UpdateError {
	public final static int NONE = 0;

	public final static int NO_NEW_VERSION = 1;

	public final static int NO_NEED_UPGRADE = 2;

	public final static int NOT_AGREE = 3;

	public final static int ALREADY_UPDATING = 4;

	public final static int IGNORE_AUTO_UPDATE = 5;
}
