/*
 * Runs delayed tasks on one shared background thread and keeps the pending ones by integer id so
 * they can be cancelled. The id map is guarded by the IoTimer lock, which both callers and the
 * timer thread take.
 */
package com.ralsadex.base.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 共享定时器，任务在定时器线程执行（非主线程）
 */
public class IoTimer {

	private static IoTimer sTimer;

	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

	private final Map<Integer, ScheduledFuture<?>> mTimers = new HashMap<Integer, ScheduledFuture<?>>();

	/** 定时器id从1开始，0表示无效 */
	private int mLastId;

	public static synchronized IoTimer shareTimer() {
		if (sTimer == null) {
			sTimer = new IoTimer();
		}
		return sTimer;
	}

	/**
	 * @param delay 延时，毫秒
	 * @return 定时器id，用于cancelTimer
	 */
	public synchronized int scheduleTimer(long delay, final Runnable task) {
		final int id = ++mLastId;
		mTimers.put(id, mExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				// scheduleTimer holds this lock while it stores the future, so even with zero
				// delay the removal waits until the entry is in the map; the lock is released
				// before task.run, so a long task never blocks scheduling.
				synchronized (IoTimer.this) {
					mTimers.remove(id);
				}
				task.run();
			}
		}, delay, TimeUnit.MILLISECONDS));
		return id;
	}

	public synchronized void cancelTimer(int id) {
		// Once a task has started, its entry is already gone and cancelling does nothing.
		ScheduledFuture<?> future = mTimers.remove(id);
		if (future != null) {
			// false leaves a task that is already running uninterrupted.
			future.cancel(false);
		}
	}
}
