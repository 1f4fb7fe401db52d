/*
 * Base for multipart parts: a field name plus a body that MultipartEntity2 builds on demand.
 */
package com.ralsadex.account.sdk.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a MultipartEntity2; httpmime encodes its body.
 */
public abstract class Part {

    final String name;

    Part(String name) {
        this.name = name;
    }

    abstract ContentBody body();
}
