/*
 * Holds fixed values shared across the SDK, such as the account type that AccountManagerHelper
 * filters by and the grant type and scope that LmsService.login sends, plus one mutable flag.
 */
package com.dorritro.lms.sdk;

/**
 * Constants of the LMS account SDK.
 */
public class Config {
    /** SPUtils key of the language the SDK sends to the server. */
    public static final String KEY_LANGUAGE = "key_language";
    /**
     * Has the same value as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so it works as an argument
     * to LMS.setScreenOrientation, which LmsBaseActivity passes to setRequestedOrientation.
     */
    public static final int SCREEN_PORTRAIT = 1;
    /** Account type of the SDK's AccountManager accounts (res/xml/lms_authenticator.xml). */
    public static final String ACCOUNT_TYPE = "com.dorritro.lms.sdk.account";
    /** Name of the second account that holds the current session. */
    public static final String KEY_DEFAULT_ACCOUNT_NAME = "lms_default_account";
    /** Client credentials "clientId:clientSecret" in Base64, for Basic auth on the token endpoint. */
    public static final String DEFAULT_AUTH_TOKEN = "YnLcv6YpsCU7CpGtc3GacWYpv5StwuT9";
    public static final String CLIENT_TYPE = "Android";
    public static final String SOURCE_TYPE = "BTMobile Lite";
    public static final String API_VERSION = "v1";
    /**
     * Sent by LmsService.login as the grant_type and scope query parameters.
     */
    public static final String VALUE_GRANT_TYPE_PWD = "password";
    public static final String VALUE_SCOPE = "server";
    /** Check the token before each token call and log in again when at most 30 minutes are left. */
    public static boolean AUTO_LOGIN = true;
}
