/*
 * Plain data holder whose name defaults from setDir and can be overridden with setName.
 */
package com.ralsadex.base.ui.image.model;

/**
 * A folder of pictures in the picker: its path, display name, picture count and cover. A null dir
 * stands for "all pictures".
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also names the folder after its last path segment, e.g. "/sdcard/DCIM/Camera" gives
     * "Camera".
     */
    public void setDir(String dir) {
        this.dir = dir;
        // dir must not be null. A path without "/" becomes its own name, and one ending in "/"
        // gives an empty name.
        int lastIndexOf = dir.lastIndexOf("/");
        this.name = dir.substring(lastIndexOf + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Called after setDir it overrides the derived name; called before it, setDir overwrites it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
