/*
 * Posts a task to the main thread's queue; it runs later, even when called from the main thread.
 */
package com.ralsadex.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

	/**
	 * 把任务post到主线程执行
	 */
	public static void runUITask(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
