/*
 * Data holder for one shopping-list group, with its id, its name, its foods and whether it is
 * checked in the list. The groups are built in code through the three-argument constructor or
 * filled through the setters.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

/**
 * One group of the shopping list: a recipe (or a food kind) and its foods.
 */
public class Shoping {
    private String id;
    private String name;
    private ArrayList<FoodEntity> foodList;
    /**
     * Neither constructor sets this flag, so every new group starts unchecked (false) until
     * setChecked is called.
     */
    private boolean checked;

    /**
     * Leaves foodList null, so callers that use this constructor must call setFoodList before
     * reading the foods.
     */
    public Shoping() {
    }

    public Shoping(String id, String name, ArrayList<FoodEntity> foodList) {
        this.id = id;
        this.name = name;
        this.foodList = foodList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FoodEntity> getFoodList() {
        return foodList;
    }

    public void setFoodList(ArrayList<FoodEntity> foodList) {
        this.foodList = foodList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
