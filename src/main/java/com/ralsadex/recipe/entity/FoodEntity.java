package com.ralsadex.recipe.entity;

/**
 * isBought is an int flag; the other fields, ids included, are Strings.
 */
public class FoodEntity {
    public String type;
    public String item;
    public String dosage;
    public String id;
    public String recipeId;
    public String recipeName;
    public String localId;
    public int isBought;
}
