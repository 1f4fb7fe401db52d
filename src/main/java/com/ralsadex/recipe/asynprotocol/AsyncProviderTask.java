/*
 * Wraps another request provider so it can be stored and resent later. store flattens the provider
 * to JSON plus its class name, load rebuilds it by reflection, and the overrides forward to it.
 * Each callback decides whether reachServer is set, and the manager reads that flag after send to
 * delete the task or retry it. Completion is also published to a notification topic when the
 * wrapped provider implements INotifyProtocol.
 */
package com.ralsadex.recipe.asynprotocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.Map;
import java.util.UUID;

/**
 * 适用于网络请求当网络不可用时加入队列，当网络可用时重新请求
 */
@Table(version = 1)
public class AsyncProviderTask extends NewPostEntityProvider {
    @Id(strategy = 3)
    public int dbId;
    @Column
    public String taskId;
    @Column
    public String paramJson;
    @Column
    public String className;
    @Column
    public NewPostEntityProvider<?> innerProvider;
    /**
     * True once the attempt ended with success, a cancel, an error status above 200, or a provider
     * that could not be loaded; false makes the manager retry.
     */
    public boolean reachServer;

    public boolean isConnectToSever() {
        return reachServer;
    }


    /**
     * Takes the wrapped provider's callback and a random UUID taskId, which deleteTask later
     * matches.
     */
    public AsyncProviderTask(NewPostEntityProvider<?> innerProvider) {
        super(innerProvider.getCallback());
        taskId = UUID.randomUUID().toString();
        this.innerProvider = innerProvider;
    }

    /**
     * Leaves innerProvider null, so it must be rebuilt through load from paramJson and className
     * before sending.
     */
    public AsyncProviderTask() {
    }

    public void store() {
        if (innerProvider != null) {
            // Only fields marked with Gson's Expose annotation are written, so the wrapped class
            // must mark every field it needs in order to be resent.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            paramJson = gson.toJson(innerProvider);
            className = innerProvider.getClass().getCanonicalName();
        }
    }

    public void load() {
        if (paramJson != null && className != null) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            try {

                // A missing class is only logged; innerProvider stays null, and send then marks
                // the task reached so the manager drops it.
                final Class<?> protocolClass = Class.forName(className);
                innerProvider = (NewPostEntityProvider<?>) gson.fromJson(paramJson, protocolClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean supportPost() {
        return innerProvider.supportPost();
    }

    @Override
    public boolean supportDesencrypt() {
        return innerProvider.supportDesencrypt();
    }

    @Override
    public String getURL() {
        return innerProvider.getURL();
    }

    @Override
    public void onResponse(String resp) {
        innerProvider.onResponse(resp);

    }

    @Override
    public final Map<String, String> getParams() {
        if (innerProvider == null) {
            load();
        }
        return innerProvider != null ? innerProvider.getParams() : super.getParams();
    }

    @Override
    public void send() {
        if (innerProvider == null) {
            load();
        }
        if (innerProvider == null) {
            // It can never be sent; counted as reached, the manager deletes it instead of retrying
            // it ahead of every later task.
            reachServer = true;
            return;
        }
        send(true);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        NLog.d("TTT", "success %s", innerProvider.getClass().getCanonicalName());
        innerProvider.onSuccess();
        if (innerProvider instanceof INotifyProtocol) {
            final INotifyProtocol notify = (INotifyProtocol) innerProvider;
            String topic = notify.getNotifyTopic();
            // The wrapped provider's own isSuccessful picks which event is published, even though
            // the request itself succeeded.
            if (notify.isSuccessful())
                NotificationCenter.defaultCenter().publish(topic, INotifyProtocol.NetworkEvent.EVENT_SUCCESS);
            else
                NotificationCenter.defaultCenter().publish(topic, INotifyProtocol.NetworkEvent.EVENT_FAILURE);
        }
        reachServer = true;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        innerProvider.onCancel();
        reachServer = true;
    }

    @Override
    public void onError(int err, int statusCode) {
        super.onError(err, statusCode);
        // Example: status 500 marks the server reached, so the task is deleted; 0 or 200 leaves
        // the flag false and the task is retried.
        if (statusCode > 200) {
            reachServer = true;
        }
        innerProvider.onError(err, statusCode);
        if (innerProvider instanceof INotifyProtocol) {
            final INotifyProtocol notify = (INotifyProtocol) innerProvider;
            String topic = notify.getNotifyTopic();
            NotificationCenter.defaultCenter().publish(topic, INotifyProtocol.NetworkEvent.EVENT_FAILURE);
        }
    }
}
