/*
 * Persists push settings in private SharedPreferences. The host, channel id, token and per-user
 * secrets go in "tcl-push-name", per-app values in "tcl-push-appid", and per-key sequence records
 * as JSON in "msgsequence". Every write uses commit, so it is saved before the method returns.
 * Getters return a default instead of null when a key is absent, which lets callers test with
 * TextUtils.isEmpty. getAppIds joins the app-id file with the stored secrets, and saveSequence
 * reads the existing record through getSequence before overwriting it.
 */
package com.ralsadex.push.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsadex.push.android.service.message.PushMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushStore {

    public static void setHost(Context pContext, String address) {
        pContext.getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE).edit()
                .putString("XMPP_HOST", address).commit();
    }

    public static String getHost(Context pContext) {
        // Falls back to a fixed default host when none has been saved.
        return pContext
                .getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE)
                .getString("XMPP_HOST",
                                "push.example");
    }

    public static void setChannelId(Context pContext, String channelId) {
        pContext.getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE).edit()
                .putString("pref_channel_id", channelId).commit();
    }

    public static String getChannelId(Context pContext) {
        // Returns an empty string when no channel id has been saved; ReconnectTask skips
        // reconnecting in that case.
        return pContext
                .getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE)
                .getString("pref_channel_id",
                        "");
    }

    public static String getToken(Context pContext) {
        return pContext
                .getSharedPreferences("tcl-push-name", Context.MODE_PRIVATE)
                .getString("pref_token",
                        "");
    }

    public static String getAppValue(Context pContext, String appId) {
        if (TextUtils.isEmpty(appId))
            return "";
        return pContext.getSharedPreferences(
                "tcl-push-appid", Context.MODE_PRIVATE)
                .getString(appId, "");

    }

    public static List<String> getAppIds(Context pContext) {
        SharedPreferences pref = pContext.getSharedPreferences(
                "tcl-push-appid", Context.MODE_PRIVATE);
        // Only the keys of the app-id file are used here; their values are ignored.
        Set<String> set = pref.getAll().keySet();
        Iterator<String> iterator = set.iterator();
        List<String> result = new ArrayList<String>();
        while (iterator.hasNext()) {
            String appId = iterator.next();
            // An app id is kept only when a secret is stored under the id plus "_secret" in the
            // settings file; with no such entries the list is empty.
            String token = getSecret(pContext, appId);
            if (!"".equals(token))
                result.add(appId);
        }
        return result;
    }

    public static void saveSequence(Context pContext, String key,
            PushMessage packet) {
        // A null or empty key stores nothing.
        if (TextUtils.isEmpty(key))
            return;
        try {
            PushMessage temp = getSequence(pContext, key);
            // First record for this key: empty fields default to "0".
            if (temp == null) {
                if (TextUtils.isEmpty(packet.getSecret()))
                    packet.setSecret("0");// secret
                if (TextUtils.isEmpty(packet.getStatus()))
                    packet.setStatus("0");// message status
            } else {
                // Existing record: empty fields are filled from it, then each value keeps the
                // larger number, so stored counters never go down. For example, a stored status of
                // "5" and an incoming "3" gives 5, while an incoming "7" gives 7.
                if (TextUtils.isEmpty(packet.getSecret()))
                    packet.setSecret(temp.getSecret());// secret
                if (TextUtils.isEmpty(packet.getStatus()))
                    packet.setStatus(temp.getStatus());
                if (Integer.parseInt(packet.getStatus()) < Integer.parseInt(temp.getStatus()))
                    packet.setStatus(temp.getStatus());// message status
                if (Integer.parseInt(packet.getSecret()) < Integer.parseInt(temp.getSecret()))
                    packet.setSecret(temp.getSecret());// secret

            }
            // The secret is stored as appSequence and the status as userSequence; getSequence
            // reads the same keys back.
            JSONObject data = new JSONObject();
            data.put("appId", packet.getAppId());// appId
            data.put("appSequence", packet.getSecret());
            data.put("userId", packet.getUserId());// userId
            data.put("userSequence", packet.getStatus());

            pContext.getSharedPreferences("msgsequence",
                    Context.MODE_PRIVATE).edit()
                    .putString(key, data.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static PushMessage getSequence(Context pContext, String key) {
        String sequence = pContext.getSharedPreferences(
                "msgsequence", Context.MODE_PRIVATE)
                .getString(key, null);
        // A missing or empty entry, or text that is not valid JSON, gives null.
        if (!TextUtils.isEmpty(sequence)) {
            try {
                JSONObject data = new JSONObject(sequence);
                PushMessage temp = new PushMessage();
                // optString yields "" for absent keys, so fields of a partial record come back
                // empty rather than null.
                temp.setAppId(data.optString("appId"));
                temp.setSecret(data.optString("appSequence"));
                temp.setUserId(data.optString("userId"));
                temp.setStatus(data.optString("userSequence"));
                return temp;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static String getSecret(Context pContext, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        // Secrets live in the settings file, keyed by the id plus "_secret"; an absent secret
        // gives "".
        return pContext
                .getSharedPreferences("tcl-push-name",
                        Context.MODE_PRIVATE).getString(userId + "_secret", "");
    }
}
