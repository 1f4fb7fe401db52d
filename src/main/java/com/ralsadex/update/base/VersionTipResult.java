/*
 * Async data event carrying the fetched version tip texts.
 */
package com.ralsadex.update.base;

import com.ralsadex.update.http.AsyncDataEvent;

public class VersionTipResult extends AsyncDataEvent {
	public VersionTipInfo mVersionTipInfo;
}
