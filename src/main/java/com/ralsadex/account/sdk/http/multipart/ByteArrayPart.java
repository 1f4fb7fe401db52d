/*
 * Wraps an in-memory byte array as an httpmime ByteArrayBody.
 */
package com.ralsadex.account.sdk.http.multipart;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * A binary part; the part's name doubles as its file name.
 */
public class ByteArrayPart extends Part {

    private final byte[] data;

    public ByteArrayPart(String name, byte[] data) {
        super(name);
        this.data = data;
    }

    @Override
    ContentBody body() {
        // The part name is passed as the file name too, so the form field and its file name match.
        return new ByteArrayBody(data, name);
    }
}
