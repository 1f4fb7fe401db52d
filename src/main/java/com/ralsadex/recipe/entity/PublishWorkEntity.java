/*
 * Describes one published work with int id and videoId, while recipeId stays a String.
 */
package com.ralsadex.recipe.entity;

public class PublishWorkEntity {
   public int id;
   public String name;
   public String img;
   public String recipeId;
   public int videoId;
   public String thumbnail;
   public int type;
}
