/*
 * Sends profile updates for one account. Each method builds a parameter map that always carries
 * the username and ssotoken given to the constructor, wraps it in a RequestParams aimed at the
 * user-info URL or the head-image URL from ApiUrls, and hands it to a new HttpRequestTask run with
 * the caller's Context. Results come back only through the supplied ResponseListener. No method
 * returns data or keeps per-request state, so calls can come in any order and each one starts its
 * own request.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;

import com.ralsadex.account.sdk.ApiUrls;
import com.ralsadex.account.sdk.HttpRequestTask;
import com.ralsadex.account.sdk.ResponseListener;
import com.ralsadex.account.sdk.network.RequestParams;

import java.io.File;
import java.util.HashMap;

/**
 * 更新用户信息的API，包括性别生日头像等
 */
public class UpdateUserInfoAPI {

    /**
     * Set once in the constructor and never changed, so one instance always speaks for the same
     * account in every request it sends.
     */
    private String username;
    private String ssotoken;

    public UpdateUserInfoAPI(String userName,String ssoToken) {
        this.ssotoken = ssoToken;
        this.username = userName;
    }

    /**更新用户信息
     */
    public void update(Context context, String nickName, String sex, String birthday, ResponseListener listener) {
        // Sends nickname, sex and birthday together in one request. A null argument still puts its
        // key into the map, with a null value.
        HashMap<String, String> paramsMap = new HashMap<String, String>(3);
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);
        paramsMap.put("nickname", nickName);
        paramsMap.put("sex", sex);
        paramsMap.put("birthday", birthday);

        // All methods use the same info URL except the head-image upload, which uses its own URL.
        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserInfoUrl(), true);
        requestParams.params = paramsMap;
        new HttpRequestTask(context, listener).execute(requestParams);
    }


    /**用传入的参数更新用户信息，会补上username和ssotoken
     */
    public void update(Context context, HashMap paramsMap, ResponseListener listener) {
        // The caller's map is changed in place. Any username or ssotoken keys it already holds are
        // overwritten with this instance's values, so the request always carries this instance's
        // account.
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);

        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserInfoUrl(), true);
        requestParams.params = paramsMap;
        new HttpRequestTask(context, listener).execute(requestParams);

    }

    /**更新用户生日
     */
    public void updateBirthday(Context context, String birthdayInfo, ResponseListener listener) {
        HashMap<String, String> paramsMap = new HashMap<String, String>(3);
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);
        // Only the birthday and the account keys are sent; nickname and sex are left out of the
        // request.
        paramsMap.put("birthday", birthdayInfo);

        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserInfoUrl(), true);
        requestParams.params = paramsMap;
        new HttpRequestTask(context, listener).execute(requestParams);

    }

    /**更新用户头像
     */
    public void updateHeadPortrait(Context context, File file, ResponseListener listener) {
        HashMap<String, String> paramsMap = new HashMap<String, String>(2);
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);

        // The image goes in a separate fileParams map under the part name "file", next to the
        // string params. The request targets the head-image URL instead of the info URL.
        HashMap<String, File> filePathMap = new HashMap<String, File>(1);
        filePathMap.put("file", file);

        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserHeadImgUrl(), true);
        requestParams.params = paramsMap;
        requestParams.fileParams = filePathMap;
        new HttpRequestTask(context, listener).execute(requestParams);

    }

    /**更新用户昵称
     */
    public void updateNickName(Context context, String nickName, ResponseListener listener) {
        HashMap<String, String> paramsMap = new HashMap<String, String>(3);
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);
        // Only the nickname and the account keys are sent; the other profile fields are left out.
        paramsMap.put("nickname", nickName);

        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserInfoUrl(), true);
        requestParams.params = paramsMap;
        new HttpRequestTask(context, listener).execute(requestParams);

    }

    /**更新用户性别
     */
    public void updateSex(Context context, String sex, ResponseListener listener) {
        HashMap<String, String> paramsMap = new HashMap<String, String>(3);
        paramsMap.put("username", this.username);
        paramsMap.put("ssotoken", this.ssotoken);
        // Only the sex value and the account keys are sent; the other profile fields are left out.
        paramsMap.put("sex", sex);

        RequestParams requestParams = new RequestParams(ApiUrls.getUpdateUserInfoUrl(), true);
        requestParams.params = paramsMap;
        new HttpRequestTask(context, listener).execute(requestParams);

    }
}
