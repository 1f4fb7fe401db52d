/*
 * Holds the string keys naming the account and dir services.
 */
package com.ralsadex.base.utils;

public class ServiceName {
	public static final String ACCOUNT_MANAGER = "account";// 用户管理
	public static final String DIR_MANAGER = "dir";// 文件目录管理
}
