/*
 * Runs four upload steps supplied by subclasses, in order, on one single-thread pool shared by all
 * instances, so their requests run one at a time even across instances. Cancelling sets a flag
 * that makes each later step skip its submit, and it also cancels the children already handed to
 * the pool.
 */
package com.ralsadex.recipe.uploader;

import com.ralsadex.base.http.NewPostEntityProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseUploadTask<T> extends BatchTask<T> implements IUploadTask, Runnable {
	// 用于上传图片的线程池
	private static ExecutorService service = Executors.newSingleThreadExecutor();
	private boolean cancelTask = false;

	public BaseUploadTask() {
		super(service);
	}

	@Override
	public void run() {
		// Steps 1, 2 and 4 block until their single upload finishes; step 3 submits its list
		// without waiting, and step 4 waits for that list first.
		runTask1();
		runTask2();
		runTask3();
		runTask4();

	}

	protected void runTask1() {
		if (!isCancel())
			submitChildTask(getTask1());
	}

	protected void runTask2() {
		if (!isCancel())
			submitChildTask(getTask2());
	}

	protected void runTask3() {
		if (!isCancel())
			submitChildTask(getTask3());
	}

	protected void runTask4() {
		if (!isCancel())
			submitChildTask(getTask4());
	}

	protected abstract NewPostEntityProvider<T> getTask1();

	protected abstract NewPostEntityProvider<T> getTask2();

	protected abstract List<NewPostEntityProvider<T>> getTask3();

	protected abstract NewPostEntityProvider<T> getTask4();

	public boolean isCancel() {
		return cancelTask;
	}

	/**
	 * Changes only this flag; children already submitted keep running.
	 */
	public void setCancel(boolean cancel) {
		cancelTask = cancel;
	}

	@Override
	public void cancelTask() {
		cancelTask = true;
		cancel();
	}

}
