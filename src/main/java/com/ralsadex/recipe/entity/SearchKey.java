/*
 * Plain data holder that a JSON reply is read into: a code, a message and a list of keys, each
 * holding one preset search string.
 */
package com.ralsadex.recipe.entity;

import java.util.List;

/**
 * Reply of getPresetSearchKey: a code and the preset keys.
 */
public class SearchKey {
    public int code;
    public String msg;
    public List<Key> data;

    public List<Key> getData() {
        return data;
    }

    public static class Key {
        public String searchKey;

        public String getSearchKey() {
            return searchKey;
        }
    }
}
