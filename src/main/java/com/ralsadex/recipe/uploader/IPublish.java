/*
 * Entry point for a publish: takes the data to publish and a result callback.
 */
package com.ralsadex.recipe.uploader;

public interface IPublish {
	void runTask(Object object, IPublishCallBack callback);
}
