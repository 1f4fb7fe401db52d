package com.ralsadex.base.ui.image.utils;

/**
 * Only a type: images are fetched by common.imageloader's ImageLoader, and no code calls this.
 */
public class ImageFetcher {
}
