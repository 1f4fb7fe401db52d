/*
 * Lists directory kinds; value() numbers them from 1 in declaration order, so root is 1.
 */
package com.ralsadex.base.utils;

public enum DirType {
    root, log,image,cache,crash;

    public int value() {
        return ordinal() + 1;
    }
}
