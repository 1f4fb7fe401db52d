/*
 * Refreshes account data by building request protocols and running each one on a shared pool of
 * five threads through BaseChildTask. Results come back through IProviderCallback handlers, which
 * write into AccountManager or the shopping-list provider. Every update except updateAuthorise
 * checks login first. updateAuthorise instead uses a boot-run flag in AppConfig, so its activation
 * report is queued only while that flag is unset. updateAll starts the updates only while logged
 * in, and the queued requests run independently, so they can finish in any order.
 */
package com.ralsadex.recipe.sync;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.app.AppConfig;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.GetAccountInfoProtocol;
import com.ralsadex.recipe.protocol.GetShopingProtocol;
import com.ralsadex.recipe.protocol.StatisticProtocol;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncAccount implements ISyncAccount {

    private static final String TAG = "SyncAccount";

    /**
     * At most five requests run at once; any others wait in the pool's queue.
     */
    private ExecutorService taskExecutor;

    public SyncAccount() {
        taskExecutor = Executors.newFixedThreadPool(5);
    }

    @Override
    public void updateAuthorise() {
        // The flag is written before the request is queued, so later calls skip the report even if
        // this request has not finished or has failed.
        boolean isBooted = AppConfig.getAppConfig(AppApplication.getContext()).getBootRun();
        if (!isBooted) {
            AppConfig.getAppConfig(AppApplication.getContext()).setBootRun(true);
            StatisticProtocol statistic = new StatisticProtocol();
            // The report goes to the pool, while the analytics event and the log are recorded at
            // once on the calling thread.
            taskExecutor.execute(new BaseChildTask<>(statistic));
            MobclickAgent.onEvent(AppApplication.getContext(), "activation_Statistic");
            NLog.d(TAG, "上报激活统计");
        }
    }

    @Override
    public void updateUserInfo() {
        // A logged-out user gets no request: nothing is queued and no callback fires.
        if (isLogin()) {
            GetAccountInfoProtocol accountInfoProtocol = new GetAccountInfoProtocol(
                    new IProviderCallback<AccountEntity>() {

                        @Override
                        public void onSuccess(AccountEntity data) {
                            // A successful response with null data removes the stored account
                            // instead of keeping the old details.
                            if (data == null) {
                                NLog.d(TAG, "更新我的信息失效，需要重新登录");
                                removeAccount();
                            } else {
                                NLog.d(TAG, "更新我的信息成功");
                                NLog.d(TAG, "更新账号信息nick=%s sig=%s",
                                        data.nickName, data.signature);
                                // Non-null data replaces the stored account details through
                                // AccountManager.
                                updateAccount(data);
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg, Object obj) {
                            // Failures are only logged, and the stored account stays unchanged.
                            NLog.d(TAG, "更新我的信息失败");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            // This only queues the request, so the callback runs later and the method returns at
            // once.
            taskExecutor.execute(new BaseChildTask<>(accountInfoProtocol));
        }
    }

    @Override
    public void updateMyWorks() {
        if (!isLogin()) {

        }
    }

    @Override
    public void updateCollection() {
        if (!isLogin()) {

        }
    }

    @Override
    public void updateShoping() {
        if (isLogin()) {
            GetShopingProtocol shopingProtocol = new GetShopingProtocol(
                    new IProviderCallback<ArrayList<FoodEntity>>() {

                        @Override
                        public void onSuccess(ArrayList<FoodEntity> foods) {
                            // A null list leaves the stored shopping list as it is, but an empty
                            // list is still passed to updateData.
                            if (foods != null) {
                                NLog.d(TAG, "更新购物清单成功");
                                // A new provider is created for each response and bound to the
                                // application context.
                                new ShopingListProvider(AppApplication.getContext())
                                        .updateData(foods);
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg, Object obj) {
                            NLog.d(TAG, "更新购物清单失败");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            taskExecutor.execute(new BaseChildTask<>(shopingProtocol));
        }
    }

    @Override
    public void updateAll() {
        // When logged out nothing runs here, not even updateAuthorise, which on its own does not
        // need a login.
        if (isLogin()) {
            // Each call queues at most one request, so this returns before any response arrives.
            updateAuthorise();
            updateUserInfo();
            updateMyWorks();
            updateCollection();
            updateShoping();
        }
    }

    private boolean isLogin() {
        // Login state is read from the AccountManager singleton on every check, not cached in this
        // object.
        return AccountManager.getInstance().isLogin();
    }

    private String getAccount() {
        return AccountManager.getInstance().getAccount();
    }

    private void removeAccount() {
        AccountManager.getInstance().removeAccount();
    }

    private void updateAccount(AccountEntity saveResult) {
        AccountManager.getInstance().updateAccount(saveResult);
    }

    /** Sends the wrapped request on an executor thread. */
    static class BaseChildTask<T> implements Runnable {

        /**
         * The request to send. It may be null, in which case run does nothing.
         */
        private NewPostEntityProvider<T> provider;

        public BaseChildTask(NewPostEntityProvider<T> provider) {
            this.provider = provider;
        }

        @Override
        public void run() {
            if (provider != null) {
                // This runs on a pool thread, not on the thread that queued the task.
                provider.send(true);
            }

        }

    }

}
