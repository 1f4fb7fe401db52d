/*
 * Describes one cooking step by number, image and description text.
 */
package com.ralsadex.recipe.entity;

public class DirectionEntity {
   public int no;
   public String img;
   public String description;
}
