/*
 * Bundles a body, source, type and String createTime with one PushAttachment.
 */
package com.ralsadex.recipe.entity;

public class PushPtoPMessage {
	public String source;
	public PushAttachment attachment;
	public String body;
	public String createTime;
	public int type;
	
}
