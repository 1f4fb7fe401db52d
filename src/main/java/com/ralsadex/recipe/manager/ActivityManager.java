package com.ralsadex.recipe.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, so that exitAll can close every one of them.
 */
public class ActivityManager {
	/**
	 * Touched only inside synchronized methods, so additions, removals and exitAll do not
	 * interleave across threads.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * The holder class is loaded only on the first call, so the single instance is created lazily
	 * and the JVM's class loading makes that thread-safe.
	 */
	public static ActivityManager getInstance() {
		return SingleHolder._instance;
	}

	private static class SingleHolder {
		private static final ActivityManager _instance = new ActivityManager();
	}

	private ActivityManager() {
	}

	/**
	 * Adds without checking for duplicates; registering the same activity twice lists it twice,
	 * and one remove takes out only one entry.
	 */
	public synchronized void activityCreate(Activity activity) {
		activities.add(activity);
	}

	public synchronized void activityDestory(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every activity still listed and forgets them.
	 */
	public synchronized void exitAll() {
		// Loops over a copy, so an activityDestory that removes an entry while the loop runs
		// cannot disturb it; activities that are already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clears the list at once instead of waiting for each activity to remove itself.
		activities.clear();
	}
}
