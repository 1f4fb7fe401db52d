/*
 * Base for request objects. send hands this object to a new EntityLoader, and the
 * PostEntityProvider methods supply the URL and inputs. parse turns the reply into a result via
 * onResponse and setResult, and onSuccess, onError and onCancel each post the matching
 * IProviderCallback call to the UI thread.
 */
package com.ralsadex.base.http;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.thread.HandlerUtils;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 协议基类：子类提供url、参数，并在onResponse中解析返回的字符串，用setResult保存结果。
 * 结果通过IProviderCallback在主线程回调。
 * 
 * <p>
 * 字段为transient：子类会被Gson序列化、保存到数据库（AsyncProviderTask）
 */
public abstract class NewPostEntityProvider<T> implements PostEntityProvider {

	/** 网络不可用，请求没有发出 */
	public static final int ERROR_NETWORK_UNAVAILABLE = -1;

	/** 返回内容为空或读取失败 */
	public static final int ERROR_EMPTY_RESPONSE = -4;

	private transient IProviderCallback<T> mCallback;

	private transient T mResult;

	private transient EntityLoader mLoader;

	public NewPostEntityProvider() {
	}

	public NewPostEntityProvider(IProviderCallback<T> callback) {
		mCallback = callback;
	}

	public IProviderCallback<T> getCallback() {
		return mCallback;
	}

	protected void setResult(T result) {
		mResult = result;
	}

	public T getResult() {
		return mResult;
	}

	/**
	 * 异步发送请求
	 */
	public void send() {
		send(false);
	}

	/**
	 * @param sync true时在当前线程执行请求；onSuccess/onError/onCancel仍post到主线程执行
	 */
	public void send(boolean sync) {
		// 每次发送使用新的loader，同一个协议对象可以重复发送
		EntityLoader loader = new EntityLoader(this);
		// Kept so that cancel reaches the loader of the latest send; an earlier send still in
		// flight is no longer reachable from here.
		mLoader = loader;
		if (!loader.load(sync)) {
			onError(ERROR_NETWORK_UNAVAILABLE, 0);
		}
	}

	public void cancel() {
		EntityLoader loader = mLoader;
		if (loader != null) {
			loader.cancel();
		}
	}

	public abstract String getURL();

	/**
	 * 服务器返回的字符串，子类解析后调用setResult
	 */
	public abstract void onResponse(String response);

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public Map<String, byte[]> getPostEntities() {
		return null;
	}

	@Override
	public Map<String, File> getPostFiles() {
		return null;
	}

	@Override
	public boolean supportPost() {
		return false;
	}

	@Override
	public boolean supportDesencrypt() {
		return true;
	}

	/**
	 * 以UTF-8读取返回内容交给onResponse
	 * 
	 * @return 0成功，内容为空或读取失败返回-4
	 */
	@Override
	public int parse(HttpEntity response) {
		String body;
		try {
			// Any failure while reading, as well as an empty body, gives -4, and onResponse is
			// then skipped.
			body = EntityUtils.toString(response, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_EMPTY_RESPONSE;
		}
		if (StringUtils.isEmpty(body)) {
			return ERROR_EMPTY_RESPONSE;
		}
		onResponse(body);
		return 0;
	}

	@Override
	public void onSuccess() {
		// Callback and result are read once before posting, so the UI thread sees this
		// completion's values even if the object is sent again meanwhile.
		final IProviderCallback<T> callback = mCallback;
		final T result = mResult;
		if (callback != null) {
			HandlerUtils.runUITask(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(result);
				}
			});
		}
	}

	@Override
	public void onCancel() {
		final IProviderCallback<T> callback = mCallback;
		if (callback != null) {
			HandlerUtils.runUITask(new Runnable() {
				@Override
				public void run() {
					callback.onCancel();
				}
			});
		}
	}

	@Override
	public void onError(final int ret, final int httpStatusCode) {
		final IProviderCallback<T> callback = mCallback;
		if (callback != null) {
			HandlerUtils.runUITask(new Runnable() {
				@Override
				public void run() {
					// The message carries both codes; for example, ret -2 with no reply gives
					// "http error -2, status 0". extra is always null.
					callback.onFailed(ret, "http error " + ret + ", status " + httpStatusCode, null);
				}
			});
		}
	}
}
