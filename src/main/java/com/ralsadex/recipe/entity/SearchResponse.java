/*
 * Wraps a code, a list of SearchEntity results and a count.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SearchResponse {
    public int code;
    public ArrayList<SearchEntity> data;
    public int  count;
}
