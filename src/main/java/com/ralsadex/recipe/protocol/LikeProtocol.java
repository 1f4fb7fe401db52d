/*
 * Likes or unlikes an item named by correlationId and correlationType, and can also store the like
 * on the device. Local storage happens only when both a DiscoverDbProvider (made by the Context
 * constructor) and an entity are present. In that case the entity's localId is sent, the server's
 * data.id is written into entity.id and the entity is stored before the result is set. Both
 * constructors pass null to the base class, so no callback is set here.
 */
package com.ralsadex.recipe.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.db.provider.DiscoverDbProvider;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.LikeEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点赞或取消点赞. When built with a Context and given an entity, the like is also stored locally
 * under the id the server assigned.
 */
public class LikeProtocol extends NewPostEntityProvider<String> {
    @Expose
    public int action;
    @Expose
    public String correlationId;
    @Expose
    public int correlationType;
    /**
     * Optional: when set, its localId is added to the request and it is the row stored after
     * success.
     */
    public LikeEntity entity;

    private Gson gson = new Gson();
    private BaseResponse baseResponse;
    private DiscoverDbProvider dbProvider;

    /**
     * Leaves dbProvider null, so likes sent through this constructor are never stored locally.
     */
    public LikeProtocol() {
        super(null);
    }

    /**
     * Only this constructor creates dbProvider. It passes no callback.
     */
    public LikeProtocol(Context con) {
        super(null);
        dbProvider = new DiscoverDbProvider(con);
    }

    @Override
    public String getURL() {
        return UrlConfig.getLikeURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("correlationId", correlationId);
        mMap.put("correlationType", String.valueOf(correlationType));
        mMap.put("action", String.valueOf(action));
        if (entity != null) {
            mMap.put("localId", entity.localId);
        }
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply reports nothing and stores nothing.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), BaseResponse.class);
                // As in CommentProtocol, the local row takes the server id from data.id.
                if (dbProvider != null && entity != null) {
                    // getJSONObject and getInt throw when data or id is missing, which skips
                    // addLike and sets a null result even though the server answered; with data
                    // {"id":42} the entity is stored with id 42.
                    JSONObject data = object.getJSONObject("data");
                    entity.id = data.getInt("id");
                    dbProvider.addLike(entity);
                }
                // Reached only after any local store has worked; the code becomes a string.
                setResult(StringUtils.toString(baseResponse.code));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
