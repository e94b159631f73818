/*
 * Turns server or HTTP result codes into localized messages and checks register passwords. The
 * text overload parses its code and hands off to the numeric one, so both use the same table.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorritro.lms.sdk.R;

public class StringUtils {

    /**
     * The message for a server or HTTP code; codes without their own text get http_code_else.
     */
    public static String getResString(Context context, int code) {
        int resId;
        switch (code) {
            case 401: resId = R.string.http_code401; break;
            case 408: resId = R.string.http_code408; break;
            case 499: resId = R.string.http_code499; break;
            case 504: resId = R.string.http_code504; break;
            case 60001: resId = R.string.http_code60001; break;
            case 60002: resId = R.string.http_code60002; break;
            case 60003: resId = R.string.http_code60003; break;
            case 60004: resId = R.string.http_code60004; break;
            case 60005: resId = R.string.http_code60005; break;
            case 60006: resId = R.string.http_code60006; break;
            case 60312: resId = R.string.http_code60312; break;
            case -1000:
            // -1000 and 100001 share the network error text.
            case 100001: resId = R.string.lms_setting_http_error; break;
            default: resId = R.string.http_code_else; break;
        }
        return context.getString(resId);
    }

    /**
     * Same for a code given as text ("401", "default", ...); text that is not a number gets http_code_else.
     */
    public static String getResString(Context context, String code) {
        try {
            // trim lets " 401 " match; a null code throws inside the try and, like "default", gets
            // http_code_else.
            return getResString(context, Integer.parseInt(code.trim()));
        } catch (RuntimeException e) {
            return context.getString(R.string.http_code_else);
        }
    }

    /**
     * 8-20 printable characters with at least one letter and one digit.
     */
    public static boolean isRegisterPassword(String pass) {
        // Lookaheads need one ASCII letter and one digit. The 0x21-0x7e class excludes space, so
        // "abc12345" passes while "abc 1234" and "abcdefgh" fail.
        return pass != null && pass.matches("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{8,20}$");
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
