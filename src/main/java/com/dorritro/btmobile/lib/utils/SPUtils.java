/*
 * Saves and reads single values in one private preferences file. put chooses the editor method
 * from the value's runtime type and saves through SharedPreferencesCompat, which applies in the
 * background where it can. get chooses the getter from the type of the default it is given. A key
 * must be read with a default of the type it was written with, because the preferences getters
 * throw ClassCastException on a mismatch.
 */
package com.dorritro.btmobile.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The app's own SharedPreferences store: values are written by their type and read by the type of the default.
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is saved as text: a Double 1.5 becomes "1.5", and a null value
			// becomes the text "null".
			editor.putString(key, String.valueOf(object));
		}
		SharedPreferencesCompat.apply(editor);
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A String default, or any default of another type, reads a string, so a Double must be
		// read with a String default. A null default returns null for a missing key.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}

	public static class SharedPreferencesCompat {
		/**
		 * 反射查找到的apply方法，找不到时为null
		 * The apply method found by reflection, or null if it is missing.
		 */
		public static final Method applyMethod;

		static {
			// Looked up once at class load; stays null when Editor has no apply method.
			Method method = null;
			try {
				method = SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			}
			applyMethod = method;
		}

		/** apply() where the editor has it, else commit(). */
		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalAccessException | InvocationTargetException ignored) {
			}
			// Reached when reflection found no apply method or invoking it threw; commit writes
			// synchronously.
			editor.commit();
		}
	}
}
