/*
 * Builds and runs one HTTP request at a time for a fixed URL. load queues the request on a shared
 * pool of five threads, while syncload runs it on the calling thread. Both check the state field
 * first. Then createRequest adds device, account and app parameters, can DES-encrypt the parameter
 * string, and builds either a GET with a query string or a POST with a form or multipart body. An
 * HttpTask runs the request and reports to mTaskCallback, which moves the state to LOADING and
 * then END and passes the result to the single LoadCallback.
 */
package com.ralsadex.base.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.ContextUtils;
import com.ralsadex.base.utils.DESCrypto;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.manager.AccountManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * HTTP net loader
 *
 */
public class HttpLoader {

    private static final String TAG = "HttpLoader";

    /**
     * States run NONE, then BEGIN (load accepted), then LOADING (task prepared), then END (task
     * completed). A new load is accepted only in NONE or END.
     */
    private static final int STATE_NONE = 0;

    private static final int STATE_BEGIN = 1;

    private static final int STATE_LOADING = 2;

    private static final int STATE_END = 3;

    public static final int THREAD_NUMBER = 5;

    /**
     * Static, so every HttpLoader shares these five threads; further tasks wait in the pool's
     * queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

    /** load url */
    String mURL;

    /** current state */
    int mState;

    /**
     * Set when a load starts and cleared in onCompleted. cancel uses it to reach the running task.
     */
    HttpTask mCurrentTask;

    /** call back */
    LoadCallback mCallback;

    public HttpLoader(String url) {
        mURL = url;
        mState = STATE_NONE;
    }

    public void setCallback(LoadCallback callback) {
        mCallback = callback;
    }

    protected String getURL() {
        return mURL;
    }

    /**
     * Runs the task on the calling thread, so the call blocks and the callback has already fired
     * before true is returned. When there is no network it returns false and the callback is never
     * called.
     */
    public boolean syncload(Map<String, String> params, Map<String, byte[]> postEntities,
            Map<String, File> postFiles, boolean supportPost, boolean desEncrypt) {
        if (mState != STATE_NONE && mState != STATE_END) {
            throw new IllegalStateException("state illegal");
        }
// 获取url
        String url = getURL();
        // An empty URL is thrown as an exception instead of being reported through the callback.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is empty!");
        }
// 如果网络不可用，返回false
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            NLog.w(TAG, "network unavailable!");
            return false;
        }

        mState = STATE_BEGIN;

// 创建网络请求对象
        HttpRequestBase request = createRequest(params, postEntities, postFiles, supportPost,desEncrypt);
// 把网络请求对象封装起来
        HttpTask task = new HttpTask(request);
// 成员变量赋值
        mCurrentTask = task;
// 任务赋值回调函数
        mCurrentTask.setCallback(mTaskCallback);
// 任务开始
        task.run();
        return true;
    }

    /**
     * Returns true once the task is queued, or false when there is no network or the pool rejects
     * the task. The result arrives later, on a pool thread, through the LoadCallback.
     */
    public synchronized boolean load(Map<String, String> params, Map<String, byte[]> postEntities,
            Map<String, File> postFiles, boolean supportPost, boolean desEncrypt) {

// 上一次请求尚未结束，则抛出异常
        if (mState != STATE_NONE && mState != STATE_END) {
            throw new IllegalStateException("state illegal");
        }
// 获取url
        String url = getURL();
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is empty!");
        }

// 断开网络，直接返回false
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            NLog.w(TAG, "network unavailable!");
            return false;
        }
// 准备开始
        mState = STATE_BEGIN;

        HttpRequestBase request = createRequest(params, postEntities, postFiles,
                supportPost,desEncrypt);
        HttpTask task = new HttpTask(request);
// 保存任务
        mCurrentTask = task;
