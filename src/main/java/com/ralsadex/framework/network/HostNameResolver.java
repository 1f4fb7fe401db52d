/*
 * Keeps a map from host name to a ';'-joined list of addresses; loadHostConfiguration fills it
 * from a properties file and clear empties it. resovleURL uses it only when NEED_HOST_RESOVLING is
 * true and the map has entries. It then swaps the URL's host for one address chosen at random.
 */
package com.ralsadex.framework.network;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Optional host-to-address map read from a properties file; when enabled, URLs are rewritten to
 * one of the listed addresses. The file is "hosts" on external storage, one host=address line a
 * host (e.g. recipe.example=127.0.0.1:8080).
 */
public final class HostNameResolver {

    /**
     * Must be set to true separately; loading hosts alone does not turn rewriting on.
     */
    public static boolean NEED_HOST_RESOVLING = false;
    /**
     * Null until the first addHost; addHost and clear write it under the class lock.
     */
    private static Map hostMap = null;

    /**
     * Clears all hosts from the resolution map.
     */
    public static synchronized void clear() {
        // With the map null, resovleURL returns URLs unchanged until hosts are loaded again.
        if (hostMap != null) {
            hostMap.clear();
            hostMap = null;
        }
    }
    
    /**
     * Loads hosts from the file "hosts" on external storage.
     * @param fileName not used
     */
    public static void loadHostConfiguration(String fileName) {
    	InputStreamReader isr = null;
    	File sd = Environment.getExternalStorageDirectory();
		// Without external storage the call returns and the map is left unchanged.
		if(sd==null || !sd.exists())
			return;
		StringBuilder sb = new StringBuilder(sd.getAbsolutePath());
		sb.append(File.separator);
		String name = null;
		if(TextUtils.isEmpty(name)==false)
			sb.append(name);
		else
			sb.append("hosts");
		String path = sb.toString();
		File file = new File(path);
		// A missing or empty file leaves the map as it is.
		if(file.exists()==false || file.length()==0)
			return;
		try {
			// Read as UTF-8 text through a Reader, so Properties does not apply its default
			// ISO-8859-1 byte decoding.
			isr = new InputStreamReader(new FileInputStream(file), "utf-8");
			Properties props = new Properties();
			props.load(isr);
			if(props.size()==0)
				return;
			// Each entry is host=address; empty values are skipped. A read error stops loading
			// silently, keeping hosts already added.
			for(Map.Entry<Object, Object> entry : props.entrySet()) {
				// Lines starting with # or ! are comments to Properties and add nothing.
				String content = entry.getValue().toString();
				if(TextUtils.isEmpty(content)==false)
					addHost(entry.getKey().toString(), content);
			}
		} catch (UnsupportedEncodingException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if(isr!=null)
				try {
					isr.close();
				} catch (IOException e) {}
		}
    }
    
    /**
     * Loading the same file again without calling clear first therefore lists every address twice;
     * for example, "a;b" becomes "a;b;a;b".
     */
    private static synchronized void addHost(String host, String ipList) {
        if (hostMap == null)
            hostMap = new HashMap();
        // Adding a host again appends with ';', e.g. "a" then "b" gives "a;b".
        String hosts = (String)hostMap.get(host);
        if ( hosts == null)
            hostMap.put(host, ipList);
        else {
            StringBuilder sb = new StringBuilder(hosts);
            sb.append(";").append(ipList);
            hostMap.put(host, sb.toString());
        }
    }
    
    public static String resovleURL(String url) {
    	// Returns url as given when rewriting is off, no hosts are loaded, or the URL's host has
    	// no entry.
    	if(NEED_HOST_RESOVLING && hostMap!=null && hostMap.size()!=0) {
	    	try {
				URL parsedUrl = new URL(url);
				String cachedHosts = (String)hostMap.get(parsedUrl.getHost());
				if(cachedHosts != null) {
					// Picks one address at random, e.g. "a;b;c" with draw 7 gives index 7 % 3 = 1.
					// Every occurrence of the host text is replaced; malformed URLs come back
					// unchanged.
					String[] ipStrings = cachedHosts.split(";");
					// A new Random is made on every call; the draw modulo the list length gives an
					// index from 0 to length minus one.
					int index = new Random().nextInt(1000000);
					index %= ipStrings.length;
					return url.replace(parsedUrl.getHost(), ipStrings[index]);
				}
			} catch (MalformedURLException e) {}
    	}
		return url;
    }

}
