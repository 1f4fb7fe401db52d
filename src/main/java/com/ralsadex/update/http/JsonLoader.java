/*
 * Runs one blocking JSON request for a JsonProvider. load builds a GET or a POST from the
 * provider's URL and params, runs it on an HttpTask thread and joins that thread. The task
 * callback parses the body and reports success, an error code or a cancel back to the provider.
 * mTask holds the running task only while load is blocked, so cancel called from another thread
 * can reach it.
 */
package com.ralsadex.update.http;

import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 同步加载 json: 在 HttpTask 线程中请求 provider 的地址, 把解析结果交给 provider.
 */
public class JsonLoader implements AbortableInternetLoader {

    private static final String TAG = "JsonLoader";

    JsonProvider mProvider;

    /**
     * volatile because cancel reads it on a thread other than the one blocked in load.
     */
    volatile HttpTask mTask;

    public JsonLoader(JsonProvider provider) {
        mProvider = provider;
    }

    /**
     * 网络不可用时返回 false; 否则阻塞到请求结束, 结果已通过 provider 的回调送出.
     */
    @Override
    public boolean load() {
        // When offline, no request is built and the provider gets no callback at all.
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            NLog.w(TAG, "network unavailable!");
            return false;
        }

        HttpTask task = new HttpTask(createRequest());
        task.setCallback(mTaskCallback);
        mTask = task;
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, the task is cancelled and load returns true
            // without waiting any further.
            task.cancel();
        }
        mTask = null;
        return true;
    }

    @Override
    public void cancel() {
        HttpTask task = mTask;
        if (task != null) {
            task.cancel();
        }
    }

    private HttpRequestBase createRequest() {
        String url = mProvider.getURL();
        Map<String, String> params = mProvider.getParams();

        // POST sends the params as a UTF-8 form body, and a null value is sent as an empty string;
        // for example {a=null} gives the body a=.
        if (mProvider.supportPost()) {
            HttpPost post = new HttpPost(url);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (params != null) {
                for (Entry<String, String> it : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(it.getKey(), it.getValue() == null ? "" : it.getValue()));
                }
            }
            try {
                post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                // utf-8 impossible
            }
            return post;
        }

        // http get, 参数拼在 url 后面
        StringBuilder sb = new StringBuilder(url);
        // GET puts the first pair after ? and the rest after &, in the map's iteration order. Keys
        // are not encoded, and an empty or null value gives just key=; for example {q=a b} gives
        // url?q=a+b.
        if (params != null && !params.isEmpty()) {
            boolean first = true;
            for (Entry<String, String> it : params.entrySet()) {
                sb.append(first ? "?" : "&");
                first = false;
                sb.append(it.getKey()).append("=");
                String value = it.getValue();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        sb.append(URLEncoder.encode(value, HTTP.UTF_8));
                    } catch (UnsupportedEncodingException e) {
                        // utf-8 impossible
                    }
                }
            }
        }
        NLog.d(TAG, "get url: %s", url);
        return new HttpGet(sb.toString());
    }

    private HttpTask.HttpCallback mTaskCallback = new HttpTask.HttpCallback() {

        @Override
        public void onPrepared() {
        }

        @Override
        public void onCompleted(int status, HttpEntity content) {
            // Status 0 goes through parse, and a non-zero parse result reaches onError as the
            // code. Status -5 becomes onCancel, and any other status is passed to onError
            // unchanged.
            if (status == 0) {
                int ret = parse(content);
                if (ret == 0) {
                    mProvider.onSuccess();
                } else {
                    mProvider.onError(ret);
                }
            } else if (status == -5) {
                mProvider.onCancel();
            } else {
                mProvider.onError(status);
            }
        }
    };

    /**
     * 内容为空或不是 json 时返回 -4, 否则返回 provider.parse 的结果.
     */
    private int parse(HttpEntity entity) {
        try {
            // Read failures and exceptions thrown by provider.parse also land in the catch and
            // give -4.
            String content = EntityUtils.toString(entity, HTTP.UTF_8);
            if (TextUtils.isEmpty(content)) {
                return -4;
            }
            return mProvider.parse(new JSONObject(content));
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return -4;
        }
    }
}
