package com.ralsadex.base.http;

/**
 * 请求结果回调，均在主线程调用
 */
public interface IProviderCallback<T> {

	/**
	 * 请求成功
	 * 
	 * @param result 解析得到的结果，可能为null
	 */
	public void onSuccess(T result);

	/**
	 * 请求失败
	 * 
	 * @param code 错误码
	 * @param msg 错误描述
	 * @param extra 附加数据
	 */
	public void onFailed(int code, String msg, Object extra);

	/**
	 * 请求被取消
	 */
	public void onCancel();
}
