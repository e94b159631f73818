package com.dorritro.btmobile.lib.utils;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SPUtils$SharedPreferencesCompat {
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
}
