/*
 * Contract for a network loader: load starts a request and reports whether it began, and cancel
 * stops one in progress.
 */
package com.ralsadex.base.http;

public interface AbortableInternetLoader {
	/** 开始加载 */
	public abstract boolean load();

	/** 取消加载 */
	public abstract void cancel();
}
