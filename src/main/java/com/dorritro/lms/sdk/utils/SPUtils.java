/*
 * Wraps one private preferences file named lms_sdk behind a lazily created instance.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences store.
 */
public class SPUtils {
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // The application context is used, so the instance holds no activity.
        sp = context.getApplicationContext().getSharedPreferences("lms_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    public void put(String key, Object value) {
        // Every value is stored as its String.valueOf text and read back with getString; e.g.
        // put(k, 5) reads as "5".
        sp.edit().putString(key, String.valueOf(value)).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
