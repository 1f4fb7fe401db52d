/*
 * Event describing update-flow progress: an UE_ code, a status and the version it concerns.
 */
package com.ralsadex.update.base;

public class UpdateEvent {
	public int event;

	public int status;

	public NewVersionInfo versionInfo;

	public final static int UE_COMPLETE = 1;

	public final static int UE_NEW_VERSION = 2;

	public final static int UE_DOWNLOADING = 3;

	public final static int UE_FAIL = 4;
	
	public final static int UE_DOWNLOAD_START = 5;
	
}
