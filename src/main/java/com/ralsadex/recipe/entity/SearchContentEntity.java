/*
 * Extends BaseEntity with category fields, a long created_time and a list of AccountEntity items
 * in accountList.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SearchContentEntity extends BaseEntity{

    public int categoryId;
    public String remark;
    public int status;
    public long created_time;
    public int sort;
    public ArrayList<AccountEntity> accountList;
    public String categoryName;

}
