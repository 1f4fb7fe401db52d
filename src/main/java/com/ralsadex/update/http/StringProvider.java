/*
 * Base for providers whose response body is text: parse reads the whole entity into a string and
 * hands it to parseReponse, whose return value becomes the result. An empty body and any read
 * failure both yield -4, the same code HttpTask uses for a bad response.
 */
package com.ralsadex.update.http;

import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class StringProvider implements EntityProvider, EntityParser {

    String mDefaultCharset;

    public StringProvider() {
        this("utf-8");
    }

    public StringProvider(String defCharset) {
        mDefaultCharset = defCharset;
    }
    
    @Override
    public int parse(HttpEntity httpEntity) {
        int err;
        try {          
            // mDefaultCharset applies only when the entity declares no charset; the no-argument
            // constructor passes utf-8.
            String content = EntityUtils.toString(httpEntity, mDefaultCharset);
            if (TextUtils.isEmpty(content)) {
                err = -4;
            } else {
                err = parseReponse(content);
            }                  
        } catch (ParseException e) {
            NLog.printStackTrace(e);
            err = -4;
        } catch (IOException e) {
            NLog.printStackTrace(e);
            err = -4;
        }
        return err;
    }

    protected abstract int parseReponse(String response);
}
