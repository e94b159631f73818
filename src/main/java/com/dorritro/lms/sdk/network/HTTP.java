/*
 * Wraps xUtils GET and POST calls for the SDK: each public overload narrows to a seven-argument
 * form that, when Config.AUTO_LOGIN is set and a token is needed, first runs hasExpired on a
 * single-thread executor and may log in again before sending. getRequest and postRequest set the
 * URI, signature query parameters, JSON mode and common headers, then hand replies to
 * parseResponseJson, which rewraps them as a ResponseBean JSON string for onResponse. Transport
 * errors become a numeric code passed to both onFail overloads. The singleton shares mCancelable,
 * the handle of the last request started, and mTime, copied into every wrapped reply as
 * serverTime.
 */
package com.dorritro.lms.sdk.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.dorritro.lms.sdk.Config;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.UrlConstant;
import com.dorritro.lms.sdk.bean.LoginInfo;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.helper.AccountManagerHelper;
import com.dorritro.lms.sdk.listener.IResultCallback;
import com.dorritro.lms.sdk.utils.AesHelper;
import com.dorritro.lms.sdk.utils.DateUtils;
import com.dorritro.lms.sdk.utils.LanguageUtil;
import com.dorritro.lms.sdk.utils.ParamsUtil;
import com.dorritro.lms.sdk.utils.SystemUtil;
import com.dorritro.lms.sdk.utils.TLog;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求封装
 */
public class HTTP {
    /**
     * volatile is what makes the double-checked locking in getInstance hold, so another thread
     * never sees a partly built instance.
     */
    private volatile static HTTP instance;
    /**
     * Copied as serverTime into each wrapped reply by parseResponseJson; stays "" until setTime is
     * called.
     */
    private String mTime = "";
    /**
     * Shared by all requests through the singleton: each started request overwrites it, and each
     * public get/post resets it to null first.
     */
    private Callback.Cancelable mCancelable = null;
    /**
     * One worker thread, so expiry checks and the blocking auto-login run one at a time in
     * submission order and never on the caller's thread.
     */
    private static final ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
    /** A failed expiry check is reported on the main thread, where callers update their views. */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HTTP() {
    }

