/*
 * Wraps a code, a list of SearchContentEntity items and a separate count field.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SearchContentResponse {
   public int code;
   public ArrayList<SearchContentEntity> data;
   public int count;
}
