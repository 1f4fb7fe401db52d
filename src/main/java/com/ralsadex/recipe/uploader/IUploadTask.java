/*
 * Lets a caller stop an upload task's unfinished children.
 */
package com.ralsadex.recipe.uploader;

public interface IUploadTask {
	/**
	 * 取消未完成任务
	 */
	public void cancelTask();
}
