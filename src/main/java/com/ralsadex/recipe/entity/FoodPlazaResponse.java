/*
 * Wraps a list of FoodPlazaInfo groups with a code and a message.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class FoodPlazaResponse {
    public int code;
    public ArrayList<FoodPlazaInfo> data;
    public String msg;
}
