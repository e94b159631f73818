/*
 * Builds xUtils RequestParams for each account and device call, posts them through HTTP and turns
 * the raw reply into the SDK's result beans before calling back. Login parses the OAuth reply
 * directly, stores the session through HTTP.saveLogin and the account helper, and may add the
 * email to a sorted history list kept in SPUtils. Most other calls go through common(), which maps
 * a reply with ResponseBean.convertCommonBean and maps a failure to a CommonBean whose code codeOf
 * extracts from the exception message. getAppInfo also records its result on the LMS object before
 * completing a Task.
 */
package com.dorritro.lms.sdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritro.lms.sdk.bean.AppInfoBean;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.HistoryUserBean;
import com.dorritro.lms.sdk.bean.LogFileParamsBean;
import com.dorritro.lms.sdk.bean.LoginBean;
import com.dorritro.lms.sdk.bean.LoginInfo;
import com.dorritro.lms.sdk.bean.RegisterBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.listener.ILoginCallback;
import com.dorritro.lms.sdk.listener.IRegisterCallback;
import com.dorritro.lms.sdk.network.HTTP;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.network.ResponseBean;
import com.dorritro.lms.sdk.utils.AesHelper;
import com.dorritro.lms.sdk.utils.ParamsUtil;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.mobile.sdk.lms.AppInfoCompleteListener;
import app.mobile.sdk.lms.HistoryUserEmailComparator;

/**
 * LMS 的请求层: 组装参数, 经 HTTP 发送, 转换返回
 */
public class LmsService {
    /**
     * SPUtils key whose value is a JSON array of HistoryUserBean; saveHistory reads it and
     * rewrites it.
     */
    private static final String KEY_HISTORY_USER = "lms_history_user";
    /**
     * Back-reference used for the account helper, the product type and software code, and to store
     * app-update results.
     */
    public LMS lms;

    public LmsService(LMS lms) {
        this.lms = lms;
    }

