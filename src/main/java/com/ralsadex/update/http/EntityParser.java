/*
 * Turns an HTTP response entity into an int result code.
 */
package com.ralsadex.update.http;

import org.apache.http.HttpEntity;

public interface EntityParser {
    int parse(HttpEntity httpEntity);
}
