/*
 * Downloads one byte range of a URL with Apache HttpClient and streams it to a ContentHandler.
 * fetchInternetResource sends a GET with a Range header and reads the start position from
 * Content-Range. It then calls prepare, calls handle for each buffer, and always ends with
 * complete. cancel may run on another thread: it sets mCancelled and aborts mRequest, and the
 * running fetch then returns -5. Calls on one instance must not overlap, because they share
 * mRequest and mCancelled.
 */
package com.ralsadex.framework.network.http;

import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 断点续传用的 http 下载: 按 Range 取资源, 把内容交给 ContentHandler.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int SO_TIMEOUT = 10 * 1000;

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Read once at the start of each fetch, so a change made during a download affects only the
     * next fetch.
     */
    ContentHandler mContentHandler;

    volatile boolean mCancelled;

    volatile HttpGet mRequest;

    public void setContentHandler(ContentHandler handler) {
        mContentHandler = handler;
    }

    /**
     * 取 [start, end] 之间的内容, end 为 -1 时取到结尾. 阻塞到下载结束.
     *
     * @return 0 成功, -1 ContentHandler 中止, -2 连接超时, -3 没有状态行, -4 其他错误, -5 取消
     */
    public int fetchInternetResource(String url, long start, long end) {
        ContentHandler handler = mContentHandler;
        HttpGet request = new HttpGet(url);
        // Start 100 with end -1 sends "bytes=100-"; start 0 with end 499 sends "bytes=0-499";
        // start 0 with end -1 sends no header and asks for the whole resource.
        if (start > 0 || end >= 0) {
            request.setHeader("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        // Set before the request runs, so a cancel from another thread can abort it.
        mRequest = request;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        // A new client is made for every call; the finally block below shuts down its connection
        // manager.
        DefaultHttpClient client = new DefaultHttpClient(params);

        int cause;
        long length = 0;
        try {
            if (mCancelled) {
                cause = -5;
            } else {
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                int statusCode = response.getStatusLine() == null ? -1 : response.getStatusLine().getStatusCode();
                long curpos = 0;
                long total = -1;
                if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    // Content-Range: bytes 100-199/1000
                    Header range = response.getFirstHeader("Content-Range");
                    String value = range == null ? "" : range.getValue();
                    int dash = value.indexOf('-');
                    int slash = value.indexOf('/');
                    // For "bytes 100-199/1000" this gives curpos 100 and total 1000. A total of
                    // "*" means unknown and stays -1, and a header without '-' before '/' keeps 0
                    // and -1.
                    if (dash > 0 && slash > dash) {
                        curpos = Long.parseLong(value.substring(value.indexOf(' ') + 1, dash).trim());
                        String size = value.substring(slash + 1).trim();
                        total = "*".equals(size) ? -1 : Long.parseLong(size);
                    }
                } else if (statusCode == HttpStatus.SC_OK && entity != null) {
                    // 服务器不支持 Range, 从头开始
                    total = entity.getContentLength();
                }

                if (statusCode == -1) {
                    cause = -3;
                } else if (entity == null
                        || (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT)) {
                    NLog.w(TAG, "<%s> http status %d", url, statusCode);
                    cause = -4;
                } else if (handler != null && !handler.prepare(curpos, total)) {
                    // A refusal caused by cancel counts as cancellation, not as the handler's own
                    // abort.
                    cause = mCancelled ? -5 : -1;
                } else {
                    cause = 0;
                    InputStream in = entity.getContent();
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            length += n;
                            // The chunk read when cancellation is seen is counted in length but
                            // never passed to the handler.
                            if (mCancelled) {
                                cause = -5;
                                break;
                            }
                            if (handler != null && !handler.handle(buffer, 0, n)) {
                                cause = mCancelled ? -5 : -1;
                                break;
                            }
                        }
                    } finally {
                        if (cause != 0) {
                            // Aborting before close drops the connection, so closing the stream
                            // does not read the rest of the body.
                            request.abort();
                        }
                        in.close();
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // This catch comes before IOException because ConnectTimeoutException is a subclass of
            // it; after a cancel, the abort shows up here or below as -5.
            NLog.printStackTrace(e);
            cause = mCancelled ? -5 : -2;
        } catch (IOException e) {
            NLog.printStackTrace(e);
            cause = mCancelled ? -5 : -4;
        } finally {
            client.getConnectionManager().shutdown();
            mRequest = null;
        }
        // Cleared here so a cancel affects only the fetch in progress, or the next fetch when none
        // is running.
        mCancelled = false;

        if (handler != null) {
            handler.complete(cause, (int) length);
        }
        return cause;
    }

    /**
     * 可在其他线程调用, 中断正在进行的下载.
     */
    public void cancel() {
        mCancelled = true;
        HttpGet request = mRequest;
        if (request != null) {
            request.abort();
        }
    }
}
