/*
 * Food summary with an id, a name, a main image and two ingredient lists; getIngre joins both
 * lists into one string.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class FoodInfo {
    private int id;
    private String mainImg;
    private String foodName;
    private ArrayList<String> mainIngre;
    private ArrayList<String> otherIngre;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getMainImg() {
        return mainImg;
    }

    public void setMainImg(String mainImg) {
        this.mainImg = mainImg;
    }

    public ArrayList<String> getMainIngre() {
        return mainIngre;
    }

    public void setMainIngre(ArrayList<String> mainIngre) {
        this.mainIngre = mainIngre;
    }

    public ArrayList<String> getOtherIngre() {
        return otherIngre;
    }

    public void setOtherIngre(ArrayList<String> otherIngre) {
        this.otherIngre = otherIngre;
    }

    /**
     * Appends every main ingredient, then every other ingredient, with no separator, and skips any
     * list that is null. For example, mainIngre [egg, rice] and otherIngre [salt] give
     * "eggricesalt". With both lists null the result is an empty string.
     */
    public String getIngre() {
        StringBuffer sb = new StringBuffer();
        if (mainIngre != null) {
            for (int i = 0; i < mainIngre.size(); i++) {
                sb.append(mainIngre.get(i));
            }
        }
        if (otherIngre != null) {
            for (int j = 0; j < otherIngre.size(); j++) {
                sb.append(otherIngre.get(j));
            }
        }
        return sb.toString();
    }
}
