/*
 * Runs one blocking update check: it pairs a UCUpdateProvider, built with the fixed account string
 * "account", with a JsonLoader, starts the load, and waits on the provider for its
 * CheckVersionResult. When load() returns false, checkNew returns status -6 at once instead of
 * waiting.
 */
package com.ralsadex.update.base.impl;

import android.content.Context;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.update.base.CheckVersionResult;
import com.ralsadex.update.base.IVersionDetector;
import com.ralsadex.update.http.JsonLoader;

public class UCVersionDetector implements IVersionDetector {
    private static final String TAG = "UCVersionDetector";
    JsonLoader      mJsonLoader;
    UCUpdateProvider mProvider;
    public UCVersionDetector(Context context) {
        mProvider = new UCUpdateProvider(context, "account");
        mJsonLoader = new JsonLoader(mProvider);
    }

    @Override
    public CheckVersionResult  checkNew() {
        if (!mJsonLoader.load())
        {
            NLog.w(TAG, "no available network");
            CheckVersionResult result = new CheckVersionResult();
            result.status = -6;
            return result;
        }

        // Blocks until the provider reports; cancel on another thread stops the loader.
        return  mProvider.waitForResult();
    }

    @Override
    public void cancel() {
        mJsonLoader.cancel();
    }
}
