/*
 * Sends groups of request providers to a caller-supplied executor and lets the owner wait for them
 * and collect their results. A list submit creates the shared countDown latch, waitSubTaskDone
 * blocks on it, and checkSubTask reads the futures in submit order. A single submit first waits
 * for any earlier batch and then blocks on its own latch. cancel sets a flag read by children that
 * have not started yet and cancels every child already created.
 */
package com.ralsadex.recipe.uploader;

import android.util.SparseArray;

import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.thread.HandlerUtils;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 本类创建一个子工作，用于分批提交线程池的工作任务
 * </p>
 * 
 */
public abstract class BatchTask<T> {

	// 调试用TAG
	public static final String TAG = "BaseFatherTask";
	// 任务编号
	public final int taskId;
	// 保存任务到列表
	public static final SparseArray<BatchTask<?>> tasks = new SparseArray<BatchTask<?>>();
	// 为所有任务提供自增功能
	public static final AtomicInteger sequence = new AtomicInteger();
	/**
	 * 同步工具，用于等待批量提交的子任务完成
	 */
	private CountDownLatch countDown;
	// 存放任务
	private ArrayList<Future<T>> subTaskResult = new ArrayList<Future<T>>();
	// 存放结果
	private List<T> results = new ArrayList<T>();
	// 存放子任务
	private List<BaseChildTask<T>> childTaskList = new ArrayList<BaseChildTask<T>>();
	// 取消标志
	private volatile boolean cancel = false;
	// 线程池
	private ExecutorService subTaskExecutor;

	public BatchTask(ExecutorService service) {
		// Ids come from a process-wide counter starting at 0, so each instance gets a distinct
		// one.
		taskId = sequence.getAndIncrement();
		subTaskExecutor = service;
	}

	/**
	 * 取消正在运行的任务
	 */
	protected void cancel() {
		if (childTaskList != null) {
			cancel = true;
			// 停止子图片上传
			for (int i = 0; i < childTaskList.size(); i++) {
				childTaskList.get(i).cancel();
			}
		}
	}

	/**
	 * 提交子任务线程池
	 * 
	 * @param list
	 *            需要提交的子任务
	 */
	protected boolean submitChildTask(List<NewPostEntityProvider<T>> list) {
		boolean result = false;
		// countDown is never reset, so each instance accepts only one non-empty batch; later ones
		// only log and return false.
		if (countDown != null) {
			NLog.e(TAG, "Already running task");
		} else if (list == null || list.isEmpty()) {
			// An empty or null list counts as success and creates no latch, so waitSubTaskDone
			// then returns at once.
			result = true;
		} else {
			countDown = new CountDownLatch(list.size());
			try {
				for (NewPostEntityProvider<T> t : list) {
					BaseChildTask<T> task = new BaseChildTask<T>(t, countDown);
					Future<T> future = subTaskExecutor.submit(task);
					childTaskList.add(task);
					subTaskResult.add(future);
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 提交单个任务线程池，并等待其完成后，返回结果
	 * 
	 * @param provider
	 *            需要提交的任务
	 */
	protected T submitChildTask(NewPostEntityProvider<T> provider) {
		T result = null;
		// A batch submitted before runs to its end first, so a single step after it still runs.
		waitSubTaskDone();
		if (provider != null) {
			// Uses its own latch and leaves countDown untouched, so single submits can repeat.
			// Blocks the caller and returns null for a null provider or on any exception.
			final CountDownLatch countDownSingle = new CountDownLatch(1);
			try {
				BaseChildTask<T> task = new BaseChildTask<T>(provider, countDownSingle);
				Future<T> future = subTaskExecutor.submit(task);
				// Single submits are not added to subTaskResult, so checkSubTask returns only
				// batch results.
				childTaskList.add(task);
				countDownSingle.await();
				result = future.get();
				// 回调在主线程执行，等它执行完再返回，下一步才能读到它设置的进度
				final CountDownLatch callbackDone = new CountDownLatch(1);
				HandlerUtils.runUITask(new Runnable() {
					public void run() {
						callbackDone.countDown();
					}
				});
				callbackDone.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 等待提交的所有线程池中的任务完成
	 */
	protected void waitSubTaskDone() {
		if (countDown != null) {
			try {
				countDown.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭线程池，提交任务完成后
	 */
	protected void shutDown() {
		// Subclasses pass static pools, so this stops the pool for every instance of that
		// subclass.
		subTaskExecutor.shutdown();
	}

	/**
	 * 检查子任务是否全部完成，并返回结果
	 */
	protected List<T> checkSubTask() {
		// Blocks on each future in submit order; a failed one adds null, so position i still
		// matches the i-th provider.
		for (Future<T> k : subTaskResult) {
			T t = null;
			try {
				// 也就是返回的任务
				t = k.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// 将结果添加到列表
			results.add(t);
		}
		return results;
	}

	private class BaseChildTask<T> implements Callable<T> {

		private CountDownLatch countDownLatch;
		private NewPostEntityProvider<T> provider;

		/**
		 * 构造函数
		 * 
		 * @param provider
		 * @param countDownLatch
		 */
		public BaseChildTask(NewPostEntityProvider<T> provider, CountDownLatch countDownLatch) {
			this.countDownLatch = countDownLatch;
			this.provider = provider;
		}

		@Override
		public T call() throws Exception {
			// 查看是否被取消
			if (!cancel) {
				provider.send(true);
			}
			// 提交计数，提示父类某一线程已经执行结束
			countDownLatch.countDown();
			return provider.getResult();
		}

		/**
		 * 取消该子任务
		 */
		public void cancel() {
			if (provider != null) {
				provider.cancel();
			}
			// 提交计数，提示父类某一线程已经执行结束
			countDownLatch.countDown();
		}
	}
}
