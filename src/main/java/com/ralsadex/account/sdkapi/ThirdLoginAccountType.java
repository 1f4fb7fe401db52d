/*
 * Bit flags for the third-party login buttons; callers combine them with OR into the
 * showWhichThirdLogin mask of AuthConfig.
 */
package com.ralsadex.account.sdkapi;

/**
 * 第三方登录账号类型
 */
public class ThirdLoginAccountType {

    /**
     * A long one keeps every shift 64-bit; for example ONE << 4 gives 16 for QQ.
     */
    private static final long ONE = 1;
    /**
     * 不显示任何第三方登录
     */
    public static final long NONE = 0;
    /**
     * 显示Facebook登录
     */
    public static final long FACEBOOK = ONE;
    /**
     * 显示Google登录
     */
    public static final long GOOGLE = ONE << 1;
    /**
     * 显示Twitter登录
     */
    public static final long TWITTER = ONE << 2;
    /**
     * 显示Wechat登录
     */
    public static final long WECHAT = ONE << 3;
    /**
     * 显示QQ登录
     */
    public static final long QQ = ONE << 4;
    public static final long SINA_WEIBO = ONE << 5;
    public static final long LEWA = ONE << 6;
    /**
     * 显示所有第三方登录
     */
    public static final long ALL = 0x7FFFFFFFFFFFFFFFL;
}
