/*
 * Check for newer discover posts that has no callback: the constructor passes null to the base
 * class. The result is still set, but what the caller sees comes from the event, which is
 * published on the default NotificationCenter only when the count is positive.
 */
package com.ralsadex.recipe.protocol;

import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.event.MyUpdateEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether posts newer than the discover id exist. It has no callback: when some do, it
 * publishes REFRESH_DISCOVER so the discover list reloads.
 */
public class HasNewDiscoverProtocol extends NewPostEntityProvider<Integer> {
    /**
     * The discover id to compare against; the int is sent as its decimal string.
     */
    public int id;

    public HasNewDiscoverProtocol() {
        super(null);
    }

    @Override
    public String getURL() {
        return UrlConfig.getNewDiscover();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", String.valueOf(id));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                // optInt gives 0 when the field is missing or not a number, so
                // {"hasNewDiscovery":3} gives 3 and fires the event, while {} gives 0 and fires
                // nothing.
                int count = obj.optInt("hasNewDiscovery");
                // Set before the event is published, so the result is recorded before any
                // subscriber reacts.
                setResult(count);
                if (count > 0) {
                    MyUpdateEvent event = new MyUpdateEvent();
                    event.updateType = MyUpdateEvent.REFRESH_DISCOVER;
                    NotificationCenter.defaultCenter().publish(event);
                }
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
