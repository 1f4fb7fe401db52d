/*
 * Writes a hosts file to Robolectric's external storage and checks that HostNameResolver rewrites
 * a listed host, port included, in built URLs. The rewrite happens only while NEED_HOST_RESOVLING
 * is set and only until clear() drops the loaded map.
 */
package com.ralsadex.framework.network;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ralsadex.base.utils.UrlConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HostNameResolverTest {

    @After
    public void reset() {
        // The resolver's state is static, so it is reset here to keep it from reaching other tests
        // that build URLs.
        HostNameResolver.clear();
        HostNameResolver.NEED_HOST_RESOVLING = false;
    }

    @Test
    public void hostsFileRedirectsListedHostsWhileEnabled() throws IOException {
        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(sd, "hosts"));
        // One comment line and one host=address:port line; the port shows up in the rewritten URL.
        out.write("# test backend\nrecipe.example=127.0.0.1:4567\n".getBytes("UTF-8"));
        out.close();

        HostNameResolver.clear();
        HostNameResolver.NEED_HOST_RESOVLING = false;
        // Loaded while the flag is off, to show that the flag, not the load, decides whether URLs
        // are rewritten.
        HostNameResolver.loadHostConfiguration(null);
        assertEquals("http://recipe.example/cnshow/shopping/list", UrlConfig.getShopingURI("list"));
        HostNameResolver.NEED_HOST_RESOVLING = true;
        assertEquals("http://127.0.0.1:4567/cnshow/shopping/list", UrlConfig.getShopingURI("list"));
        // A host the file does not list is returned unchanged.
        assertEquals("http://innerstorage.example/a.jpg", HostNameResolver.resovleURL(UrlConfig.FILE_PROTOCOL_HOST + "a.jpg"));
        // After clear the map is gone, even though the flag is still true.
        HostNameResolver.clear();
        assertEquals("http://recipe.example/cnshow/shopping/list", UrlConfig.getShopingURI("list"));
    }
}
