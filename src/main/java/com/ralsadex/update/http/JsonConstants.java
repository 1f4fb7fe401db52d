/*
 * Holds the JSON key names and status values shared by response parsers.
 */
package com.ralsadex.update.http;

public class JsonConstants {
    public static final String SUCCESS = "suc";
    public static final String FAIL = "failure";
    public static final String STATUS = "status";
    public static final String DATA = "data";
    public static final String COMPRESS = "compress";
    public static final String HASH = "hash";
}
