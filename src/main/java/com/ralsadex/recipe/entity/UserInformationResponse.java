/*
 * Wraps a code with a list of UserInformationEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class UserInformationResponse {
	public int code;
	public ArrayList<UserInformationEntity> data;
}
