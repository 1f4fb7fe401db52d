/*
 * Follows or unfollows another account and then refreshes the local user info. getParams sends the
 * target account and the action. onResponse passes the reply's code, as a String, to setResult. It
 * then asks the account synchronizer from SyncAccountFactory to update the user info.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.sync.SyncAccountFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttentionProtocol extends NewPostEntityProvider<String> {
    @Expose
    public String correlationAccount;  // 关注或取消关注的用户账号
    @Expose
    public String action;              // 关注或取消关注

    private Gson gson = new Gson();
    private BaseResponse baseResponse;

    public AttentionProtocol(IProviderCallback<String> callback) {
        super(callback);
    }

    @Override
    public String getURL() {
        return UrlConfig.getAttentionURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        // Both values are read when getParams runs and must be set beforehand.
        mMap.put("correlationAccount",correlationAccount);
        mMap.put("action", action);

        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply sets no result and triggers no user-info refresh.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(),BaseResponse.class);
                // The code becomes a String because this provider's result type is String.
                setResult(StringUtils.toString(baseResponse.code));

                // Runs after setResult and only when parsing succeeded; if this call throws, the
                // catch below calls setResult a second time, with null.
                SyncAccountFactory.generatorSyncAccount().updateUserInfo();

            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
