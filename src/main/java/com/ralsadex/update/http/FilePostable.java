/*
 * Supplies files to upload, keyed by name, for file-posting requests.
 */
package com.ralsadex.update.http;

import java.io.File;
import java.util.Map;

public interface FilePostable {
    Map<String, File> getPostFiles();
}
