/*
 * Wraps a code and msg with a list of VideoInfo items.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class VideoResponse {

    public int code;
    public String msg;
    public ArrayList<VideoInfo> data;
}
