/*
 * Plain holder for a named group of images, its count and selection.
 */
package com.ralsadex.base.ui.image.model;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public boolean selected = false;
    public List<ImageItem> imageList;
}
