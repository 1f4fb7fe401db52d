/*
 * One static field shared across the process; it holds whatever value was assigned last.
 */
package com.ralsadex.push.android.service;

/**
 * The XMPP host in use. PushService sets it from PushStore when it starts; binds, reconnects and
 * redirects set it again.
 */
public final class ServerConfig {
    public static String HOST;
}
