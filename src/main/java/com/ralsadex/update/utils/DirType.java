/*
 * value() returns ordinal plus one, so cache gives 1 and 0 never occurs.
 */
package com.ralsadex.update.utils;

public enum DirType {
    cache,
    ;

    public int value() {
        return this.ordinal() + 1;
    }
}
