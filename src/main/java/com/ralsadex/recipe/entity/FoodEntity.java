/*
 * Ingredient line tied to a recipe by recipeId and recipeName, with an int isBought flag; every
 * field carries @Expose, so a Gson set to honor it includes all of them.
 */
package com.ralsadex.recipe.entity;

import com.google.gson.annotations.Expose;

public class FoodEntity {
    @Expose
    public String type;
    @Expose
    public String item;
    @Expose
    public String dosage;
    @Expose
    public String id;
    @Expose
    public String recipeId;
    @Expose
    public String recipeName;
    @Expose
    public String localId;
    @Expose
    public int isBought;
}
