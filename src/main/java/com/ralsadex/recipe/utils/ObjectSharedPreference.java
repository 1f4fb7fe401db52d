/*
 * Gson-backed store on one private preferences file. save writes the JSON text of a value under a
 * key, and get parses it back with the class the caller passes.
 */
package com.ralsadex.recipe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps any object in shared preferences as its JSON text, and reads it back as the given type.
 */
public class ObjectSharedPreference {

	private static final String PREFS_NAME = "object_preference";

	private SharedPreferences mPreferences;
	private Gson gson = new Gson();

	public ObjectSharedPreference(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing was saved under key.
	 */
	public Object get(String key, Class<?> type) {
		String json = mPreferences.getString(key, null);
		// The caller casts the result to the class it passed.
		return json == null ? null : gson.fromJson(json, type);
	}

	public void save(String key, Object value) {
		// commit writes synchronously on the calling thread before returning.
		mPreferences.edit().putString(key, gson.toJson(value)).commit();
	}
}
