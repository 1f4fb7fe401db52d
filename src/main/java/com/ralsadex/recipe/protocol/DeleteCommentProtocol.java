/*
 * Deletes a comment on the server and passes the reply's code, as a String, to setResult. The
 * comment is identified by its server id and its localId. The item it belongs to is given by
 * correlationId and correlationType. All four are public fields that must be set before the
 * request. The only constructor passes a null callback.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteCommentProtocol extends NewPostEntityProvider<String> {

    @Expose
    public String correlationId;
    /**
     * As an int, id defaults to 0 if never set and is still sent, as a number converted by
     * String.valueOf.
     */
    @Expose
    public int id;
    @Expose
    public String localId;
    @Expose
    public int correlationType;

    private Gson gson = new Gson();
    private BaseResponse baseResponse;

    public DeleteCommentProtocol() {
        super(null);
    }

    @Override
    public String getURL() {
        return UrlConfig.deleteComment();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("id", String.valueOf(id));
        mMap.put("localId", localId);
        mMap.put("correlationType", String.valueOf(correlationType));
        // Values that are null are put into the map as null; the map does not skip them.
        mMap.put("correlationId", correlationId);

        return mMap;
    }

    @Override
    public void onResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), BaseResponse.class);
                // The code becomes a String because this provider's result type is String.
                setResult(StringUtils.toString(baseResponse.code));

            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
