/*
 * Wraps a code, a list of SimpleDetailItem entries and a share String.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SimpleDetailResponse {
    public int code;
    public ArrayList<SimpleDetailItem> data;
    public String share;
}
