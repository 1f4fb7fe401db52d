/*
 * Wraps a code, a list of ShowGirlDetailItem entries and a top-level share String.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class ShowGirlDetailResponse {
    public int code;
    public ArrayList<ShowGirlDetailItem> data;
    public String share;
}
