package com.dorritro.lms.sdk;

/**
 * Constants of the LMS account SDK.
 */
public class Config {
    /** SPUtils key of the language the SDK sends to the server. */
    public static final String KEY_LANGUAGE = "key_language";
    public static final int SCREEN_PORTRAIT = 1;
}
