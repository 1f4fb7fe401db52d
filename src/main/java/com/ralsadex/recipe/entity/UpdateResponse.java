/*
 * Wraps a code with a list of UpdateEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class UpdateResponse {
    public int code;
    public ArrayList<UpdateEntity> data;

}
