/*
 * ThreadFactory whose threads set their Android priority on entry and then run the task. Each
 * thread is named from a shared counter.
 */
package com.ralsadex.recipe.utils;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes named threads that run at an Android thread priority, e.g.
 * Process.THREAD_PRIORITY_BACKGROUND. The thread is returned unstarted.
 */
public class PriorityThreadFactory implements ThreadFactory {

	private final String mName;
	private final int mPriority;
	/**
	 * Numbers threads from 0 in creation order, e.g. name-0, name-1; atomic because newThread may
	 * be called from several threads.
	 */
	private final AtomicInteger mNumber = new AtomicInteger();

	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				// The Android priority applies to the calling thread, so it is set from inside.
				Process.setThreadPriority(mPriority);
				r.run();
			}
		}, mName + '-' + mNumber.getAndIncrement());
	}
}
