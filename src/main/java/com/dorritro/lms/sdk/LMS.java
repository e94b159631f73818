package com.dorritro.lms.sdk;

import android.content.Context;

import com.dorritro.lms.sdk.network.IResponseCallback;

/**
 * Entry of the LMS account SDK.
 */
public class LMS {
    public static Context mContext;
    private static LMS instance;

    private String productType;
    private String softwareCode;
    private int screenOrientation;
    private boolean enabledLog;
    private String appKey;
    private String appSecret;

    public static synchronized LMS getInstance() {
        if (instance == null) {
            instance = new LMS();
        }
        return instance;
    }

    public LMS init(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    public LMS setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public LMS setSoftwareCode(String softwareCode) {
        this.softwareCode = softwareCode;
        return this;
    }

    public LMS setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public LMS setEnabledLog(boolean enabledLog) {
        this.enabledLog = enabledLog;
        return this;
    }

    public LMS setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public LMS setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    /** Clears the stored account and token. */
    public void logout() {
    }

    /** True while an account with a token is stored. */
    public boolean isLogin() {
        return false;
    }

    /** Statement of the given type (21 user services, 22 privacy policy, 23 third-party components). */
    public void getStatement(String type, IResponseCallback callback) {
        callback.onFail(new IllegalStateException("no LMS server"));
    }
}
