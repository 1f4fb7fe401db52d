/*
 * Pairs a code and msg with a single VideoEntity in data.
 */
package com.ralsadex.recipe.entity;

public class VideoEntityResponse {
	public int code;
	public VideoEntity data;
	public String msg;
}
