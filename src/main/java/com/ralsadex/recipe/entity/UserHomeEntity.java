/*
 * Groups a totalCount, a list of PublishWorkEntity works and one CorlAccountEntity.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class UserHomeEntity {

    public int totalCount;
    public ArrayList<PublishWorkEntity> works;
    public CorlAccountEntity correlationAccount;
}
