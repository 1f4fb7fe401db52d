/*
 * Wraps a string as an httpmime StringBody.
 */
package com.ralsadex.account.sdk.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A text part, sent as UTF-8 plain text.
 */
public class StringPart extends Part {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    ContentBody body() {
        // The charset is given explicitly, so non-ASCII text is encoded as UTF-8 and labelled so
        // in the part's Content-Type.
        return new StringBody(value, ContentType.create("text/plain", "UTF-8"));
    }
}
