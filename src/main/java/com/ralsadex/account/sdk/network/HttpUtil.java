/*
 * Builds and sends the SDK's HTTP requests with Apache HttpClient. buildRequest turns a
 * RequestParams into either a GET with a query string or a POST with a form or multipart body,
 * after first adding device and app fields to the parameter map. execute2 then sends the request
 * through a client that createClient makes per call. Non-https requests get a fresh default
 * client, while https requests share one static thread-safe connection manager whose scheme
 * registry uses TlsSocketFactory; it is created on the first https call and reused after that.
 */
package com.ralsadex.account.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.http.multipart.ByteArrayPart;
import com.ralsadex.account.sdk.http.multipart.FilePart;
import com.ralsadex.account.sdk.http.multipart.MultipartEntity2;
import com.ralsadex.account.sdk.http.multipart.StringPart;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtil {

    /**
     * Shared by every https client from createClient; it is null until the first https request,
     * then reused, so its pool settings come from that first call's params.
     */
    private static ClientConnectionManager connectionManager = null;
    /**
     * Connect and read timeouts in milliseconds, 10 s each, copied into each new client's params
     * by createClient.
     */
    private static int connectTimeout = 10000;
    private static int socketTimeout = 10000;

    /**
     * Copies each entry into a BasicNameValuePair for form encoding; keys and values must be
     * Strings or the casts throw ClassCastException, and an empty map yields an empty list.
     */
    private static List toNameValuePairs(Map map) {
        ArrayList arraylist = new ArrayList();
        if (map.size() != 0) {
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                String strKey = (String) entry.getKey();
                String strValue = (String) entry.getValue();
                arraylist.add(new BasicNameValuePair(strKey, strValue));
            }
        }
        return arraylist;
    }

    /**
     * Sends the request on a client from createClient and returns the raw response; connection,
     * timeout and TLS failures reach the caller as IOException.
     */
    public static HttpResponse execute2(HttpRequestBase httpRequestBase) throws IOException {
        return createClient(httpRequestBase).execute(httpRequestBase);
    }

    /**
     * Builds the request without sending it. Device and app fields are added to params first, so
     * they go out with every request; a null map is replaced by a new local one, while a non-null
     * map is changed in place and keeps the added entries after the call.
     */
    public static HttpRequestBase buildRequest(Context context, RequestParams requestParams) {

    	String url = requestParams.url;
        Map params = requestParams.params;
        Map byteParams = requestParams.byteParams;
        Map fileParams = requestParams.fileParams;
        boolean post = requestParams.post;
        
        TelephonyManager tm;
        PackageManager pm;
        HttpRequestBase request;

        if (params == null) {
            params = new HashMap();
        }
        // Per the platform API, getSubscriberId and getDeviceId can return null, for example with
        // no SIM; those keys then carry empty values. Without the phone-state permission these
        // calls throw SecurityException, which is not caught here.
        tm = (TelephonyManager) context.getSystemService("phone");
        params.put("imsi", tm.getSubscriberId());
        params.put("imei", tm.getDeviceId());
        params.put("model", android.os.Build.MODEL);
        params.put("language", context.getResources().getConfiguration().locale.toString());
        pm = context.getPackageManager();
        // If the package cannot be found the exception is swallowed, and the request simply has no
        // version key.
        try {
            PackageInfo package_info = pm.getPackageInfo(context.getPackageName(), 0);
            params.put("version", package_info.versionName);
        }
        catch (android.content.pm.PackageManager.NameNotFoundException nameNotFoundException) {
        }

        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo != null) {
            params.put("network", networkInfo.getTypeName());
        }
        else {
            params.put("network", "none");
        }
        params.put("os_version", android.os.Build.VERSION.RELEASE);

        // GET: every string parameter goes into the URL as a query string; byte and file maps are
        // not sent at all, and a non-empty byte map is logged as an error.
        if (post == false) {
            if (byteParams != null && byteParams.size() > 0) {
                Log2.logError("HttpUtil", "http get not support postint entities, ignore it");
            }

            int questionMark = url.lastIndexOf("?");
            StringBuilder sb = new StringBuilder(url);
            boolean firstParam = true;

            for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                if (firstParam == false) {
                    sb.append("&");
                }
                else {
                    if (questionMark < 0) {
                        sb.append("?");
                    }
                    else if (questionMark != url.length() - 1) {
                        sb.append("&");
                    }
                    firstParam = false;
                }
                sb.append((String) entry.getKey()).append("=");
                // A null or empty value leaves just "key="; any other value must be a String and
                // is URL-encoded as UTF-8, while keys are appended as given.
                if (!TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    try {
                        sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    }
                    catch (UnsupportedEncodingException unsupportedEncodingException) {
                    }
                }
            }

            String finalUrl = sb.toString();
            // URLEncoder turns a space into '+', so "a b" becomes "a+b" and then "a%20b"; a
            // literal '+' in a value was already encoded as %2B and is left alone.
            if (finalUrl.contains("+")) {
                finalUrl = finalUrl.replaceAll("\\+", "%20");
            }
            Log2.logWarning("HttpUtil", "get url: %s", url);
            request = new HttpGet(finalUrl);
        }
        else {
            // POST: the body is multipart when any byte or file parameter exists, and otherwise a
            // UTF-8 url-encoded form of the string parameters.
            HttpPost httpPost = new HttpPost(url);
            try {
                // This whole block is skipped when Log2 logging is off, so building the key list
                // costs nothing in that case.
                if (Log2.isLoggingEnabled()) {
                    StringBuilder paramStr = new StringBuilder();
                    boolean firstParam = true;
                    for (Iterator paramIterator = params.entrySet().iterator(); paramIterator.hasNext();) {
                        java.util.Map.Entry param = (java.util.Map.Entry) paramIterator.next();
                        if (firstParam == false) {
                            paramStr.append("&");
                        }
                        else {
                            firstParam = false;
                        }
                        // only keys are logged, values may hold credentials or device ids
                        paramStr.append((String) param.getKey()).append("=");
                    }

                    Log2.logWarning("HttpUtil", "post url: %s", new Object[] { url });
                    Log2.logWarning("HttpUtil", "post params: %s", new Object[] { paramStr });
                }
                if ((byteParams != null && byteParams.size() != 0) || (fileParams != null && fileParams.size() != 0)) {

                    // Parts are added in a fixed order: all string parameters, then byte arrays,
                    // then files; within each group the order follows the map's iteration order.
                    MultipartEntity2 multipartEntity = new MultipartEntity2();
                    for (Iterator param_it = params.entrySet().iterator(); param_it.hasNext();) {
                        java.util.Map.Entry param = (java.util.Map.Entry) param_it.next();
                        // A null value becomes an empty string part, so every key, including a
                        // device field that came back null, still appears in the body.
                        String paramVal = (String) param.getValue();
                        if (paramVal == null) {
                            paramVal = "";
                        }
                        StringPart stringPart = new StringPart((String) param.getKey(), paramVal);
                        if (multipartEntity.parts == null) {
                            multipartEntity.parts = new ArrayList();
                        }
                        multipartEntity.parts.add(stringPart);
                    }

                    if (byteParams != null && byteParams.size() > 0) {
                        for (Iterator byteIterator = byteParams.entrySet().iterator(); byteIterator.hasNext();) {
                            java.util.Map.Entry entry = (java.util.Map.Entry) byteIterator.next();
                            String name = (String) entry.getKey();
                            byte bytes[] = (byte[]) entry.getValue();
                            ByteArrayPart bytearraypart = new ByteArrayPart(name, bytes);
                            if (multipartEntity.parts == null) {
                                multipartEntity.parts = new ArrayList();
                            }
                            multipartEntity.parts.add(bytearraypart);
                        }
                    }

                    if (fileParams != null && fileParams.size() > 0) {
                        for (Iterator fileIterator = fileParams.entrySet().iterator(); fileIterator.hasNext();) {
                            java.util.Map.Entry entry = (java.util.Map.Entry) fileIterator.next();
                            String name = (String) entry.getKey();
                            File file = (File) entry.getValue();
                            FilePart filepart = new FilePart(name, file);
                            if (multipartEntity.parts == null) {
                                multipartEntity.parts = new ArrayList();
                            }
                            multipartEntity.parts.add(filepart);
                        }

                    }
                    httpPost.setEntity(multipartEntity);
                }
                else {
                    // Plain form body; values must be Strings for toNameValuePairs. UTF-8 is a
                    // charset every Java platform must support, so the
                    // UnsupportedEncodingException catch is not expected to run; if it did, the
                    // POST would go out with no body.
                    httpPost.setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), "UTF-8"));
                }
            }
            catch (UnsupportedEncodingException unsupportedEncodingException1) {
            }

            request = httpPost;
        }

        // Set after both branches, so GET and POST alike carry the same fixed User-Agent header.
        request.setHeader("User-Agent", "Acme UserCenter 2.2.0");
        return request;
    }

    /**
     * Makes a new client on every call with the configured connect and read timeouts, HTTP/1.1,
     * and UTF-8 content and header charsets; of these clients, only https ones share a connection
     * manager.
     */
    private static HttpClient createClient(HttpRequestBase httpRequestBase) {
        DefaultHttpClient defaulthttpclient;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        httpParams.setParameter("http.protocol.content-charset", "UTF-8");
        HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
        try {
            // The scheme match ignores case, so "HTTPS" also uses the shared pool; a URI with no
            // scheme returns null here, and the resulting NullPointerException drops to the catch
            // below.
            if (httpRequestBase.getURI().getScheme().equalsIgnoreCase("https")) {

                ClientConnectionManager clientConnectionManager;
                if (connectionManager != null) {
                    clientConnectionManager = connectionManager;
                }
                else {
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    // Only https is registered in this pool, with 443 as the port used when the
                    // URL names none.
                    schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
                    clientConnectionManager = connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                }
                defaulthttpclient = new DefaultHttpClient(clientConnectionManager, httpParams);
            }
            else {
                // Non-https requests, such as http, get a client with the library's default scheme
                // registry and their own connection manager.
                defaulthttpclient = new DefaultHttpClient(httpParams);
            }
        }
        catch (Exception exception) {
            // Any failure while picking the connection manager is logged, and the request falls
            // back to a default client with the library's standard schemes.
            Log2.logException(exception);
            defaulthttpclient = new DefaultHttpClient(httpParams);
        }
        return defaulthttpclient;
    }
}