    public void login(String email, String pass, boolean saveHistory, ILoginCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("username", email);
        // The password is AES-encrypted by AesHelper, then passed through ParamsUtil.encode with
        // the request's charset because it travels in the query string.
        params.addQueryStringParameter("password", ParamsUtil.encode(AesHelper.encryptPass(pass), params.getCharset()));
        params.addQueryStringParameter("grant_type", Config.VALUE_GRANT_TYPE_PWD);
        params.addQueryStringParameter("scope", Config.VALUE_SCOPE);
        HTTP.getInstance().post(UrlConstant.URL_LOGIN, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                LoginBean bean = new LoginBean();
                LoginInfo info = JSON.parseObject(result, LoginInfo.class);
                // A reply without an access_token is a failure. Its code comes from the JSON
                // "code" field, or is 401 when the field is missing; for example {"msg":"x"} gives
                // code 401 and msg "x".
                if (info == null || TextUtils.isEmpty(info.access_token)) {
                    JSONObject json = JSON.parseObject(result);
                    bean.code = json != null && json.containsKey("code") ? json.getIntValue("code") : 401;
                    bean.msg = json == null ? "" : json.getString("msg");
                } else if (saveLogin(info, email, Encryption.encodeKey(pass))) {
                    // History is written only after the session has been stored, so a login that
                    // fails to persist is never remembered.
                    if (saveHistory) {
                        saveHistory(email);
                    }
                    bean.code = 2000;
                } else {
                    // -1000 means the server accepted the login but the session could not be
                    // stored locally.
                    bean.code = -1000;
                }
                callback.callback(bean);
            }

            @Override
            public void onFail(Exception e) {
                LoginBean bean = new LoginBean();
                // The code comes from the "Code:" part of the exception message, or is -1000 when
                // there is none.
                bean.code = codeOf(e);
                bean.msg = e.getMessage();
                callback.callback(bean);
            }
        });
    }

    /**
     * Stores the session as HTTP's silent re-login does, then the person data for non-DOI projects.
     */
    private boolean saveLogin(LoginInfo info, String email, String encodedPass) {
        boolean saved = HTTP.saveLogin(lms.getAccountManagerHelper(), info, email, encodedPass);
        // updatePersonData writes to the default account, so it runs only after HTTP.saveLogin
        // reports success and only when the reply includes user_info.
        if (saved && !lms.isDOIProject() && info.user_info != null) {
            lms.getAccountManagerHelper().updatePersonData(info.user_info);
        }
        return saved;
    }

    private void saveHistory(String email) {
        SPUtils sp = SPUtils.getInstance(LMS.mContext);
        // The TreeSet orders and de-duplicates entries with HistoryUserEmailComparator;
        // TreeSet.add keeps the existing element, so an email the comparator treats as already
        // present is not stored twice.
        TreeSet<HistoryUserBean> users = new TreeSet<>(HistoryUserEmailComparator.INSTANCE);
        // "[]" is the default on the first save, so the parse yields an empty list rather than
        // null.
        List<HistoryUserBean> saved = JSON.parseArray(sp.getString(KEY_HISTORY_USER, "[]"), HistoryUserBean.class);
        users.addAll(saved);
        HistoryUserBean bean = new HistoryUserBean();
        bean.email = email;
        users.add(bean);
        sp.put(KEY_HISTORY_USER, JSON.toJSONString(new ArrayList<>(users)));
    }

    public void register(String email, String pass, String code, IRegisterCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", email);
        params.addBodyParameter("password", AesHelper.encryptPass(pass));
        params.addBodyParameter("code", code);
        HTTP.getInstance().post(UrlConstant.URL_REGISTER, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                RegisterBean bean = new RegisterBean();
                // result is true for every reply, including server errors, so callers must check
                // code, which convertCommonBean extracts from the body.
                bean.result = true;
                bean.data = result;
                bean.code = ResponseBean.convertCommonBean(result, null).code;
                callback.callback(bean);
            }

            @Override
            public void onFail(Exception e) {
                RegisterBean bean = new RegisterBean();
                // On failure result stays false and data stays null; only code is set.
                bean.code = codeOf(e);
                callback.callback(bean);
            }
        });
    }

    /**
     * @param type 1 注册, 2 修改密码 (需登录), 4 忘记密码
     */
    public void sendVerifyCode(String email, String type, IResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", email);
        params.addBodyParameter("type", type);
        // Only type "2", the case that needs a login, passes true as the second argument to
        // HTTP.post.
        HTTP.getInstance().post(UrlConstant.URL_SEND_CODE, "2".equals(type), params, callback);
    }

    public void forgetPass(String email, String salt, String newPass, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", email);
        // The e-mailed verification code, named salt by the caller, is sent as the "code" field.
        params.addBodyParameter("code", salt);
        params.addBodyParameter("password", AesHelper.encryptPass(newPass));
        HTTP.getInstance().post(UrlConstant.URL_FORGET_PASS, false, params, common(callback));
    }

    public void setPassword(String newPass, String code, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("password", AesHelper.encryptPass(newPass));
        params.addBodyParameter("code", code);
        HTTP.getInstance().post(UrlConstant.URL_SET_PASSWORD, params, common(new ICommonCallback() {
            @Override
            public void callback(CommonBean bean) {
                // Keeps the stored PASS in step with the server, on every SDK account, so
                // getLoginPass returns the new password after a successful change.
                if (bean.code == 2000) {
                    lms.getAccountManagerHelper().setAccountData("PASS", Encryption.encodeKey(newPass));
                }
                callback.callback(bean);
            }
        }));
    }

    /**
     * @param type 21 用户服务协议, 22 隐私政策, 23 第三方组件; 无需登录
     */
    public void getStatement(String type, IResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", type);
        HTTP.getInstance().post(UrlConstant.URL_STATEMENT, false, params, callback);
    }

    public void getUserDevices(int page, int size, String sn, String productModel, String productType, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", page);
        params.addBodyParameter("size", size);
        params.addBodyParameter("sn", sn);
        params.addBodyParameter("productModel", productModel);
        params.addBodyParameter("productType", productType);
        HTTP.getInstance().post(UrlConstant.URL_USER_DEVICES, params, common(callback));
    }

    public void bindDevice(String sn, String randomNumber, String deviceName, String remark, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sn", sn);
        params.addBodyParameter("randomNumber", randomNumber);
        params.addBodyParameter("deviceName", deviceName);
        params.addBodyParameter("remark", remark);
        // The product type comes from the LMS settings rather than from a parameter, unlike
        // uploadFile, which takes it as an int.
        params.addBodyParameter("productType", lms.getProductType());
        HTTP.getInstance().post(UrlConstant.URL_BIND_DEVICE, params, common(callback));
    }

    public void uploadFile(File file, int fileType, int businessType, int productType, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        // Multipart is required so the File parameter is sent as a file part.
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        params.addBodyParameter("fileType", fileType);
        params.addBodyParameter("businessType", businessType);
        params.addBodyParameter("productType", productType);
        HTTP.getInstance().post(UrlConstant.URL_UPLOAD_FILE, true, false, params, common(callback));
    }

    public void uploadLogFile(LogFileParamsBean bean, ICommonCallback callback) {
        RequestParams params = new RequestParams();
        params.setMultipart(true);
        // The file is built from the path as given; its existence is not checked before posting.
        params.addBodyParameter("file", new File(bean.getFilePath()));
        params.addBodyParameter("logGenerationTime", bean.getLogGenerationTime());
        params.addBodyParameter("submitUserName", bean.getSubmitUserName());
        params.addBodyParameter("sn", bean.getSn());
        params.addBodyParameter("otherDescription", bean.getOtherDescription());
        HTTP.getInstance().post(UrlConstant.URL_UPLOAD_LOG, true, false, params, common(callback));
    }

    /**
     * App 升级信息: 结果存入 lms.mAppInfoBean / lms.mCommonBean, 由 AppInfoCompleteListener 回调
     */
    public void getAppInfo(ICommonCallback callback) {
        // The listener is attached before the request starts. The caller's callback is invoked
        // through AppInfoCompleteListener once the Task completes, never directly here.
        TaskCompletionSource<CommonBean> source = new TaskCompletionSource<>();
        source.getTask().addOnCompleteListener(new AppInfoCompleteListener(this, callback));
        RequestParams params = new RequestParams();
        params.addBodyParameter("softwareCode", lms.getSoftwareCode());
        params.addBodyParameter("productType", lms.getProductType());
        HTTP.getInstance().post(UrlConstant.URL_APP_INFO, false, params, common(new ICommonCallback() {
            @Override
            public void callback(CommonBean bean) {
                lms.mCommonBean = bean;
                // data is parsed only when code is 2000; otherwise, or when parsing yields null,
                // mAppInfoBean becomes an empty AppInfoBean. For example, a code 5000 reply leaves
                // versionCode at 0, so mAppInfoBean is never null after the callback.
                AppInfoBean info = bean.code == 2000 ? JSON.parseObject(bean.data, AppInfoBean.class) : null;
                lms.mAppInfoBean = info == null ? new AppInfoBean() : info;
                // Each call creates its own source, so setResult runs exactly once per source.
                source.setResult(bean);
            }
        }));
    }

    private IResponseCallback common(ICommonCallback callback) {
        return new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                callback.callback(ResponseBean.convertCommonBean(result, null));
            }

            @Override
            public void onFail(Exception e) {
                CommonBean bean = new CommonBean();
                bean.code = codeOf(e);
                bean.msg = e.getMessage();
                // On failure data is set to "" rather than left null.
                bean.data = "";
                callback.callback(bean);
            }
        };
    }

    /**
     * HTTP reports failures as "Code:<code> Msg:<message>".
     */
    static int codeOf(Exception e) {
        // For example, "Code:401 Msg:Unauthorized" gives 401 and "Code:-3 Msg:x" gives -3. A null
        // message becomes the text "null", which has no match and so gives -1000.
        Matcher matcher = Pattern.compile("Code:(-?\\d+)").matcher(String.valueOf(e.getMessage()));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1000;
    }
}
