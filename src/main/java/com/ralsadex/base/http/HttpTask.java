/*
 * Adapts the update module's HttpTask to a callback that also gets the HTTP status. A private
 * parent callback forwards onPrepared and routes onCompleted through complete, which reports 200
 * on success and otherwise the code kept by onHttpError. run and cancel share the flags under this
 * object's lock, plus the mFinished latch, so a task cancelled while queued never runs.
 */
package com.ralsadex.base.http;

import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * update模块的HttpTask，不作为线程启动：在调用者线程（同步）或HttpLoader的线程池中执行run()，
 * 回调时带上http返回码。
 */
public class HttpTask extends com.ralsadex.update.http.HttpTask {

	final HttpRequestBase mHttpRequest;

	HttpCallback mHttpCallback;

	/** 服务器返回的非200状态码，没有收到回应时为0 */
	int mStatusCode;

	boolean mStarted;

	boolean mAborted;

	boolean mCompleted;

	final CountDownLatch mFinished = new CountDownLatch(1);

	public HttpTask(HttpRequestBase request) {
		super(request);
		mHttpRequest = request;
		super.setCallback(new com.ralsadex.update.http.HttpTask.HttpCallback() {

			@Override
			public void onPrepared() {
				if (mHttpCallback != null) {
					mHttpCallback.onPrepared();
				}
			}

			@Override
			public void onCompleted(int status, HttpEntity content) {
				// For example, a 404 reply reaches onHttpError with cause 404, so the callback
				// gets a non-zero status with 404. A success gets 200 whatever mStatusCode holds.
				complete(status, content, status == 0 ? HttpStatus.SC_OK : mStatusCode);
			}
		});
	}

	public void setCallback(HttpCallback callback) {
		mHttpCallback = callback;
	}

	@Override
	protected void onHttpError(int err, int cause) {
		// 服务器返回非200时cause为http状态码，其余情况为负数或0
		mStatusCode = cause > 0 ? cause : 0;
		super.onHttpError(err, cause);
	}

	@Override
	public void run() {
		synchronized (this) {
			// 排队时已被取消，cancel()已经回调过
			if (mAborted) {
				return;
			}
			mStarted = true;
		}
		try {
			super.run();
		} finally {
			// Counted down even when run throws, so a waiting cancel is released.
			mFinished.countDown();
		}
	}

	/**
	 * 每个任务只回调一次；取消之后的结果或错误都报告为取消(-5)
	 */
	private void complete(int status, HttpEntity content, int httpStatusCode) {
		synchronized (this) {
			if (mCompleted) {
				return;
			}
			// Set under the lock so that a racing cancel and a real result deliver only one
			// callback; the callback itself runs outside the lock.
			mCompleted = true;
			if (mAborted) {
				status = -5;
				content = null;
				httpStatusCode = 0;
			}
		}
		if (mHttpCallback != null) {
			mHttpCallback.onCompleted(status, content, httpStatusCode);
		}
	}

	/**
	 * 中断请求，返回时取消回调(-5)已经完成；尚在排队的任务直接回调取消，之后不再执行
	 */
	@Override
	public void cancel() {
		boolean started;
		synchronized (this) {
			if (mAborted || mCompleted) {
				return;
			}
			mAborted = true;
			started = mStarted;
		}
		if (!started) {
			complete(-5, null, 0);
			return;
		}
		mHttpRequest.abort();
		try {
			mFinished.await();
		} catch (InterruptedException e) {
		}
	}

	public interface HttpCallback {

		void onPrepared();

		/**
		 * @param ret 0成功，-2连接超时，-3没有状态行，-4其它错误，-5取消
		 * @param data ret为0时为返回的数据，否则为null
		 * @param httpStatusCode http返回码，没有收到回应时为0
		 */
		void onCompleted(int ret, HttpEntity data, int httpStatusCode);
	}
}
