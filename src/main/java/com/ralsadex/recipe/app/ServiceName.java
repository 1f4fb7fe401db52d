/*
 * DIR_MANAGER equals the "dir" key that ACContext registers its DirectoryManager under.
 */
package com.ralsadex.recipe.app;

public class ServiceName {

	public static final String DIR_MANAGER = "dir";
	public static final String APP_INFO_CACHE = "app_info_cache";
}
