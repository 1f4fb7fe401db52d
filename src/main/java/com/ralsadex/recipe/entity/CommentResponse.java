/*
 * Groups a list of CommentEntity items with a correlationAccount, a code and a totalCount.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class CommentResponse {
    public ArrayList<CommentEntity> data;
    public String correlationAccount;
    public int code;
    public int totalCount;
}
