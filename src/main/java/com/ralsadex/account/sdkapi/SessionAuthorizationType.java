package com.ralsadex.account.sdkapi;

/**
 * 授权枚举类，支持不同授权形式
 */
public enum SessionAuthorizationType {

    /**
     * 综合认证，可输入和展示为手机或邮箱。
     */
    AUTH,
    /**
     * 邮箱认证，输入和展示为邮箱格式
     */
    EMAIL_ONLY_AUTH,
    /**
     * 手机认证，输入和展示为手机格式
     */
    PHONE_ONLY_AUTH,
    /**
     * 手机或邮箱认证，输入和展示为手机或邮箱</br>
     * 得到的是验证码,是否注册由调用者判断<br>
     */
    EMAIL_PHONE_ONLY_AUTH,
    /**
     * 激活认证（该授权类必须要传 userID和手机或邮箱）然后后台自动会校验认证码，如果通过，则返回token<br>
     */
    ACTIVATE_AUTH,
    /**
     * 无界面综合认证，输入和展示为手机或邮箱。
     */
    NO_UI_AUTH,
    /**
     * 无界面邮箱认证，输入和展示为邮箱格式
     */
    NO_UI_EMAIL_ONLY_AUTH,
    /**
     * 无界面手机认证，输入和展示为手机格式
     */
    NO_UI_PHONE_ONLY_AUTH,
    /**
     * 无界面激活认证（该授权类必须要传 userID和手机或邮箱）然后后台自动会校验认证码，如果通过，则返回token<br>
     */
    NO_UI_ACTIVATE_AUTH
}
