/*
 * Pairs a numeric code with a single PublishEntity rather than a list.
 */
package com.ralsadex.recipe.entity;

public class PublishResponse {
    public int code;
    public PublishEntity data;
}
