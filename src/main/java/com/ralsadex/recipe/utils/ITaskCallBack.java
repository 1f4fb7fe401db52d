/*
 * Declares three hooks named for the before, background and after stages of a task.
 */
package com.ralsadex.recipe.utils;

public interface ITaskCallBack
{

	public void onPreExecute();

	public void doInBackground();

	public void onPostExecute();

}
