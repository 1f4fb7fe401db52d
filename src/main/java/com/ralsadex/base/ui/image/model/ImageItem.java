/*
 * Serializable plain record for one image: its id, thumbnail and source paths, and selection flag.
 */
package com.ralsadex.base.ui.image.model;

import java.io.Serializable;

public class ImageItem implements Serializable{
    private static final long serialVersionUID = -7188270558443739436L;

    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public boolean isSelected = false;
}
