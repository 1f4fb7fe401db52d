package com.ralsadex.recipe.listeners;

/**
 * Told the scroll direction once several consecutive scroll steps go the same way.
 */
public interface ListViewScrollStateListener {

	public void onScrollStateDown();
	
	public void onScrollStateUp();
}
