/*
 * Wraps a File as an httpmime FileBody for upload.
 */
package com.ralsadex.account.sdk.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * A file part, sent under the file's own name; the file is read when the entity is written.
 */
public class FilePart extends Part {

    private final File file;

    public FilePart(String name, File file) {
        super(name);
        this.file = file;
    }

    @Override
    ContentBody body() {
        // The part name is only the form field; FileBody takes the file name from the file.
        return new FileBody(file);
    }
}
