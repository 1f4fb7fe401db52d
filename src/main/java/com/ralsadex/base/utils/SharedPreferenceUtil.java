/*
 * Reads and writes small typed values in one SharedPreferences file named by USERCARDSPFILE,
 * opened in MODE_PRIVATE by every method, so a key written by one method is visible to all the
 * others. Writers open the file, put one key and call commit; readers return a fixed or
 * caller-given default when the key is absent. The welcome counter is kept as a string under
 * SHOWWELCOMETIME: save(Context, String) writes it, getTimes reads it, and clear wipes it along
 * with every other key.
 */
package com.ralsadex.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * data storage tool bag
 * 
 */
public class SharedPreferenceUtil {

	/**
	 * config file
	 */
	private static final String USERCARDSPFILE = "usercenter";

	/**
	 * the times the user has seen the welcome scene
	 */
	private static final String SHOWWELCOMETIME = "showedtimes";

	/**
	 * Stores the caller's text under SHOWWELCOMETIME, replacing any earlier value; no number
	 * conversion happens, so saving "3" makes getTimes return "3".
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean save(Context c, String timesStr) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				USERCARDSPFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SHOWWELCOMETIME, timesStr);
		// commit writes synchronously and returns false if the write failed, so the caller learns
		// whether the value persisted.
		return editor.commit();
	}

	/**
	 * save the target's key and value
	 * 
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean save(Context c, String key, String value) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				USERCARDSPFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Same effect as saveString: both put a String under the given key in the same file.
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * save the string value of a target key
	 * 
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean saveString(Context c, String key, String value) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				USERCARDSPFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * get the string value of a target key
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static String readString(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		// An absent key yields an empty string, so a missing key and one saved as empty read the
		// same.
		return sp.getString(key, "");
	}
	
	/**
	 * get the string value of a target key
	 * @param c
	 * @param key 
	 * @return default -1
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static String readString2(Context c, String key){
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		// The default is the string "-1", not a number; for an absent key this returns "-1" where
		// readString returns an empty string.
		return sp.getString(key, "-1");
	}

	/**
	 * get the long value of the target string
	 * 
	 * @param c
	 * @param pkey
	 * @param defaultvalue
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static long readLong(Context c, String pkey, long defaultvalue) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		// getLong throws ClassCastException if the key holds another type, for example a value
		// written by saveString or saveInt.
		return sp.getLong(pkey, defaultvalue);
	}

	/**
	 * save the int value of a target key
	 * 
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean saveInt(Context c, String key, int value) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				USERCARDSPFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as an int, so reading this key with readString throws ClassCastException instead
		// of converting.
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * save boolean value of the target key
	 * 
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean saveBoolean(Context c, String key, boolean value) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				USERCARDSPFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * get the boolean value of a target key
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean readBoolean(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * get the int value of a target key,default is 0
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static int readInt(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		// An absent key reads as 0, the same as a stored 0; the three-argument overload lets the
		// caller pick a distinguishable default.
		return sp.getInt(key, 0);
	}

	/**
	 * get the int value of the target string
	 * 
	 * @param c
	 * @param pkey
	 * @param defaultValue
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static int readInt(Context c, String pkey, int defaultValue) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		return sp.getInt(pkey, defaultValue);
	}

	/**
	 * delete all the shared preferences
	 * 
	 * @param c
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static void clear(Context c) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		// commit's result is discarded, so a failed wipe is not reported to the caller.
		editor.commit();
	}

	/**
	 * get the times of user to see welcome scene
	 * 
	 * @param c
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("WorldReadableFiles")
	public static String getTimes(Context c) {
		SharedPreferences sp = c.getSharedPreferences(USERCARDSPFILE,
				Context.MODE_PRIVATE);
		// A null default separates a never-saved counter from a saved one, unlike readString,
		// which returns an empty string.
		return sp.getString(SHOWWELCOMETIME, null);
	}
}
