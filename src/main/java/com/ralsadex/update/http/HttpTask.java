/*
 * Runs one Apache HttpClient request on its own thread and reports the outcome through an
 * HttpCallback as an int status and, on success, the response entity. The constructor builds the
 * client at once. All https requests share one static connection manager, whose trust store and
 * hostname-verifier flag getKeyStore sets up on first use, before the socket factory reads that
 * flag. Callers set the callback and then start the thread; run calls onPrepared, executes the
 * request and reports the result. cancel and run coordinate through mLock, so a result and the
 * cancel report (-5) are never both delivered.
 */
package com.ralsadex.update.http;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.update.utils.ServiceContext;
import com.ralsadex.update.utils.UrlConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 在独立线程中执行http请求,并通过回调返回结果.
 */
public class HttpTask extends Thread {

    private final static String TAG = "HttpTask";
    /**
     * default client connect timeout, connect server success or timeout
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * default client socket receive timeout
     */
    private static int DEFAULT_SO_TIMEOUT = 10 * 1000;
    
    /**
     * Created by the first https task and reused by every later https task; once it is set,
     * getKeyStore is not called again, so the verifier choice made then stays in force.
     */
    private static ClientConnectionManager GLOBAL_CONN_MANAGER = null;
    
    /**
     * Written by getKeyStore and read afterwards by getHttpsConnectionManager and
     * SSLSocketFactoryImp: true selects the strict verifier and the loaded store as trust source,
     * false selects the browser-compatible verifier and the platform's default trust.
     */
    private static boolean ENABLE_STRICT_HOSTNAME_VERIFIER = true;

    /**
     * Optional: every report method checks for null, so it must be set before start for results to
     * arrive.
     */
    HttpCallback mCallback;
    /**
     * Set by cancel only while no result has been reported; run reads it at its end without the
     * lock, hence volatile.
     */
    volatile boolean mCancelled;
    /**
     * Guards the handoff between mCancelled and mReported, so cancel and markReported cannot both
     * win.
     */
    private final Object mLock = new Object();
    private boolean mReported;
    HttpClient mClient;
    HttpRequestBase mRequest;
    
    /**
     * Only the cause logged by onHttpError; the callback itself still receives -4 or -3.
     */
    private static final int HTTP_ENTITY_INVALID = -1001;
    private static final int HTTP_STATUS_INVALID = -1002;

    /**
     * The client is built immediately, so for the first https task the key store is read from
     * assets on the constructing thread.
     */
    public HttpTask(HttpRequestBase request) {
        mRequest = request;
        mClient = createClient(request);
    }

    public void setCallback(HttpCallback callback) {
        mCallback = callback;
    }
    
