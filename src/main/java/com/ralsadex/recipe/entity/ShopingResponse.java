/*
 * Wraps a code and msg with a list of FoodEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class ShopingResponse {
    public int code;
    public String msg;
    public ArrayList<FoodEntity> data;
}
