/*
 * Static pass-throughs that return the two profile endpoint URLs exactly as ApiUrls supplies them.
 */
package com.ralsadex.account.sdkapi;

import com.ralsadex.account.sdk.ApiUrls;

public class UpdateUserInfoAPIUrl {

    public static String getUpdateUserInfoURL () {
        return ApiUrls.getUpdateUserInfoUrl();
    }

    public static String getUpdateUserHeadImgUrl () {
        return ApiUrls.getUpdateUserHeadImgUrl();
    }
}
