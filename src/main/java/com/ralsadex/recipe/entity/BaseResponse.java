/*
 * Minimal response shape with only an int code and a message string.
 */
package com.ralsadex.recipe.entity;

public class BaseResponse {
    public int code;
    public String msg;
}
