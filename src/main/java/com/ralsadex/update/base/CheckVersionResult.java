/*
 * Async data event that also carries the newer version found by a check.
 */
package com.ralsadex.update.base;

import com.ralsadex.update.http.AsyncDataEvent;

public class CheckVersionResult extends AsyncDataEvent {
	public NewVersionInfo newVersionInfo;
}
