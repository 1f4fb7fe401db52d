/*
 * Describes what a provider gives EntityLoader and HttpLoader for one request: parameters, URL,
 * POST or GET, whether to DES-encrypt, and the outcome callbacks. EntityLoader calls one of
 * onSuccess, onCancel or onError for each result HttpLoader reports to it.
 */
package com.ralsadex.base.http;

import java.util.Map;

/**
 * Http 访问过程中使用的数据
 */
public interface HttpProvider {

	/**
	 * 发送请求的参数
	 * 
	 * <p>
	 * GET请求模式时，key-value将被拼接到URL地址中，使用UTF-8编码encode
	 * 
	 * <br>
	 * POST模式时，数据设置到httpEntity中
	 * 
	 * <p/>
	 * 
	 * @return 包含key-value的key-value map
	 */
	public Map<String, String> getParams();

	/**
	 * 向服务器请求数据时，会调用此方法获取url
	 * 
	 * @return 请求的Url
	 */
	public String getURL();

	/**
	 * 是否使用POST传递参数
	 * 
	 * @return true 使用POST; false 以GET方式传递参数
	 */
	public boolean supportPost();
	
	/**
	 * When true, HttpLoader sends the parameters as one DES-encrypted des value plus version,
	 * instead of as separate fields.
	 */
	public boolean supportDesencrypt();

	/**
	 * 请求成功
	 */
	public void onSuccess();

	/**
	 * 请求主动/被动 取消
	 */
	public void onCancel();

	/**
	 * 请求错误/失败
	 * 
	 * @param ret
	 *            错误码
	 * @param httpStatusCode
	 *            HTTP状态码例如：（Http404表示未找到页面文件，Http500表示服务器内部错误）
	 */
	public void onError(int ret, int httpStatusCode);

}
