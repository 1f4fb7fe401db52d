/*
 * Wraps a code with a list of SplashEntity items in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SplashResponse {
    public int code;
    public ArrayList<SplashEntity> data;
}