   /**
    * Returns the trust store for https, or null if any step throws; as a side effect it sets
    * ENABLE_STRICT_HOSTNAME_VERIFIER.
    */
   private static KeyStore getKeyStore() {
        Context context = ServiceContext.getInstance().getApplicationContext();
        AssetManager assetManager = context.getAssets();
        KeyStore trustStore = null; 
        InputStream in = null;
        try {
            NLog.i(TAG, "Default keyStoreType: %s", KeyStore.getDefaultType());
            // The bundled BKS store is used only off the testing domain and only when the BC
            // provider is present with a version above 1.46; every other case gets an empty store
            // of the default type and turns strict checking off.
            if (!UrlConfig.isTestingDomain()) {
                String bksFileName = "ucKeystore.bks";
                Provider provider = Security.getProvider("BC"); 
                if (provider != null && provider.getVersion() > 1.46f) {
                    trustStore = KeyStore.getInstance("BKS");
                    in = assetManager.open(bksFileName);
                    trustStore.load(in, "tcl-mie-uc".toCharArray());
                    ENABLE_STRICT_HOSTNAME_VERIFIER = true;
                } else {
                    trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null,null);
                    ENABLE_STRICT_HOSTNAME_VERIFIER = false;
                } 
            } else {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null,null);
                ENABLE_STRICT_HOSTNAME_VERIFIER = false;
            }
        } catch (Exception e) {
            // Null makes getHttpsConnectionManager throw, which makes createClient fall back to a
            // client without the custom https setup.
            trustStore = null;
            NLog.printStackTrace(e);
        } finally {
            // Only the asset branch opens a stream, so in may still be null here.
            if (in != null)
            try {
                in.close(); 
            } catch (IOException e) {
                NLog.e(TAG, e);
            }
        }
        return trustStore; 
    }
   
   private boolean isHttps(HttpRequestBase request) {
       URI uri = request.getURI();
       String scheme = uri.getScheme();
       return scheme.equalsIgnoreCase("https");
   }

    /**
     * Both timeouts are 10 seconds, and UTF-8 is set for request content and header elements
     * alike.
     */
    private static HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);
      
        //http协议参数必须设置
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        params.setParameter("http.protocol.content-charset", HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        return params;
    }
    
    /**
     * Returns the cached manager when present; otherwise registers plain http on port 80 and the
     * custom TLS factory on 443, caches the result and returns it, or throws when no trust store
     * loads.
     */
    private static ClientConnectionManager getHttpsConnectionManager(HttpParams params) throws Exception {
        if (GLOBAL_CONN_MANAGER != null) {
            return GLOBAL_CONN_MANAGER; 
        }
        // Must run before the factory is built, because it sets the flag that both the verifier
        // choice and SSLSocketFactoryImp read.
        KeyStore trustStore = getKeyStore();
        if (trustStore == null) {
            throw new IllegalAccessException("not support https ssl socket");
        }
        final SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
        if (ENABLE_STRICT_HOSTNAME_VERIFIER) {
            sf.setHostnameVerifier(UrlConfig.STRICT_HOSTNAME_VERIFIER);
        } else {
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));
        // Thread-safe because this single instance is shared by every https task, and those tasks
        // may run at the same time.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        GLOBAL_CONN_MANAGER = ccm;
        return ccm;
    }

    /**
     * Any exception during https setup, including a missing trust store, is logged and replaced by
     * a client with the default connection manager.
     */
    private HttpClient createClient(HttpRequestBase request) {
        DefaultHttpClient client = null;

        HttpParams httpParams = createHttpParams();
        try {
            if (isHttps(request)) {
                ClientConnectionManager ccm = getHttpsConnectionManager(httpParams);
                client = new DefaultHttpClient(ccm, httpParams);
            } else {
                client = new DefaultHttpClient(httpParams);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
            client = new DefaultHttpClient(httpParams);
        }
        return client;
    }

    /**
     * Does nothing once the thread has finished. Otherwise it marks the cancel only if run has not
     * yet claimed the report, aborts the request so a blocking execute fails with an IOException,
     * and then blocks the caller until run ends.
     */
    public void cancel() {
        if (isAlive()) {
            synchronized (mLock) {
                // If run already reported a result, the flag stays false and no -5 follows.
                if (!mReported) {
                    mCancelled = true;
                }
            }
            mRequest.abort();
            try {
                interrupt();
                join();
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Delivers the failure code with a null entity; cause goes only to the log.
     */
    protected void onHttpError(int err, int cause) {
        NLog.w(TAG, "<%s> [%s] onHttpError err = %d, cause = %d", mRequest.getURI(), mRequest.toString(), err, cause);
        if (null != mCallback) {
            mCallback.onCompleted(err, null);
        }
    }

    /**
     * Status 0 marks success; the entity is passed on unread.
     */
    private void onHttpSuccess(HttpEntity entity) {
        NLog.v(TAG, "<%s>onHttpSuccess", mRequest.toString());
        if (null != mCallback) {
            mCallback.onCompleted(0, entity);
        }
    }

    /**
     * -5 is the cancel code, sent from run after abort has made execute return.
     */
    private void onCancel() {
        NLog.v(TAG, "<%s>onHttpCancel", mRequest.toString());
        if (null != mCallback) {
            mCallback.onCompleted(-5, null);
        }
    }

    private void onPrepared() {
        if (null != mCallback) {
            mCallback.onPrepared();
        }
    }

    /**
     * Claims the right to report: returns false if cancel got there first, otherwise sets
     * mReported so that a later cancel leaves mCancelled alone.
     */
    private boolean markReported() {
        synchronized (mLock) {
            if (mCancelled) {
                return false;
            }
            mReported = true;
            return true;
        }
    }

    @Override
    public void run() {
        // Fires on the task thread before any network work.
        onPrepared();
        NLog.i(TAG, "<%s>http request: %s", mRequest.toString(), mRequest.getURI());

        try {
            HttpResponse response = mClient.execute(mRequest);
            // When cancel has won, the response is dropped and only onCancel below reports.
            if (markReported()) {
                // -3 means no usable status line; -4 covers a missing entity or any status other
                // than 200, so a 404 reaches the callback as -4, with 404 logged as the cause.
                if (response == null || response.getStatusLine() == null) {
                    onHttpError(-3, HTTP_STATUS_INVALID);
                } else {
                    int statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        onHttpError(-4, HTTP_ENTITY_INVALID);
                    } else if (statusCode != HttpStatus.SC_OK) {
                        onHttpError(-4, statusCode);
                    } else {
                        NLog.d(TAG, "<%s>http content-length: %d", mRequest, entity.getContentLength());
                        onHttpSuccess(entity);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is itself an IOException, so it must be caught first to get
            // its own code, -2.
            NLog.printStackTrace(e);
            if (markReported()) {
                onHttpError(-2, 0);
            }
        } catch (IOException e) {
            // Any other I/O failure, including the one abort causes during cancel, maps to -4
            // unless cancel has already claimed the report.
            NLog.printStackTrace(e);
            if (markReported()) {
                onHttpError(-4, 0);
            }
        }
        // The flag is reset, then the cancel is reported once. Example: cancel during execute sets
        // the flag, abort throws an IOException, markReported returns false, and the callback
        // receives only -5.
        if (mCancelled) {
            mCancelled = false;
            onCancel();
        }
    }
    
   /**
    * TLS socket factory whose sockets come from its own SSLContext, so the wrapped trust manager
    * decides which server certificates pass.
    */
   static class SSLSocketFactoryImp extends SSLSocketFactory {
       final SSLContext sslContext = SSLContext.getInstance("TLS");
       
       public SSLSocketFactoryImp(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory
                     .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With strict checking, the loaded store is the trust source; with null, the factory
            // uses the platform's default trust anchors.
            tmf.init(ENABLE_STRICT_HOSTNAME_VERIFIER ? truststore : null);
            X509TrustManager x509Tm = null;
            // Takes the first X509 manager; if there is none, the wrapper gets null and rejects
            // every chain.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    x509Tm = (X509TrustManager) tm;          
                    NLog.d(TAG, "found valid X509TrustManager");
                    break;
                }
            }
            TrustManager tm = new WrapperX509TrustManager(x509Tm);
            sslContext.init(null, new TrustManager[] { tm }, null);
       }
       
       /**
        * Both overrides create sockets through sslContext instead of the base factory's own
        * context.
        */
       @Override
       public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket,host,port,autoClose);
        }
       
       @Override
       public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }   
   }
   
   /**
    * Delegates to the chosen X509 manager and turns a missing one into a CertificateException
    * during the handshake.
    */
   static class WrapperX509TrustManager implements X509TrustManager {
       final X509TrustManager mManager;
       
       public WrapperX509TrustManager(X509TrustManager manager) {
        super();
        mManager = manager;
    }

    @Override
       public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
           if (mManager == null) {
               throw new CertificateException("no X509TrustManager available");
           }
           mManager.checkClientTrusted(chain, authType);
       }

       @Override
       public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
           if (mManager == null) {
               throw new CertificateException("no X509TrustManager available");
           }
           mManager.checkServerTrusted(chain, authType);
       }

       @Override
       public X509Certificate[] getAcceptedIssuers() {
           // Returns an empty array rather than null when no manager was found.
           return mManager != null ? mManager.getAcceptedIssuers() :  new X509Certificate[0];
       }   
   }
   
    /**
     * status is 0 on success with a non-null entity; -2, -3, -4 and -5 arrive with null.
     */
    public interface HttpCallback {

        void onPrepared();

        void onCompleted(int status, HttpEntity content);
    }

}
