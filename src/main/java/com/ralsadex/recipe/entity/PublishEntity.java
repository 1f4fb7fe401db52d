/*
 * Groups three string ids, id, simpleRecipeId and videoId, with no behaviour.
 */
package com.ralsadex.recipe.entity;

public class PublishEntity {
    public String id;
    public String simpleRecipeId;
    public String videoId;
}
