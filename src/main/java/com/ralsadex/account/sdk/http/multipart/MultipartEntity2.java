/*
 * An HttpEntity whose every method forwards to one httpmime entity built from parts, each Part
 * giving its field name and its body().
 */
package com.ralsadex.account.sdk.http.multipart;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A multipart/form-data body of the Parts in parts, in their order. The caller fills parts after
 * construction, so httpmime builds the encoded entity on first use and keeps it, boundary and all.
 */
public class MultipartEntity2 implements HttpEntity {

    /**
     * Raw list, so each element must be a Part or the build throws ClassCastException. Changes
     * made after the entity is first used are not seen, because the build runs once.
     */
    public List parts;

    private HttpEntity entity;

    public MultipartEntity2() {
    }

    /**
     * Synchronized so two threads asking at once cannot build two entities with different
     * boundaries. A null parts list builds an empty multipart body.
     */
    private synchronized HttpEntity entity() {
        if (entity == null) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            if (parts != null) {
                for (Object o : parts) {
                    Part part = (Part) o;
                    builder.addPart(part.name, part.body());
                }
            }
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        // Even a length or header query triggers the build, so parts must be complete before the
        // entity is handed to a client.
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        entity().writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
