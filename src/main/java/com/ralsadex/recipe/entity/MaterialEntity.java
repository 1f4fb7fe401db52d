/*
 * Ingredient item with an item name, dosage text and an int type code.
 */
package com.ralsadex.recipe.entity;

public class MaterialEntity {
    public String item;
    public String dosage;
    public int type;
}
