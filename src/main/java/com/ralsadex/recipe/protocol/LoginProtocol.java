/*
 * Signs in to the recipe server with the SSO user name, the SSO token and the app id and key, all
 * given to the constructor and sent as they are. The JSON object reply is mapped onto
 * AccountResponse with Gson. Code 10000 reports null, and any other code reports the first
 * AccountEntity in data. An empty reply calls no setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.AccountResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs in to the recipe server with the SSO user name and token and yields the first
 * AccountEntity of the reply, or null when the server has none.
 */
public class LoginProtocol extends NewPostEntityProvider<AccountEntity> {

    /**
     * All four values are fixed at construction; there are no setters, so a new sign-in needs a
     * new object.
     */
    private String userName;
    private String ssoToken;
    private String appId;
    private String appKey;

    private AccountResponse baseResponse;
    private Gson gson = new Gson();

    public LoginProtocol(String userName, String ssoToken, String appId, String appKey,
                         IProviderCallback<AccountEntity> callback) {
        super(callback);
        this.userName = userName;
        this.ssoToken = ssoToken;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getURL() {
        return UrlConfig.getLoginURL();
    }

    @Override
    public Map<String, String> getParams() {
        // The user goes under "userName": the common "account" param is still empty before login.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userName", userName);
        paramsMap.put("ssoToken", ssoToken);
        paramsMap.put("appId", appId);
        paramsMap.put("appKey", appKey);
        return paramsMap;
    }

    @Override
    public void onResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), AccountResponse.class);
                // Checked before data is read, since a reply with this code is not expected to
                // carry a list.
                if (baseResponse.code == 10000) { //数据为空
                    setResult(null);
                } else {
                    // For any other code a null or empty data list throws here, and the catch
                    // reports null, so even error codes other than 10000 end in null.
                    setResult(baseResponse.data.get(0));
                }
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
