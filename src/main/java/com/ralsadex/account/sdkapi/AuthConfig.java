/*
 * Holds the options for one authorization request: the authorization type, an optional application
 * id, a bit mask of third-party login buttons and a flag for the web page flow.
 * UiAccountHelper.requestSSOAuth reads them when it builds the request.
 */
package com.ralsadex.account.sdkapi;

/**
 * 授权配置类
 */
public class AuthConfig {
    private String mAppID;
    /**
     * This default is kept when only the appID constructor is used.
     */
    private SessionAuthorizationType mSessionAuthorizationType = SessionAuthorizationType.AUTH;
    /**
     * Bit mask built from ThirdLoginAccountType flags; Long.MAX_VALUE equals
     * ThirdLoginAccountType.ALL, so by default every third-party login is shown.
     */
    private long showWhichThirdLogin = Long.MAX_VALUE;
    private boolean forceH5;

    public AuthConfig(SessionAuthorizationType type) {
        // Both checks call equals on the constant, so a null type passes and is stored as it is.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(type)
                || SessionAuthorizationType.ACTIVATE_AUTH.equals(type)) {
            throw new IllegalArgumentException("not support the authorization type " + type);
        }

        this.mSessionAuthorizationType = type;
    }

    /**
     * 创建认证配置类
     *
     * @param type 认证类型
     * @param appID 应用ID
     */
    @Deprecated
    public AuthConfig(SessionAuthorizationType type, String appID) {
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(type)
                || SessionAuthorizationType.ACTIVATE_AUTH.equals(type)) {
            throw new IllegalArgumentException("not support the authorization type " + type);
        }

        this.mSessionAuthorizationType = type;
        this.mAppID = appID;
    }

    @Deprecated
    public AuthConfig(String appID) {
        this.mAppID = appID;
    }


    public String getAppId() {
        return mAppID;
    }

    /**
     * 获取 账号认证类型
     *
     * @return 认证类型
     */
    public SessionAuthorizationType getSessionAuthorizationType() {
        return mSessionAuthorizationType;
    }

    public long getShowWhichThirdLogin() {
        return showWhichThirdLogin;
    }

    public boolean isForceH5() {
        return forceH5;
    }

    public void setAppId(String appID) {
        this.mAppID = appID;
    }

    public void setForceH5(boolean forceH5) {
        this.forceH5 = forceH5;
    }

    public void setShowWhichThirdLogin(long showWhichThirdLogin) {
        this.showWhichThirdLogin = showWhichThirdLogin;
    }

    /**
     * 设置账号认证类型
     *
     * @param mSessionAuthorizationType 认证类型
     */
    public void setmSessionAuthorizationType(SessionAuthorizationType mSessionAuthorizationType) {
        // Unlike the constructors, this setter does not reject EMAIL_PHONE_ONLY_AUTH or
        // ACTIVATE_AUTH.
        this.mSessionAuthorizationType = mSessionAuthorizationType;
    }


}
