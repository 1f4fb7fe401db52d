/*
 * Round-trips a NewVersionInfo through writeTo and readFrom on in-memory streams and checks that
 * each field reads back as written.
 */
package com.ralsadex.update.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewVersionInfoCacheTest {

    @Test
    public void cachedVersionInfoReadsBackAsWritten() throws Exception {
        NewVersionInfo info = new NewVersionInfo();
        info.packageName = "com.ralsadex.recipe";
        // A non-ASCII version name checks that text keeps its characters through the round trip.
        info.versionName = "2.0 版";
        info.versionCode = 20;
        // 3000000000 is above Integer.MAX_VALUE, so totalSize must survive as a full long.
        info.totalSize = 3000000000L;
        info.progress = 55;
        info.lastConfirmTimestamp = 1700000000123L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        info.writeTo(out);

        NewVersionInfo read = new NewVersionInfo();
        read.readFrom(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("com.ralsadex.recipe", read.packageName);
        assertEquals("2.0 版", read.versionName);
        // apkPath was never set, yet it reads back as the empty string rather than null.
        assertEquals("", read.apkPath);
        assertEquals(20, read.versionCode);
        assertEquals(3000000000L, read.totalSize);
        assertEquals(55, read.progress);
        assertEquals(1700000000123L, read.lastConfirmTimestamp);
    }
}
