/*
 * Carries a numeric code and a hasNewMessage value held as a String, not a boolean.
 */
package com.ralsadex.recipe.entity;

public class NewMsgResponse {

    public int code;
    public String hasNewMessage;
}
