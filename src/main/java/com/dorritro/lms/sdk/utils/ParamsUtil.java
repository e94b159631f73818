/*
 * Signs request query parameters and URL-encodes single values. addCommonSignQueryParams appends
 * appKey and a millisecond timestamp, copies every query parameter into a map and sorts the
 * entries by key. It then joins them as key=value&, appends the app secret and adds the MD5 of
 * that string as sign. Parameters added after this call are not covered by the sign, so all of
 * them must be in place first.
 */
package com.dorritro.lms.sdk.utils;

import com.dorritro.lms.sdk.LMS;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mobile.sdk.lms.sort.MapEntryKeyComparator;

/**
 * 请求签名参数
 */
public class ParamsUtil {

    /**
     * appKey, timestamp and sign = md5 of the query parameters sorted by key, then the app secret.
     */
    public static void addCommonSignQueryParams(RequestParams params) {
        params.addQueryStringParameter("appKey", LMS.getInstance().getAppKey());
        params.addQueryStringParameter("timestamp", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> map = new HashMap<>();
        for (KeyValue keyValue : params.getQueryStringParams()) {
            // A repeated key keeps only its last value, so the signature covers one value per key.
            map.put(keyValue.key, keyValue.value);
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, MapEntryKeyComparator.INSTANCE);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : entries) {
            // Values go in raw, not URL-encoded; the string always ends with "&appSecret=" and the
            // secret.
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("appSecret=").append(LMS.getInstance().getAppSecret());
        params.addQueryStringParameter("sign", md5(builder.toString()));
    }

    public static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            // If the charset name is unknown, the value is returned unencoded.
            return value;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps a digest with its top bit set positive, and %032x pads back leading
            // zeros BigInteger drops, so the sign is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // On failure the sign is an empty string rather than an exception.
            return "";
        }
    }
}
