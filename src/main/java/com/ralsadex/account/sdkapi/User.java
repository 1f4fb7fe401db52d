/*
 * Immutable account record. createFrom builds it from a JSON object and toString turns it back
 * into JSON text, both using the same six key constants, so a round trip keeps the same field
 * names. The account source is an int limited to the ACCOUNT_FROM_ constants 0 through 7.
 * Serializable with a fixed serialVersionUID, so instances can be stored or passed between
 * components.
 */
package com.ralsadex.account.sdkapi;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The source codes form the unbroken range 0..7. createFrom uses the first and last constants
     * as bounds, so a code above 7 also needs the bound check there changed.
     */
    public static final int ACCOUNT_FROM_SELF = 0;
    public static final int ACCOUNT_FROM_WEIBO = 1;
    public static final int ACCOUNT_FROM_QQ = 2;
    public static final int ACCOUNT_FROM_WEIXIN = 3;
    public static final int ACCOUNT_FROM_FB = 4;
    public static final int ACCOUNT_FROM_TWITTER = 5;
    public static final int ACCOUNT_FROM_GOOGLE = 6;
    public static final int ACCOUNT_FROM_LEWA = 7;

    // Json字符串中的key值
    private static final String ACCOUNT_NAME_KEY = "account_name";
    private static final String ACCOUNT_TYPE_KEY = "account_from_type";
    private static final String EMAIL_KEY = "email";
    private static final String PHONE_KEY = "phone";
    private static final String ACTIVATED_KEY = "activated";
    private static final String HEAD_ICON_KEY ="headIcon";


    /**
     * 用户账号名称
     */
    public final String accountName;

    /**
     * 该用户是从哪里注册来的，取值为 ACCOUNT_FROM_XXXX ，如 ACCOUNT_FROM_SELF 表示该用户是自身注册
     */
    public final int accountFromType;

    /**
     * 用户邮箱信息
     */
    public final String email;

    /**
     * 用户电话
     */
    public final String phone;

    /**
     * 用户是否激活
     */
    public final boolean isActivated;

    /**
     * 用户头像
     */
    public final String headIconUrl;

    public User(String accountName, int accountFromType, String email, String phone, boolean isActivated,String headIconUrl) {
        this.accountName = accountName;
        this.accountFromType = accountFromType;
        this.email = email;
        this.phone = phone;
        this.isActivated = isActivated;
        this.headIconUrl = headIconUrl;
    }

    /**
     * Missing keys fall back to the opt defaults: empty string, false and 0. So an absent
     * account_from_type is read as ACCOUNT_FROM_SELF. Returns null when the name is empty or the
     * type is outside 0..7; a type of 8, for example, gives null.
     */
    static User createFrom(JSONObject jsonObject) {
        String accountName = jsonObject.optString(ACCOUNT_NAME_KEY);
        String email = jsonObject.optString(EMAIL_KEY);
        String phone = jsonObject.optString(PHONE_KEY);
        boolean isActivated = jsonObject.optBoolean(ACTIVATED_KEY);
        int accountFromType = jsonObject.optInt(ACCOUNT_TYPE_KEY);
        String headIconUrl = jsonObject.optString(HEAD_ICON_KEY);
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        if (accountFromType < ACCOUNT_FROM_SELF || accountFromType > ACCOUNT_FROM_LEWA) {
            return null;
        }
        return new User(accountName, accountFromType, email, phone, isActivated,headIconUrl);
    }

    @Override
    public String toString() {
        // The text stays "{}" if any put throws, so the result is always JSON text. A null email,
        // phone or headIconUrl makes JSONObject.put drop that key instead of writing null.
        String jsonStr = "{}";
        JSONObject obj = new JSONObject();
        try {
            obj.put(ACCOUNT_NAME_KEY, accountName);
            obj.put(EMAIL_KEY, email);
            obj.put(PHONE_KEY, phone);
            obj.put(ACTIVATED_KEY, isActivated);
            obj.put(ACCOUNT_TYPE_KEY, accountFromType);
            obj.put(HEAD_ICON_KEY,headIconUrl);

            jsonStr = obj.toString();
        } catch (JSONException ignored) {
        }
        return jsonStr;
    }

}
