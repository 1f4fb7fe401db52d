/*
 * Wraps a response code, a list of AttentionEntity records and a totalCount.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class AttentionResponse {
    public int code;
    public ArrayList<AttentionEntity> data;
    public int totalCount;
}
