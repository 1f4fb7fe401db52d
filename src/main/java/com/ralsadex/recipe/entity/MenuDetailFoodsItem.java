/*
 * Ingredient row whose item, dosage and type strings default to empty.
 */
package com.ralsadex.recipe.entity;

public class MenuDetailFoodsItem {
	public String item = "";
	public String dosage = "";
	public String type = "";
	/**
	 * Int codes for main and secondary ingredient types.
	 */
	public static final int  FOOD_TYPE_MAIN = 0;
	public static final int  FOOD_TYPE_SUB = 1;
}
