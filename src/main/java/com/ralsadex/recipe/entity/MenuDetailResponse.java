/*
 * Holds a code, a list of MenuDetailItem results and a share string.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class MenuDetailResponse {
	public int code;
	public ArrayList<MenuDetailItem> data;
	public String share;
}
