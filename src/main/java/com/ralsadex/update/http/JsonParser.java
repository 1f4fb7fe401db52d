/*
 * Parses a response JSON object into an int result code.
 */
package com.ralsadex.update.http;

import org.json.JSONObject;

public interface JsonParser {
    int parse(JSONObject jsonObj);
}
