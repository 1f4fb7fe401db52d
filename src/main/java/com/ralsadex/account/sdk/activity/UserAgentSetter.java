/*
 * Runnable holding a JSInterface and a user agent string; when run it sets that string on the
 * settings of the WebView reached through jsInterface.webActivity.
 */
package com.ralsadex.account.sdk.activity;

final class UserAgentSetter implements Runnable {

    final JSInterface jsInterface;
    final String userAgent;

    UserAgentSetter(JSInterface jsInterface, String userAgentString) {
        super();
        this.jsInterface = jsInterface;
        this.userAgent = userAgentString;
    }

    @Override
    public final void run() {
        this.jsInterface.webActivity.webView.getSettings().setUserAgentString(this.userAgent);
    }
}
