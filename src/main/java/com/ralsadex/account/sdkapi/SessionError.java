package com.ralsadex.account.sdkapi;

/**
 * SDK错误码类，错误码除 SUCCESS(0) 外，其余均为失败
 */
public interface SessionError {

    /**
     * 成功。
     */
    int SUCCESS = 0;
    /**
     * 页面没有注册。
     */
    int WEB_ACTIVITY_NOT_REGISTED = 1;
    /**
     * Access Token失效。
     */
    int INVALID_ACCESS_TOKEN = 2;
    /**
     * 账号没有激活。
     */
    int ACTIVATION_NOT_COMPLETE = 3;
    /**
     * 没有绑定数据。
     */
    int NONE_BIND_INFO = 4;
    /**
     * 选择的绑定类型不在可支持之列。
     */
    int NOT_SUPPORT_AUTH_TYPE = 5;
    /**
     * Appid无效
     */
    int INVALID_APP_ID = 6;

    /**
     * 失败：无法连接到服务器。
     */
    int FAIL_CONNECT_TIMEOUT = -2;
    /**
     * 失败：资源未找到。
     */
    int FAIL_NOT_FOUND = -3;
    /**
     * 失败：输入/输出错误。
     */
    int FAIL_IO_ERROR = -4;
    /**
     * 取消：操作被取消。
     */
    int CANCEL = -5;

    /**
     * 没有可用网络
     */
    int NO_AVALIABLE_NETWORK = -6;

    /**
     * 失败，未知错误。
     */
    int FAIL_UNKNOWN = -1;
    /**
     * 非常规的未知错误。
     */
    int UNKNOWN_ERROR = 0x8000;
}
