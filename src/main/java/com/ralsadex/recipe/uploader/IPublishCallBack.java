package com.ralsadex.recipe.uploader;

/**
 * PublishTask dismisses its dialog before calling any of these. None fires when the network is
 * unavailable.
 */
public interface IPublishCallBack {
	/**
	 * 发布成功
	 */
	void onSuccess();

	/**
	 * 发布失败
	 * 
	 * @param errorMsg
	 *            失败信息
	 */
	void onFail(String errorMsg);

	/**
	 * 取消发布
	 */
	void onCancel();
}
