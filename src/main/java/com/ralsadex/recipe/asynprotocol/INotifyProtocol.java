/*
 * Implemented by wrapped providers so that AsyncProviderTask publishes a success or failure
 * NetworkEvent to the provider's topic once a request finishes.
 */
package com.ralsadex.recipe.asynprotocol;

/**
 * 当网络请求处理完的时候发出网络请求处理完毕的通知
 */
public interface INotifyProtocol {

    String getNotifyTopic();

    boolean isSuccessful();

    static class NetworkEvent {

        public final static int SUCCESS = 0;
        public final static int FAILED = 1;
        public final static NetworkEvent EVENT_SUCCESS = new NetworkEvent(SUCCESS);
        public final static NetworkEvent EVENT_FAILURE = new NetworkEvent(FAILED);
        public final int code;

        public NetworkEvent(int code) {
            this.code = code;
        }
    }
}
