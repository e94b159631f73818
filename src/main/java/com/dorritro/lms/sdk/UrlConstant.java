/*
 * Keeps the server base address and every endpoint URL in static fields, all rebuilt together by
 * init from the stored environment setting or, when none is stored, the lms_base_url resource.
 * LMS.init and the environment screen call init, so the fields stay null until the first call and
 * change for every later request whenever it runs again.
 */
package com.dorritro.lms.sdk;

import android.content.Context;

import com.dorritro.lms.sdk.utils.SPUtils;

/**
 * 服务器地址: BASE_URL 来自 LMS 环境设置 (SPUtils KEY_BASE_URL), 默认值为资源 lms_base_url
 */
public class UrlConstant {
    public static final String KEY_BASE_URL = "lms_base_url";

    public static String BASE_URL;
    public static String URL_LOGIN;
    public static String URL_REFRESH_TOKEN;
    public static String URL_SEND_CODE;
    public static String URL_REGISTER;
    public static String URL_FORGET_PASS;
    public static String URL_SET_PASSWORD;
    public static String URL_STATEMENT;
    public static String URL_USER_DEVICES;
    public static String URL_BIND_DEVICE;
    public static String URL_UPLOAD_FILE;
    public static String URL_UPLOAD_LOG;
    public static String URL_APP_INFO;

    /**
     * Reads the environment setting (LmsEnvConfigureActivity writes it) and builds every URL from it.
     */
    public static void init(Context context) {
        String base = SPUtils.getInstance(context).getString(KEY_BASE_URL, context.getString(R.string.lms_base_url));
        // Adds a trailing slash when it is missing, so the relative paths below always join after
        // a "/".
        BASE_URL = base.endsWith("/") ? base : base + "/";
        URL_LOGIN = BASE_URL + "api/v1/auth/oauth/token";
        // Token refresh uses the same OAuth token endpoint as login.
        URL_REFRESH_TOKEN = URL_LOGIN;
        URL_SEND_CODE = BASE_URL + "api/v1/user/email/sendCode";
        URL_REGISTER = BASE_URL + "api/v1/user/register";
        URL_FORGET_PASS = BASE_URL + "api/v1/user/password/forget";
        URL_SET_PASSWORD = BASE_URL + "api/v1/user/password/update";
        URL_STATEMENT = BASE_URL + "api/v1/user/statement/get";
        URL_USER_DEVICES = BASE_URL + "api/v1/user/device/page";
        URL_BIND_DEVICE = BASE_URL + "api/v1/user/device/bind";
        URL_UPLOAD_FILE = BASE_URL + "api/v1/user/file/upload";
        URL_UPLOAD_LOG = BASE_URL + "api/v1/user/file/uploadLog";
        URL_APP_INFO = BASE_URL + "api/v1/user/softConfig/latest";
    }
}
