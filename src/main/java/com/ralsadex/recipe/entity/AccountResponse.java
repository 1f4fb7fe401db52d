/*
 * Holds a response code, a list of AccountEntity records and a count.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class AccountResponse {
    public int code;
    public ArrayList<AccountEntity> data;
    public int count;
}
