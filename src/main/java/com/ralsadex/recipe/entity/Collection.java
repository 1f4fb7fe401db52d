/*
 * Public-field record for one collected item: its correlationId, name, image, video URLs at
 * several qualities, an int correlationType and a boolean isCheck.
 */
package com.ralsadex.recipe.entity;

public class Collection {
    public String correlationId;
    public String name;
    public String image;
    public String videoUrl;
    
    public String highVideoUrls;
    public String lowVideoUrls;
    public String superVideoUrls;
    
    public boolean isCheck;
    
    public int correlationType;
}
