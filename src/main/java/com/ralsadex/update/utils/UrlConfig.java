/*
 * Chooses the version-server host once at start-up and builds request URLs from it. init reads the
 * DOMAIN_VERSION meta-data value, defaulting to GLOBAL, and maps it to a host. It then passes that
 * host through HostNameResolver and creates the hostname verifier. The domain checks and URL
 * builders read the static fields that init sets. Before init runs, all three domain checks return
 * false, the URLs use the initial China host, and the verifier is null.
 */
package com.ralsadex.update.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.HostNameResolver;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

public class UrlConfig {

	static final String DOMAIN_GLOBAL   = "GLOBAL";
	// CHINA: 中国区版本
	static final String DOMAIN_CHINA    = "CHINA";
	// TESTING: 内部测试版本
	private static final String DOMAIN_TESTING  = "TESTING";

	private static final String DOMAIN_DEFAULT  = DOMAIN_GLOBAL;

	public  static String VERSION_PROTOCOL_HOST     = "http://cms-cn.example/";
	private static final String VERSION_PROTOCOL_HOST_O  = "http://cms-global.example/";
	private static final String VERSION_PROTOCOL_HOST_I  = "http://cms-cn.example/";
	private static final String VERSION_PROTOCOL_HOST_T  = "http://cms-test.example/";

	private static final String UPDATE_URL              = "version/updateVersion";
	private static final String APK_LANGUAGE_URL        = "version/getApkLanguageJson";

	public static void init(Context ctx) {
		String domain = ContextUtils.getMetaData(ctx.getApplicationContext(), "DOMAIN_VERSION");
		// TextUtils.isEmpty covers both null and "", so a missing meta-data entry also falls back
		// to GLOBAL.
		if( TextUtils.isEmpty(domain) ) {
			domain = DOMAIN_DEFAULT;
		}
		DOMAIN_VERSION = domain;

		// Matching ignores case, so "china" picks the China host. An unknown name keeps the
		// current host and makes all three isXxxDomain checks return false.
		if( DOMAIN_GLOBAL.equalsIgnoreCase(domain) ) {
			VERSION_PROTOCOL_HOST = VERSION_PROTOCOL_HOST_O;
		} else if( DOMAIN_CHINA.equalsIgnoreCase(domain) ) {
			VERSION_PROTOCOL_HOST = VERSION_PROTOCOL_HOST_I;
		} else if( DOMAIN_TESTING.equalsIgnoreCase(domain) ) {
			VERSION_PROTOCOL_HOST = VERSION_PROTOCOL_HOST_T;
		}

		// The resolver is switched on and its configuration loaded before the host is resolved, so
		// the stored host is already in resolved form.
		HostNameResolver.NEED_HOST_RESOVLING = true;
		HostNameResolver.loadHostConfiguration(null);
		VERSION_PROTOCOL_HOST = HostNameResolver.resovleURL(VERSION_PROTOCOL_HOST);

		STRICT_HOSTNAME_VERIFIER = new HostnameVerifier();
	}

	private static String DOMAIN_VERSION = null;

	public static boolean isGlobalDomain() {
		return DOMAIN_GLOBAL.equalsIgnoreCase(DOMAIN_VERSION);
	}

	public static boolean isDomesticDomain() {
		return DOMAIN_CHINA.equalsIgnoreCase(DOMAIN_VERSION);
	}

	public static boolean isTestingDomain() {
		return DOMAIN_TESTING.equalsIgnoreCase(DOMAIN_VERSION);
	}

	public static String getUpdateVersionURL(){
		StringBuffer sb = new StringBuffer(VERSION_PROTOCOL_HOST);
		sb.append(UPDATE_URL);
		return HostNameResolver.resovleURL(sb.toString());
	}

	public static String getApkLanguageURL(){
		StringBuffer sb =new StringBuffer(VERSION_PROTOCOL_HOST);
		sb.append(APK_LANGUAGE_URL);
		return HostNameResolver.resovleURL(sb.toString());
	}

	public static HostnameVerifier STRICT_HOSTNAME_VERIFIER = null;

	public static class HostnameVerifier extends AbstractVerifier {
		protected HostnameVerifier() {
		}

		@Override
		public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
			NLog.i("UrlConfig", "host: %s", host);
			if( cns != null ) {
				for( int i = 0; i < cns.length; i++ ) {
					NLog.i("UrlConfig", "CN[%d]: %s", i, cns[i]);
				}
			}
			if( subjectAlts != null ) {
				for( int i = 0; i < subjectAlts.length; i++ ) {
					NLog.i("UrlConfig", "SA[%d]: %s", i, subjectAlts[i]);
				}
			}
			verify(host, cns, subjectAlts, true);
		}
	}
}
