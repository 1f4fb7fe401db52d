/*
 * Pairs a response code with a list of FoodType entries.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class ClassificationResponse {
    public ArrayList<FoodType> data;
    public int code;
}
