/*
 * Receives the outcome of connecting and of logging in, as 1 for success and 0 for failure, from
 * XmppClientStack.
 */
package com.ralsadex.push.android.service.network;

public interface ConnectionResultListener {
	
	/**
	 * 链接到服务器的结果
	 */
	abstract void onConnected(int result);
	
	/**
	 * 登录服务器的结果
	 */
	abstract void onLoggedIn(int result);

}
