/*
 * Cooking step whose number, image and text all default to empty strings.
 */
package com.ralsadex.recipe.entity;

public class MenuDetailStepItem {
	public String no = "";
	public String img = "";
	public String description = "";
}
