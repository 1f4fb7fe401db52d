/*
 * Runnable that, when run, calls WebActivity.releaseWebView and then WebActivity.finishActivity on
 * the same activity, in that order.
 */
package com.ralsadex.account.sdk.activity;

final class PostInitTask implements Runnable {
    final WebActivity activity;
	
	PostInitTask(WebActivity webActivity){
		activity=webActivity;
	}

    @Override
    public final void run() {
        WebActivity.releaseWebView(activity);
        WebActivity.finishActivity(activity);
    }
}
