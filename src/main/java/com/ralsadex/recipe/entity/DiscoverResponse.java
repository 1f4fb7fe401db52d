/*
 * Wraps a list of DiscoverInfo entries with a code, a message and a totalCount.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class DiscoverResponse {
    public int code;
    public ArrayList<DiscoverInfo> data;
    public String msg;
    public int totalCount;
}
