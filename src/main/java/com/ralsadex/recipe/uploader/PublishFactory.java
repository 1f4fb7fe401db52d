package com.ralsadex.recipe.uploader;

import android.app.Activity;

/**
 * <p>
 * 发布工厂
 * </p>
 * 
 */
public class PublishFactory {
	/**
	 * 产生复杂发布线程
	 * 
	 * @param mActivity
	 *            当前界面
	 * @return
	 */
	public static IPublish generatorPublish(Activity mActivity) {
		// Returns a new task on each call. A PublishTask accepts its image batch only once, so it
		// should not be reused.
		return new PublishTask(mActivity);
	}

	/**
	 * 产生半成品发布线程
	 * 
	 * @param mActivity
	 *            当前界面
	 * @return
	 */
	public static IPublish generatorShowPublish(Activity mActivity) {
		return new SimplePublishTask(mActivity);
	}

}
