/*
 * Gives keys for AccountContext's registry; init registers only DIR_MANAGER ("dir").
 */
package com.ralsadex.update.utils;

public class ServiceName {
    public static final String DIR_MANAGER = "dir";
    public static final String ACCOUNT_MANAGER = "account";
}
