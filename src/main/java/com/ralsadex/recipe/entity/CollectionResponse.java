/*
 * Holds a response code, a message and a list of Collection items.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class CollectionResponse {
    public ArrayList<Collection>data;
    public String msg;
    public int code;
}
