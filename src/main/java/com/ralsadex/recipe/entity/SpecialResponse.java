/*
 * Wraps a code and msg with a list of SpecialEntity items.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SpecialResponse {
    public int code;
    public String msg;
    public ArrayList<SpecialEntity> data;
}