    /**
     * 添加必要的请求头
     *
     * @param params 请求参数
     * @return RequestParams
     */
    private RequestParams addCommonHeaderParams(RequestParams params, boolean accessToken) {
        // A null argument is replaced, so callers must use the returned object rather than the one
        // they passed.
        if (params == null) {
            params = new RequestParams();
        }
        //必传
        if (accessToken) {
            //具备权限的数据获取
            params.addHeader("Authorization", "Bearer " + LMS.getInstance().getToken());
        } else {
            //不需要具备权限的数据获取(主要用于获取服务器上的一些公用数据)
            String uri = params.getUri();
            if (!TextUtils.isEmpty(uri)) {//对某些请求增加基础权限;
                // Only these two endpoints get the Basic header; every other tokenless request
                // goes out with no Authorization header at all.
                if (uri.endsWith("auth/login") || uri.endsWith("api/v1/auth/oauth/token")) {
                    params.addHeader("Authorization", "Basic " + Config.DEFAULT_AUTH_TOKEN);
                }
            }
        }
        // These headers are added whether or not a token is used.
        params.addHeader("clientType", Config.CLIENT_TYPE);
        params.addHeader("language", LMS.getInstance().getLanguage());
        params.addHeader("from-source", Config.SOURCE_TYPE);
        params.addHeader("version", Config.API_VERSION);
        //非必传
        PersonInfoBean infoBean = LMS.getInstance().getLocalUserInfo();
        // dorritroId is sent only when logged in and local user info is present; otherwise the
        // header is left out.
        if (LMS.getInstance().isLogin() && infoBean != null) {
            params.addHeader("dorritroId", infoBean.dorritroId);//唯一id
        }
        params.addHeader("languageId", LanguageUtil.getLanguageId(LMS.mContext));
        params.addHeader("timezone", "UTC" + DateUtils.getCurrentTimeZone());
        params.addHeader("clientVersion", SystemUtil.getAppVersionName(LMS.mContext));
        return params;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static HTTP getInstance() {
        if (instance == null) {
            synchronized (HTTP.class) {
                if (instance == null) {
                    instance = new HTTP();
                }
            }
        }
        return instance;
    }

    /**
     * With a null callback nothing is sent and null is returned; otherwise the request starts at
     * once and its handle is returned.
     */
    private Callback.Cancelable getRequest(final String url, boolean isNeedToken, boolean isAddHeader, boolean isAddSign, boolean jsonBody, RequestParams params, final IResponseCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        if (callback == null) {
            return null;
        }
        // The URI must be set before addCommonHeaderParams, which reads getUri to decide whether
        // to add the Basic header.
        params.setUri(url);
        if (isAddSign) {
            ParamsUtil.addCommonSignQueryParams(params);
        }
        params.setAsJsonContent(jsonBody);

        if (isAddHeader) {
            params = addCommonHeaderParams(params, isNeedToken);
        }
        logRequestParams(params, "get请求");
        // The handle is kept in the shared field, so cancel() sees the most recently started
        // request; onError checks this request's own handle.
        final Callback.Cancelable[] own = new Callback.Cancelable[1];
        mCancelable = own[0] = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponseJson(url, result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Maps the failure to one code: an HttpException keeps its status, e.g. a 404
                // reply gives "Code:404  Msg:..." and onFail(msg, "404"); a socket timeout gives
                // 100001; anything else -1000.
                int responseCode;
                if (ex instanceof HttpException) {
                    responseCode = ((HttpException) ex).getCode();
                } else if (ex instanceof SocketTimeoutException) {
                    responseCode = 100001;
                } else {
                    responseCode = -1000;
                }
                // Errors after this request's cancellation are not reported. Otherwise both onFail overloads
                // receive the same code and message.
                if (own[0] == null || !own[0].isCancelled()) {
                    callback.onFail(new Exception("Code:" + responseCode + "  Msg:" + ex.getMessage()));
                    callback.onFail(ex.getMessage(), String.valueOf(responseCode));
                }
                // The log lines are written even when the error is suppressed after cancellation.
                TLog.i("bcf", "\u2551 " + responseCode + " <-- " + url);
                TLog.i("bcf", "\u2551 msg:" + ex.getMessage());
                TLog.i("bcf", "\u2551 \n\n\n");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return mCancelable;
    }

    /**
     * Defaults to a token-bearing request with JSON body, common headers and signature.
     */
    public Callback.Cancelable get(String url, RequestParams params, IResponseCallback callback) {
        return get(url, true, params, callback);
    }

    public Callback.Cancelable get(String url, boolean isNeedToken, RequestParams params, IResponseCallback callback) {
        return get(url, isNeedToken, true, params, callback);
    }

    /**
     * Always adds the common headers and the signature.
     */
    public Callback.Cancelable get(String url, boolean isNeedToken, boolean jsonBody, RequestParams params, IResponseCallback callback) {
        return get(url, isNeedToken, true, true, jsonBody, params, callback);
    }

    public Callback.Cancelable get(String url, boolean isNeedToken, boolean isAddHeader, boolean isAddSign, boolean jsonBody, RequestParams params, final IResponseCallback callback) {
        // When the expiry check runs on the worker, the request only starts later on that thread,
        // so the value returned below can still be null; cancel() then reaches the request through
        // mCancelable once it has started.
        mCancelable = null;
        if (Config.AUTO_LOGIN) {
            if (isNeedToken) {
                hasExpired(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Runs on the executor thread after the check passed or a new login was
                        // saved, so the Bearer header reads the refreshed token.
                        getRequest(url, true, isAddHeader, isAddSign, jsonBody, params, callback);
                    }

                    @Override
                    public void onFail(int responseCode, String message) {
                        // Failures from the check reach the caller on the main thread with
                        // hasExpired's code, e.g. 401 for missing login data.
                        mMainHandler.post(() -> {
                            callback.onFail(new Exception("Code:" + responseCode + " Msg:" + message));
                            callback.onFail(message, String.valueOf(responseCode));
                        });
                    }
                });
            } else {
                // Tokenless requests skip the expiry check even with auto-login on.
                getRequest(url, false, isAddHeader, isAddSign, jsonBody, params, callback);
            }
        } else {
            // Without auto-login no expiry check is made; the stored token is sent as it is.
            getRequest(url, isNeedToken, isAddHeader, isAddSign, jsonBody, params, callback);
        }
        return mCancelable;
    }


