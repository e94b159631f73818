/*
 * Reversible Base64 (UTF-8, no line wraps) form of the password kept in account data as PASS. Null
 * or empty input gives "" both ways; for example, "abc" encodes to "YWJj" and decodes back.
 */
package com.dorritro.lms.sdk.encryption;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 本地保存密码 (账户数据 PASS) 的编码, 可逆
 */
public class Encryption {
    public static String encodeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return new String(Base64.decode(key, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
