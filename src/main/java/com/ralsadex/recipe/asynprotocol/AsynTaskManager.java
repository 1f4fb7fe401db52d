/*
 * Keeps a queue of wrapped network requests that are stored in a database and sent one at a time
 * on a dedicated background thread. submitTask serializes and stores each task, queues it and
 * wakes the handler. The handler sends the head task and deletes it once the server was reached.
 * Otherwise it keeps resending that same task before any other, backing off after repeated
 * failures. Network changes wake the loop after a delay, and the first message reloads every
 * stored task, so requests outlive the process.
 */
package com.ralsadex.recipe.asynprotocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.app.ACContext;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 【网络监听】专用协议分发的分单管理器，用于实现网络请求次序的接口
 */
public class AsynTaskManager {

    /**
     * Filled by submitTask on caller threads and drained only by the handler thread; the stored
     * rows remain the durable copy.
     */
    private BlockingQueue<AsyncProviderTask> taskQueue = new LinkedBlockingQueue<AsyncProviderTask>();

    private NetworkHelper.NetworkInductor networdDector = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus networkStatus) {
            // The message carries no task, so the handler falls back to retryTask and resends the
            // failed task first, 20 s after the change.
            networkHandler.sendEmptyMessageDelayed(NEW_REQUEST, BASE_DELAY_MILLIS);
        }
    };

    private EntityManager<AsyncProviderTask> dbManager;
    private HandlerThread handlerThread;
    private Handler networkHandler;
    private static final int NEW_REQUEST = 1;
    private static final int INIT_REQUEST = 2;
    public static final long BASE_DELAY_MILLIS = 20 * 1000;
    public static final int MAX_RETRY_TIME = 3;
    private static final int QUEUE_POLL_TIME_OUT = 2;

    /**
     * 单例模式构造函数
     */
    private AsynTaskManager() {
        dbManager = EntityManagerFactory
                .getInstance(ACContext.getInstance().getApplicationContext(), 1, "useraccount", null, null)
                .getEntityManager(AsyncProviderTask.class, null);
        handlerThread = new HandlerThread("AsynTaskThread");
        handlerThread.start();
        networkHandler = new NetworkHandler(handlerThread.getLooper());
        NetworkHelper.sharedHelper().addNetworkInductor(networdDector);
        networkHandler.sendEmptyMessage(INIT_REQUEST);
    }

    public void submitTask(NewPostEntityProvider<?> protocol) {
        AsyncProviderTask task = new AsyncProviderTask(protocol);
        task.store();
        // Storing before queueing matters: if INIT_REQUEST runs after this, loadAllTask clears the
        // queue but reads this task back from the database, so it is not lost.
        saveTask(task);
        taskQueue.add(task);
        networkHandler.sendEmptyMessage(NEW_REQUEST);
    }

    private void saveTask(AsyncProviderTask task) {
        dbManager.saveOrUpdate(task);
    }

    private void deleteTask(AsyncProviderTask task) {
        WhereBuilder whereBuilder = WhereBuilder.create("taskId", "=", task.taskId);
        dbManager.delete(whereBuilder);
    }

    /**
     * Only the in-memory queue is cleared; stored rows are kept.
     */
    public void destory() {
        handlerThread.quit();
        taskQueue.clear();
        NetworkHelper.sharedHelper().removeNetworkInductor(networdDector);
        dbManager.close();
    }

    private void loadAllTask() {
        taskQueue.clear();
        Selector selector = Selector.create();
        selector.orderBy("dbId", false);
        List<AsyncProviderTask> tasks = dbManager.findAll(selector);
        if (tasks != null) {
            taskQueue.addAll(tasks);
        }
    }

    /**
     * The holder class defers construction, and with it the thread and database setup, until the
     * first getInstance call; class initialization makes it run once.
     */
    private static class InstanceHolder {
        public static AsynTaskManager manager = new AsynTaskManager();
    }

    /**
     * @return 分单管理器
     */
    public static AsynTaskManager getInstance() {
        return InstanceHolder.manager;
    }

    private class NetworkHandler extends Handler {
        private int errorCount = 0;

        /**
         * The failed task carried by the pending retry message, or null when none is pending.
         */
        private AsyncProviderTask retryTask;

        private NetworkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEW_REQUEST: {
                    // A retry message carries the task to resend; a message without one falls back
                    // to the pending retry, and only then to the queue.
                    AsyncProviderTask oldTask = (AsyncProviderTask) msg.obj;
                    if (oldTask == null) {
                        oldTask = retryTask;
                    }
                    if (oldTask == null) {
                        try {
                            // Blocks this thread for up to 2 seconds; if the queue stays empty
                            // nothing is scheduled, and the loop idles until submitTask or a
                            // network change posts NEW_REQUEST.
                            oldTask = taskQueue.poll(QUEUE_POLL_TIME_OUT, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (oldTask != null) {
                        oldTask.send();
                        if (oldTask.isConnectToSever()) {
                            deleteTask(oldTask);
                            oldTask = null;
                            errorCount = 0;
                        } else {
                            errorCount++;
                        }
                        // Keeps at most one pending NEW_REQUEST, so extra wake-ups collapse into
                        // this next step.
                        removeMessages(NEW_REQUEST);
                        retryTask = oldTask;
                        Message oldMsg = obtainMessage(NEW_REQUEST, oldTask);
                        // After a success the message carries null and fires at once to poll the
                        // next task. The first 3 failures in a row retry immediately; from the 4th
                        // the delay is 20 s times the count, e.g. 80 s, then 100 s.
                        if (errorCount > AsynTaskManager.MAX_RETRY_TIME) {
                            sendMessageDelayed(oldMsg, BASE_DELAY_MILLIS * errorCount);
                        } else {
                            sendMessage(oldMsg);
                        }
                    }
                }
                break;
                case INIT_REQUEST:
                    loadAllTask();
                    sendEmptyMessage(NEW_REQUEST);
                    break;
            }
        }
    }
}
