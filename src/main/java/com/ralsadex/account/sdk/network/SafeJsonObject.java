/*
 * JSONObject subclass whose array and string getters turn a JSON null, or the literal text "null",
 * into a Java null instead of throwing or returning that text.
 */
package com.ralsadex.account.sdk.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全的JSON对象。
 * <p>
 * 合法的JSON结构中保存的却是”null”字符串的数据，视为null值处理。
 * </p>
 *
 */
public final class SafeJsonObject extends JSONObject {
    /**
     * 创建安全的 JSON 对象。
     */
    public SafeJsonObject() {
    }

    @Override
    public final JSONArray getJSONArray(String name) throws JSONException {
        // get still throws for a missing name; only a JSON null that is present is mapped to null,
        // before the parent's type check runs.
        Object o = this.get(name);
        return o == NULL ? null : super.getJSONArray(name);
    }

    @Override
    public final String getString(String name) throws JSONException {
        String value = super.getString(name);
        // For example {"a":"null"} gives null here, where the parent would return the four-letter
        // text.
        return value == null || value.equals("null") ? null : value;
    }

    @Override
    public final String optString(String name, String fallback) {
        String value = super.optString(name, fallback);
        // A fallback of "null" is turned into null as well.
        return value == null || value.equals("null") ? null : value;
    }

    @Override
    public final JSONArray optJSONArray(String name) {
        Object o = this.opt(name);
        // Any value that is not an array, a string included, gives null instead of being
        // converted.
        return o == JSONObject.NULL ? null : o instanceof JSONArray ? (JSONArray) o
                : null;
    }

    /**
     * 创建安全的 JSON 对象。
     *
     * @param json
     *            字符串形式的 JSON 对象。
     * @throws JSONException
     *             如果 <code>json</code> 不能转换成 JSON 对象。
     */
    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }
}
