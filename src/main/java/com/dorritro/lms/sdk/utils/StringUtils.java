package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorritro.lms.sdk.R;

/**
 * String helpers of the LMS SDK.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * The text shown for a server or client result code; codes without their own text get the
     * generic failure text.
     */
    public static String getResString(Context context, String code) {
        int id = context.getResources().getIdentifier("lms_code_" + code, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.lms_request_fail);
    }
}
