/*
 * Wraps a numeric code with a list of MyWorksEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class MyWorksResponse {
    public int code;
    public ArrayList<MyWorksEntity> data;
}
