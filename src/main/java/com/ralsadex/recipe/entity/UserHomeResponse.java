/*
 * Wraps a code, its own totalCount and a list of UserHomeEntity items.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class UserHomeResponse {
    public int code;
    public int totalCount;
    public ArrayList<UserHomeEntity> data;
}
