/*
 * Holds a list of MsgCenterEntity messages, a code and a totalCount.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class MsgCenterResponse {
    public ArrayList<MsgCenterEntity> data;
    public int code;
    public int totalCount;
}
