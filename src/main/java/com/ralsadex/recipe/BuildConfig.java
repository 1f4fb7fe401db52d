package com.ralsadex.recipe;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralsadex.recipe";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Tencent";
    public static final int VERSION_CODE = 1011;
    public static final String VERSION_NAME = "V3.1.1.360";
}
