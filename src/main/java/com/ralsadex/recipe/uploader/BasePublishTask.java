/*
 * Publishes in two stages off the main thread. runTask starts run(), which either sends the main
 * request at once or first uploads the files from buildTask as one batch. The batch runs on a pool
 * of five threads shared by all instances; run() waits for it and then posts submitTask through
 * mHandler after 300 ms. The progress dialog's back-key listener and run() share isPublishing, so
 * cancelling from the dialog before the uploads finish keeps the main request from being posted.
 */
package com.ralsadex.recipe.uploader;

import android.content.Context;
import android.os.Handler;

import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 抽象类，抽象可变部分
 * <p>
 * 
 */
public abstract class BasePublishTask extends BatchTask<String> implements IPublish, Runnable {
	/**
	 * 字符类型的默认值
	 */
	protected static final String DEFAULT_STRING = "";
	/**
	 * 文件服务器的基本协议及域名
	 */
	protected static final String FILE_PROTOCOL_HOST = "http://pic.images.example/";
	// 线程池
	private static ExecutorService service = Executors.newFixedThreadPool(5);
	private CustomProgressDialog mCustomProgressDialog;
	protected boolean isPublishing = false;
	// 主线程方便Dialog操作
	private Handler mHandler = new Handler();
	private Context mContext;

	public BasePublishTask(Context context) {
		super(service);
		mContext = context;
	}

	@Override
	public void runTask(Object object, IPublishCallBack callback) {
		// Both arguments are ignored here; subclasses store them before calling up.
		new Thread(this).start();
	}

	@Override
	public void run() {
		isPublishing = true;
		if (!hasFile()) { // 没有文件上传则直接提交
			// On this path submitTask runs on the worker thread, not through mHandler.
			submitTask();
		} else { // 处理文件
			List<NewPostEntityProvider<String>> newTasks = buildTask();// 构建任务
			submitChildTask(newTasks);// 提交子任务
			waitSubTaskDone();// 等待子任务完成
			List<String> list = checkSubTask();// 查看子任务
			// 子任务处理成功后提交主任务
			if (null != list && isPublishing) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						submitTask();
					}
				}, 300);
			}
		}
	}

	/**
	 * 取消任务
	 */
	protected void cancelTask() {
		cancel();
	}

	/**
	 * 判断是否存在文件
	 * 
	 * @return
	 */
	protected abstract boolean hasFile();

	/**
	 * 提交主任务
	 */
	protected abstract void submitTask();

	/**
	 * 构造任务（里面存在文件）
	 * 
	 * @return
	 */
	protected abstract List<NewPostEntityProvider<String>> buildTask();

	/**
	 * 取消主任务
	 */
	protected abstract void cancelSubmit();

	/**
	 * 启动加载Dialog
	 */
	protected void startProgressDialog() {
		if (null == mCustomProgressDialog) {
			mCustomProgressDialog = new CustomProgressDialog(mContext);
		}
		mCustomProgressDialog.setMessage(mContext.getString(R.string.tips_publishing_recipe));
		mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {
			@Override
			public void onKeyCancelListener() {
				NLog.d("BaseFatherTask", "当前发布状态:%s", isPublishing);
				// The flag check lets only the first cancel key press reach cancelSubmit.
				if (isPublishing) {
					isPublishing = false;
					cancelSubmit();
				}
			}
		});
		mCustomProgressDialog.show();
	}

	/**
	 * 停止加载Dialog
	 */
	public void stopProgressDialog() {
		if (null != mCustomProgressDialog) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}

}
