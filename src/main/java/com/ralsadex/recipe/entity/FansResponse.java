/*
 * Holds a list of FansEntity followers, a code and a totalCount.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class FansResponse {
    public ArrayList<FansEntity> data;
    public int code;
    public int totalCount;
}
