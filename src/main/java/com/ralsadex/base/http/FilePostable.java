/*
 * Lets a provider name files to upload. HttpLoader uses each map key as the multipart part name.
 */
package com.ralsadex.base.http;

import java.io.File;
import java.util.Map;

/**
 * interface for files post
 *
 */
public interface FilePostable {
    public Map<String, File> getPostFiles();
}
