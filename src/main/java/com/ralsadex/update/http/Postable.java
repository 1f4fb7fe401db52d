/*
 * Supplies raw byte-array bodies, keyed by name, for POST requests.
 */
package com.ralsadex.update.http;

import java.util.Map;

public interface Postable {
    Map<String, byte[]> getPostEntities();
}