    /**
     * Same steps and order as getRequest, sent with x.http().post.
     */
    private Callback.Cancelable postRequest(final String url, boolean isNeedToken, boolean isAddHeader, boolean isAddSign, boolean jsonBody, RequestParams params, final IResponseCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        if (callback == null) {
            return null;
        }
        params.setUri(url);
        if (isAddSign) {
            ParamsUtil.addCommonSignQueryParams(params);
        }
        params.setAsJsonContent(jsonBody);
        if (isAddHeader) {
            params = addCommonHeaderParams(params, isNeedToken);
        }
        logRequestParams(params, "post请求");
        final Callback.Cancelable[] own = new Callback.Cancelable[1];
        mCancelable = own[0] = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponseJson(url, result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                int responseCode;
                if (ex instanceof HttpException) {
                    responseCode = ((HttpException) ex).getCode();
                } else if (ex instanceof SocketTimeoutException) {
                    responseCode = 100001;
                } else {
                    responseCode = -1000;
                }

                // Same cancellation filter as the GET path: errors of this request after it was
                // cancelled are not passed on.
                if (own[0] == null || !own[0].isCancelled()) {
                    callback.onFail(new Exception("Code:" + responseCode + " Msg:" + ex.getMessage()));
                    callback.onFail(ex.getMessage(), String.valueOf(responseCode));
                }
                TLog.i("bcf", "\u2551 " + responseCode + " <-- " + url);
                TLog.i("bcf", "\u2551 msg:" + ex.getMessage());
                TLog.i("bcf", "\u2551 \n\n\n");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return mCancelable;
    }

    public Callback.Cancelable post(String url, RequestParams params, IResponseCallback callback) {
        return post(url, true, params, callback);
    }

    public Callback.Cancelable post(String url, boolean isNeedToken, RequestParams params, IResponseCallback callback) {
        return post(url, isNeedToken, true, params, callback);
    }

    public Callback.Cancelable post(String url, boolean isNeedToken, boolean jsonBody, RequestParams params, IResponseCallback callback) {
        return post(url, isNeedToken, true, true, jsonBody, params, callback);
    }

    /**
     * Same flow as the seven-argument get, with json playing the part of jsonBody.
     */
    public Callback.Cancelable post(String url, boolean isNeedToken, boolean isAddHeader, boolean isAddSign, boolean json, RequestParams params, final IResponseCallback callback) {
        mCancelable = null;
        if (Config.AUTO_LOGIN) {
            if (isNeedToken) {
                hasExpired(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        postRequest(url, true, isAddHeader, isAddSign, json, params, callback);
                    }

                    @Override
                    public void onFail(int responseCode, String message) {
                        mMainHandler.post(() -> {
                            callback.onFail(new Exception("Code:" + responseCode + " Msg:" + message));
                            callback.onFail(message, String.valueOf(responseCode));
                        });
                    }
                });
            } else {
                postRequest(url, false, isAddHeader, isAddSign, json, params, callback);
            }
        } else {
            postRequest(url, isNeedToken, isAddHeader, isAddSign, json, params, callback);
        }
        return mCancelable;
    }

    /**
     * Cancels the given handle and also the shared last-started one, so it can stop a later
     * request the caller did not pass; null or already cancelled handles are skipped.
     */
    public void cancel(Callback.Cancelable cancelable) {
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        if (mCancelable != null && !mCancelable.isCancelled()) {
            mCancelable.cancel();
        }
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Only replies parsed after this call carry the new value.
     */
    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    /**
     * Fails at once with -1000 when not logged in. Otherwise the check runs on the worker thread
     * and reports the result there (callers move failures to the main thread).
     */
    private void hasExpired(IResultCallback callback) {
        // When not logged in the failure is reported synchronously on the caller's thread and
        // nothing is queued.
        if (!LMS.getInstance().isLogin()) {
            callback.onFail(-1000, "自动登录异常,本地用户信息不存在");
            return;
        }
        mSingleExecutor.execute(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    AccountManagerHelper accountManagerHelper = LMS.getInstance().getAccountManagerHelper();
                    String expiresInTime = accountManagerHelper.getAccountDataByKey("TOKEN_EXPIRES", true);
                    String loginTime = accountManagerHelper.getAccountDataByKey("LOGIN_TIME", true);
                    String loginName = LMS.getInstance().getLoginName();
                    String loginPass = LMS.getInstance().getLoginPass();
                    // If either stored value is missing the check fails with 401 and no login is
                    // attempted.
                    if (TextUtils.isEmpty(expiresInTime) || TextUtils.isEmpty(loginTime)) {
                        if (TextUtils.isEmpty(expiresInTime) || TextUtils.isEmpty(loginTime)) {
                            callback.onFail(401, "登录信息缺失,expiresInTime:" + expiresInTime + ",loginTime:" + loginTime);
                        }
                        return;
                    }
                    long expiresInTimeLong = Long.parseLong(expiresInTime);
                    long currentTime = System.currentTimeMillis();
                    // LOGIN_TIME is in milliseconds and TOKEN_EXPIRES in seconds; e.g. expires
                    // 7200 and login 6000 s ago gives leftTime 1200, below 1800, so it logs in
                    // again; 3000 s ago gives 4200 and goes straight to onSuccess.
                    long timeOut = (currentTime - Long.parseLong(loginTime)) / 1000;
                    long leftTime = expiresInTimeLong - timeOut;
                    if (leftTime <= 30 * 60) {//剩余时间小于等于30分钟直接重新登录更新Token
                        RequestParams params = new RequestParams();
                        // DOI projects send account and password as body parameters; others send
                        // username, password, grant_type and scope in the query string.
                        if (LMS.getInstance().isDOIProject()) {
                            params.addBodyParameter("account", loginName);
                            // The stored loginPass is run through Encryption.decodeKey, then
                            // AesHelper.encryptPass, then URL-encoded with the params' charset.
                            params.addBodyParameter("password", ParamsUtil.encode(AesHelper.encryptPass(Encryption.decodeKey(loginPass)), params.getCharset()));
                        } else {
                            params.addQueryStringParameter("username", loginName);
                            params.addQueryStringParameter("password", ParamsUtil.encode(AesHelper.encryptPass(Encryption.decodeKey(loginPass)), params.getCharset()));
                            params.addQueryStringParameter("grant_type", Config.VALUE_GRANT_TYPE_PWD);
                            params.addQueryStringParameter("scope", Config.VALUE_SCOPE);
                        }
                        // The URI is set before addCommonHeaderParams so its endpoint check can
                        // see it.
                        params.setUri(UrlConstant.URL_LOGIN);
                        ParamsUtil.addCommonSignQueryParams(params);
                        params.setAsJsonContent(true);
                        addCommonHeaderParams(params, false);
                        // postSync blocks this worker thread until the login reply is parsed into
                        // LoginInfo.
                        LoginInfo info = x.http().postSync(params, LoginInfo.class);
                        // A reply without an access token logs the user out before reporting 401,
                        // so later checks fail at the isLogin test.
                        if (info == null || TextUtils.isEmpty(info.access_token)) {
                            LMS.getInstance().logout();
                            callback.onFail(401, "自动登录异常,解析报错");
                            return;
                        }
                        // saveLogin rewrites LOGIN_TIME to now, so the next check counts the new
                        // expires_in from this login.
                        if (saveLogin(accountManagerHelper, info, loginName, loginPass)) {
                            TLog.i("bcf", "自动登录成功：" + loginName);
                            PersonInfoBean bean = info.user_info;
                            // User details are updated only for non-DOI projects and only when the
                            // login reply includes them.
                            if (!LMS.getInstance().isDOIProject()) {
                                if (bean != null) {
                                    LMS.getInstance().getAccountManagerHelper().updatePersonData(info.user_info);
                                }
                            }
                            callback.onSuccess();
                        } else {
                            callback.onFail(401, "自动登录异常,账户保存失败");
                        }
                    } else {
                        // More than 30 minutes left: the stored token is used as it is.
                        callback.onSuccess();
                    }
                } catch (Throwable e) {
                    // Any throwable, including a NumberFormatException from malformed stored times
                    // or a failed postSync, ends as 401 with its message.
                    e.printStackTrace();
                    callback.onFail(401, "自动登录异常，" + e.getMessage());
                }
            }
        });
    }


    /**
     * Stores a login's session under the login name and under the default account name; true only when both
     * writes succeed. Resetting LOGIN_TIME to now makes the next check count the fresh expires_in from this login.
     */
    public static boolean saveLogin(AccountManagerHelper accountManagerHelper, LoginInfo info, String loginName, String loginPass) {
        Bundle mBundle = new Bundle();
        mBundle.putString("EMAIL", loginName);
        mBundle.putString("TOKEN", info.access_token);
        mBundle.putString("PASS", loginPass);
        mBundle.putString("TOKEN_TYPE", info.token_type);
        mBundle.putString("REFRESH_TOKE", info.refresh_token);
        // Stored as a decimal string of seconds; hasExpired reads it back with Long.parseLong.
        mBundle.putString("TOKEN_EXPIRES", info.expires_in + "");
        mBundle.putString("SCOPE", info.scope);
        mBundle.putString("LICENSE", info.license);
        mBundle.putString("USER_ID", info.user_id + "");
        // Milliseconds since the epoch, compared with System.currentTimeMillis() in hasExpired.
        mBundle.putString("LOGIN_TIME", System.currentTimeMillis() + "");
        // Both writes run before the results are combined, so the default-name copy is written
        // even when the first write fails.
        boolean savedUnderName = accountManagerHelper.addAccountExplicitly(mBundle, loginName, loginPass);
        boolean savedAsDefault = accountManagerHelper.addAccountExplicitly(mBundle, Config.KEY_DEFAULT_ACCOUNT_NAME, "");
        return savedUnderName && savedAsDefault;
    }

    /**
     * @param params 请求参数
     * @param type   请求方式
     */
    private void logRequestParams(RequestParams params, String type) {
        // Only logs; a null params is ignored.
        if (params == null) {
            return;
        }
        TLog.i("bcf", "\u2551-->  " + type + " " + params.getUri());
        TLog.i("bcf", "\u2551 request params:");
        TLog.i("bcf", "\u2551 header:");
        for (KeyValue keyValue : params.getHeaders()) {
            // the authorization header carries credentials, keep it out of the log
            Object headerValue = "Authorization".equals(keyValue.key) ? "***" : keyValue.value;
            TLog.i("bcf", "\u2551   " + keyValue.key + " -> " + headerValue);
        }
        TLog.i("bcf", "\u2551 body params:");
        List<KeyValue> mListParams = params.getBodyParams();
        // The raw body content, when set, is logged before the individual body parameters.
        if (!TextUtils.isEmpty(params.getBodyContent())) {
            TLog.i("bcf", "\u2551   " + params.getBodyContent());
        }

        for (KeyValue keyValue : mListParams) {
            TLog.i("bcf", "\u2551   " + keyValue.key + " -> " + maskedParamValue(keyValue));
        }
        TLog.i("bcf", "\u2551 query params:");
        for (KeyValue keyValue : params.getQueryStringParams()) {
            TLog.i("bcf", "\u2551   " + keyValue.key + " -> " + maskedParamValue(keyValue));
        }
    }

    /**
     * Only a parameter named exactly "password" is masked; other keys are returned unchanged.
     */
    private Object maskedParamValue(KeyValue keyValue) {
        // password parameters carry credentials, keep them out of the log
        return "password".equals(keyValue.key) ? "***" : keyValue.value;
    }

    private void logResponse(String url, String result) {
        TLog.i("bcf", "\u2551 200 <-- " + url);
        TLog.i("bcf", "\u2551 response :" + result);
        TLog.i("bcf", "\u2551 \n\n\n");
    }

    /**
     * Every reply is logged first, then normalized and passed to onResponse as a JSON string or
     * reported through the single-argument onFail.
     */
    private void parseResponseJson(String url, String result, IResponseCallback callback) {
        logResponse(url, result);
        try {
            if (TextUtils.isEmpty(result)) {
                callback.onFail(new Exception("Code:-1000 Msg:response is null!"));
                return;
            }
            //登录，token刷接口特殊处理
            if (UrlConstant.URL_LOGIN.equals(url) || UrlConstant.URL_REFRESH_TOKEN.equals(url)) {
                callback.onResponse(result);
                return;
            }
            JSONObject jsonObject = JSON.parseObject(result);
            // A JSON object without a "code" key is a failure even when the HTTP status was 200.
            if (!jsonObject.containsKey("code")) {
                callback.onFail(new Exception("Code:-1000 code not found"));
                return;
            }
            ResponseBean<String> bean = new ResponseBean<>();
            // A 401 code logs the user out and keeps only the code: the server's msg and data are
            // dropped, so the caller gets code 401 with msg "" and data "".
            if (401 == TypeUtils.castToInt(jsonObject.get("code"))) {
                bean.setCode(401);
                LMS.getInstance().logout();
            } else {
                // Any other code is parsed in full, so msg and data keep the server's values.
                bean = JSON.parseObject(result, ResponseBean.class);
            }
            if (bean.getMsg() == null) {
                bean.setMsg("");
            }
            if (bean.getData() == null) {
                bean.setData("");
            }
            // serverTime is always overwritten with mTime, whatever the server sent.
            bean.setServerTime(getTime());
            // WriteMapNullValue keeps null fields in the output as explicit nulls, e.g. serverTime
            // when setTime(null) was called.
            callback.onResponse(JSON.toJSONString(bean, SerializerFeature.WriteMapNullValue));
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a reply that is not a JSON object ends here as a -1000 failure.
            callback.onFail(new Exception("Code:-1000 Msg:" + e.getMessage()));
        }
    }

}