// 设置监听
        mCurrentTask.setCallback(mTaskCallback);

        try {
            // A failed submit is printed and reported only as the false return, not through the
            // callback.
            threadPool.submit(task);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Acts only while the state is BEGIN or LOADING and does not change the state. The state
     * reaches END only when the task's onCompleted runs.
     */
    public synchronized void cancel() {
        if (mState != STATE_NONE && mState != STATE_END && mCurrentTask != null) {
            mCurrentTask.cancel();
        }
    }

    private HttpTask.HttpCallback mTaskCallback = new HttpTask.HttpCallback() {

        @Override
        public void onPrepared() {
            // HttpTask calls this when the request starts; cancel still works in this state.
            mState = STATE_LOADING;
        }

        @Override
        public void onCompleted(int ret, HttpEntity data, int httpStatusCode) {
            // State and task are cleared before anyone is told, so the LoadCallback can start the
            // next load on this same loader.
            mState = STATE_END;
            mCurrentTask = null;
            // A ret of 0 with null data tells no one. Any non-zero ret goes to onFail with the
            // task's status code.
            if (ret == 0 && data != null) {
                onSuccess(data);
            } else if (ret != 0) {
                onFail(ret, httpStatusCode);
            }
        }

    };

    /**
     * Success always reports HttpStatus.SC_OK (200), not the status code the task saw.
     */
    private void onSuccess(HttpEntity data) {
// 封装成功码 0
        int ret = 0;
        // The field is copied into a local, so a setCallback between the null check and the call
        // cannot cause a NullPointerException.
        LoadCallback callback = mCallback;
        if (callback != null) {
            callback.onLoaded(ret, data, HttpStatus.SC_OK);
        }
    }

    private void onFail(int ret, int httpStatusCode) {
        LoadCallback callback = mCallback;
        if (callback != null) {
            callback.onLoaded(ret, null, httpStatusCode);
        }
    }

    /**
     * construct get or post request
     *
     */
    protected HttpRequestBase createRequest(Map<String, String> params,
            Map<String, byte[]> postEntities, Map<String, File> postFiles, boolean supportPost, boolean desEncrypt) {

        HttpRequestBase request = null;

        // A null map is replaced by a new one. A non-null map is changed in place: common keys
        // overwrite caller keys of the same name, and an encrypted POST clears it.
        if (params == null) {
            params = new HashMap<String, String>();
        }

// 添加公共参数
        Context context = AppApplication.getContext();
        // Every request carries the account and token from AccountManager, the subscriber and
        // device IDs, model, phone number, locale, and the REGION and CHANNEL metadata.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.put("account", AccountManager.getInstance().getAccount());
        params.put("token", AccountManager.getInstance().getSsoToken());
        params.put("imsi", manager.getSubscriberId());// 取得IMSI号码,也就是SIMCARD序号
        params.put("imei", manager.getDeviceId());// 取手机ID,也就是IMEI
        params.put("model",Build.MODEL);
        params.put("mobilePhone", AndroidUtil.getNumber(context));
        String language = context.getResources().getConfiguration().locale.toString();
        params.put("language", language);
        params.put("region", ContextUtils.getMetaData(context, "REGION"));
        params.put("channel", ContextUtils.getMetaData(context, "CHANNEL"));
        // Height comes first, then width, joined by '*'; for example, a 1920 by 1080 screen gives
        // 1920*1080.
        params.put("screenSize", DeviceManager.getScreenHeight(context) + "*" + DeviceManager.getScreenWidth(context));

        // 需要添加一下版本信息
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // version stays empty if the package lookup fails. With encryption on, it is kept out of
        // the params so it is sent next to the encrypted string instead of inside it.
        String version = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            if (!desEncrypt) {
                params.put("version", StringUtils.toString(packageInfo.versionCode));
            }
            version = StringUtils.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // GET puts the params in the query string. Byte entities and files are never sent; only
        // the dropped entities get a warning.
        if (!supportPost) {
            // http get, params append behind url
            if (postEntities != null && postEntities.size() > 0) {
                NLog.w(TAG, "http get not support postint entities, ignore it");
            }
// 返回?出现的索引
            int paramsPos = mURL.lastIndexOf("?");
// URL
            StringBuffer urlParam = new StringBuffer(desEncrypt?"":mURL);

            Set<Entry<String, String>> entry = params.entrySet();
// 标记变量
            boolean first = true;
// 遍历
            for (Entry<String, String> it : entry) {

                String value;
                if (!first) {
                    urlParam.append("&");
                } else {
                    if (paramsPos < 0) {// url has no param
                        if (!desEncrypt) {
// 拼接？
                            urlParam.append("?");
                        }
                    } else { // url has param, append '&' to url
                        if (paramsPos != mURL.length() - 1) {// last char
// 拼接&
                            urlParam.append("&");
                        }
                    }
                    first = false;
                }
// 拼接健值对，组成字符串
                urlParam.append(it.getKey()).append("=");
                value = it.getValue();
                // A null or empty value still writes "key=" with nothing after it. Other values
                // are URL-encoded as UTF-8.
                if (!TextUtils.isEmpty(value)) {
                    try {
// 转码
                        String encodeValue = URLEncoder.encode(value, HTTP.UTF_8);
                        urlParam.append(encodeValue);
                    } catch (UnsupportedEncodingException e) {
                        // from UTF-8 to UTF-8 ) impossible
                    }
                }
            }

            String urlstr = urlParam.toString();

            // URLEncoder turns spaces in values into '+', and they are rewritten here as %20. A
            // literal '+' in a value was already encoded as %2B, so it is not affected.
            if (urlstr.contains("+")) {
                urlstr = urlstr.replaceAll("\\+", "%20");
            }

//加密字符串
            if (desEncrypt) {
                // The encrypted text comes from the buffer, before the %20 rewrite. The final URL
                // is the base URL with only des and version as query parameters.
                String des = DESCrypto.getInstance().encrypt(urlParam.toString());
                urlstr = mURL + "?" + "des=" + des + "&version=" + version;
            }
            // 参数中含有账号和token，只打印地址
            NLog.d(TAG, "get url: %s", mURL);
// 构建httpGet
            request = new HttpGet(urlstr);
        } else {
            HttpPost post = new HttpPost(mURL);
            try {
//「拼接url」
                StringBuffer urlParam = null;
                // The plain k=v string is built only for debug logging or for encryption. Values
                // are not URL-encoded here, and only the URL is logged.
                if (NLog.isDebug() || desEncrypt) {
                    urlParam = new StringBuffer();
                    Set<Entry<String, String>> entry = params.entrySet();
                    boolean first = true;
                    for (Entry<String, String> it : entry) {
                        if (!first) {
                            urlParam.append("&");
                        } else {
                            first = false;
                        }
// 拼接健值对
                        urlParam.append(it.getKey()).append("=");
// 添加value
                        String value = it.getValue();

                        if (!TextUtils.isEmpty(value)) {
                            urlParam.append(value);
                        }
                    }
// 打印url
                    NLog.d(TAG, "post url: %s", mURL);
                }

                // After this, the server gets the original fields only inside the encrypted
                // string; des and version are the only visible parameters.
                if (desEncrypt) {
//需要加密 用des方式加密拼接字符串
                    String des = DESCrypto.getInstance().encrypt(urlParam.toString());
                    params.clear();
                    params.put("des", des);
                    params.put("version", version);

                }

// 正常传输
                if ((postEntities == null || postEntities.size() == 0)
                        && (postFiles == null || postFiles.size() == 0))
                {
// use formbody
                    String charset = HTTP.UTF_8;
                    HttpEntity reqEntity = new UrlEncodedFormEntity(toParamEntity(params), charset);

                    post.setEntity(reqEntity);
                } else {
// use multipartentity instead
                    MultipartEntity multiEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    Iterator<Entry<String, String>> paramIter = params.entrySet().iterator();
                    while (paramIter.hasNext()) {
                        Entry<String, String> param = paramIter.next();
// key value
                        String value = param.getValue();//value
                        // A null value becomes an empty string, so its key is still sent as an
                        // empty part.
                        if (value == null) {
                            value = "";
                        }
                        StringBody paramStr = new StringBody(value, Charset.forName(HTTP.UTF_8));
                        multiEntity.addPart(param.getKey(), paramStr);
                    }

                    if (postEntities != null && postEntities.size() > 0) {
// add all entity
                        Iterator<Entry<String, byte[]>> entityIter = postEntities.entrySet()
                                .iterator();
                        while (entityIter.hasNext()) {
                            Entry<String, byte[]> ent = entityIter.next();
                            String key = ent.getKey();
                            byte[] data = ent.getValue();
                            // The map key is used both as the part name and as the file name of
                            // the byte part.
                            ByteArrayBody entityBody = new ByteArrayBody(data, key);
                            multiEntity.addPart(key, entityBody);
                        }
                    }

                    if (postFiles != null && postFiles.size() > 0) {
// add all files
                        Iterator<Entry<String, File>> fileIter = postFiles.entrySet().iterator();
                        while (fileIter.hasNext()) {
                            Entry<String, File> ent = fileIter.next();
                            String key = ent.getKey();
                            File file = ent.getValue();
                            // Files are added after the byte entities, each under its map key as
                            // the part name.
                            FileBody fileBody = new FileBody(file);
                            multiEntity.addPart(key, fileBody);
                        }
                    }
// apppend multi entity
                    post.setEntity(multiEntity);
                }

                request = post;
            } catch (UnsupportedEncodingException e) {
// utf-8 impossible
                request = post;
            }
        }
        if (request != null) {
            request.setHeader(null);
        }
        return request;
    }

    /**
     * 把键值对转换为NameValuePair列表
     */
    private List<NameValuePair> toParamEntity(Map<String, String> mapData) {
        // An empty map gives an empty list, which becomes an empty form body. Entries keep the
        // map's iteration order.
        List<NameValuePair> nvpData = new ArrayList<NameValuePair>();
        if (mapData.size() != 0) {
            Iterator<Entry<String, String>> iter = mapData.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> param = iter.next();
                String key = param.getKey();
                String val = param.getValue();
                NameValuePair nvp = new BasicNameValuePair(key, val);
                nvpData.add(nvp);
            }
        }
        return nvpData;
    }

    public interface LoadCallback {

        /**
         * 加载完成
         * @param err 0加载成功，否则为错误码
         * @param data 当err=0时，data为返回的数据，否则为null
         * @param httpStatusCode http返回码，eg:200,404等
         */
        public void onLoaded(int err, HttpEntity data, int httpStatusCode);
    }
}
