/*
 * Has the same three fields as SearchResponse, also listing SearchEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SearchVideoResponse {
    public int code;
    public ArrayList<SearchEntity> data;
    public int  count;
}
