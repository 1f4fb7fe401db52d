package com.ralsadex.account.sdkapi;

/**
 * 认证结果回调接口
 */
public interface SessionStatusCallback {
    /**
     * 认证成功，当前authToken和userID可通过Token读取。
     *
     * @param token 认证成功时后台返回结果
     */
    void onSuccess(Token token);

    /**
     * 认证失败，参见 {@link SessionError}。
     *
     * @param error 认证失败错误码
     */
    void onError(int error);
}
