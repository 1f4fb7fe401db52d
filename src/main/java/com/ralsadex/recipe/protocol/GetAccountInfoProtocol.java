/*
 * Fetches the current account's info and passes on the first AccountEntity in the reply's data
 * list. It passes null when the reply's code marks the data as empty or when parsing fails. No
 * request parameters are sent.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.AccountResponse;

import java.util.Map;

import org.json.JSONObject;

public class GetAccountInfoProtocol extends NewPostEntityProvider<AccountEntity>{

    private AccountResponse baseResponse;
    private Gson gson = new Gson();

    public GetAccountInfoProtocol(IProviderCallback<AccountEntity> callback) {
        super(callback);
    }



    @Override
    public String getURL() {
        return UrlConfig.getmYAccountInfoURL();
    }

    @Override
    public Map<String, String> getParams() {
        // No parameters are sent, and null is returned rather than an empty map.
        return null;
    }

    @Override
    public void onResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), AccountResponse.class);
                if(baseResponse.code == 10000){ //数据为空
                    setResult(null);
                }else{
                    // Any other code takes element 0, so an empty or null data list throws and the
                    // catch sets a null result.
                    setResult(baseResponse.data.get(0));
                }
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
