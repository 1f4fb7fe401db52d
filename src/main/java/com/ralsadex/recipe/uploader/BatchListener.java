package com.ralsadex.recipe.uploader;

import java.util.List;

/**
 * 批量任务完成的回调
 * 
 */
public interface BatchListener<T> {
	/**
	 * 全部处理完成
	 * 
	 * @param result
	 */
	public void onBatchTaskFinish(List<T> result);
}
