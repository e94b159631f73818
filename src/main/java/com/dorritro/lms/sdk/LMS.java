/*
 * Process-wide entry point of the account SDK: it holds the app's settings, and once init has run
 * it holds the AccountManagerHelper, which reads the stored session, and the URL table. Request
 * methods only forward to the LmsService it owns, and that service calls back into this object for
 * the helper, the product type and to store app-update results. Login state is never cached here;
 * getToken, getLoginName and isLogin read the default account each time.
 */
package com.dorritro.lms.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity;
import com.dorritro.lms.sdk.bean.AppInfoBean;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.LogFileParamsBean;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.helper.AccountManagerHelper;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.listener.ILoginCallback;
import com.dorritro.lms.sdk.listener.IRegisterCallback;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.utils.TLog;

import org.xutils.x;

import java.io.File;

/**
 * Entry of the LMS account SDK.
 */
public class LMS {
    /**
     * Static so that LmsService and activityEnv can reach a context without holding a reference;
     * init sets it to the application context, so it never keeps an Activity alive.
     */
    public static Context mContext;
    /**
     * Created lazily by getInstance; the constructor is implicit, so any number of instances could
     * still be built directly.
     */
    private static LMS instance;

    private String productType;
    private String softwareCode;
    private int screenOrientation;
    private boolean enabledLog;
    private String appKey;
    private String appSecret;
    private AccountManagerHelper accountManagerHelper;
    /**
     * Created with the object itself, so the service's calls back into LMS always see this
     * instance's settings and helper.
     */
    private final LmsService lmsService = new LmsService(this);
    /** Last app-update info and its reply (AppInfoCompleteListener). */
    public AppInfoBean mAppInfoBean;
    public CommonBean mCommonBean;

    /**
     * The synchronized lazy check means concurrent first calls still share one instance.
     */
    public static synchronized LMS getInstance() {
        if (instance == null) {
            instance = new LMS();
        }
        return instance;
    }

    /**
     * Must run before getToken, logout or any request method, because they use the helper and URLs
     * set here; isLogin is the only method that checks for a missing helper.
     */
    public LMS init(Context context) {
        mContext = context.getApplicationContext();
        // The cast requires that the application context is an Application; xUtils (x.Ext) is
        // initialised here because every request goes through it.
        x.Ext.init((Application) mContext);
        accountManagerHelper = new AccountManagerHelper(mContext);
        // Builds the endpoint URLs from the stored environment setting, so a server changed on the
        // environment screen is picked up again at the next start.
        UrlConstant.init(mContext);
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

    /**
     * An unset value stays 0, which setRequestedOrientation treats as landscape, so portrait has
     * to be set explicitly.
     */
    public LMS setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public LMS setEnabledLog(boolean enabledLog) {
        this.enabledLog = enabledLog;
        // Also switches TLog for the whole process, not just for this object.
        TLog.setEnabled(enabledLog);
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

    public String getProductType() {
        return productType;
    }

    public String getSoftwareCode() {
        return softwareCode;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public AccountManagerHelper getAccountManagerHelper() {
        return accountManagerHelper;
    }

    /** DOI projects log in with a JSON account/password body; this app uses the OAuth password grant. */
    public boolean isDOIProject() {
        // Fixed at false, so LmsService.saveLogin always stores the login reply's user_info when
        // it is present.
        return false;
    }

    /** Read fresh from the account data: a silent re-login rewrites it just before a request. */
    public String getToken() {
        // Returns "" when there is no default account, and may return null when that account has
        // no TOKEN entry; isLogin handles both with TextUtils.isEmpty.
        return accountManagerHelper.getAccountDataByKey("TOKEN", true);
    }

    public String getLoginName() {
        return accountManagerHelper.getAccountDataByKey("EMAIL", true);
    }

    /** Encoded with Encryption.encodeKey. */
    public String getLoginPass() {
        return accountManagerHelper.getAccountDataByKey("PASS", true);
    }

    public PersonInfoBean getLocalUserInfo() {
        return accountManagerHelper.getPersonData();
    }

    /** Value of the language header: the SDK language (Config.KEY_LANGUAGE) as a server language tag. */
    public String getLanguage() {
        // Falls back to "en" when nothing is stored. For example, "ja" becomes "ja-JP", while an
        // unlisted value such as "zh" falls through to "en-WW".
        switch (SPUtils.getInstance(mContext).getString(Config.KEY_LANGUAGE, "en")) {
            case "fr": return "fr-FR";
            case "ja": return "ja-JP";
            case "es": return "es-ES";
            case "de": return "de-DE";
            case "pt": return "pt-PT";
            case "ru": return "ru-RU";
            default: return "en-WW";
        }
    }

    /** True while an account with a token is stored. */
    public boolean isLogin() {
        return accountManagerHelper != null && !TextUtils.isEmpty(getToken());
    }

    public void logout() {
        // Removes every account of the SDK type, both the default and the login-name accounts; the
        // removal is asynchronous.
        accountManagerHelper.removeAllAccount();
    }

    public void login(String email, String pass, boolean saveHistory, ILoginCallback callback) {
        // This and the request methods below only forward to LmsService, and results arrive on the
        // given callback.
        lmsService.login(email, pass, saveHistory, callback);
    }

    public void register(String email, String pass, String code, IRegisterCallback callback) {
        lmsService.register(email, pass, code, callback);
    }

    /** type 1 register, 2 change password (logged in), 4 forgotten password. */
    public void sendVerifyCode(String email, String type, IResponseCallback callback) {
        lmsService.sendVerifyCode(email, type, callback);
    }

    /** salt is the e-mailed verification code. */
    public void forgetPass(String email, String salt, String newPass, ICommonCallback callback) {
        lmsService.forgetPass(email, salt, newPass, callback);
    }

    public void setPassword(String newPass, String code, ICommonCallback callback) {
        lmsService.setPassword(newPass, code, callback);
    }

    /** Statement of the given type (21 user services, 22 privacy policy, 23 third-party components). */
    public void getStatement(String type, IResponseCallback callback) {
        lmsService.getStatement(type, callback);
    }

    public void getUserDevices(int page, int size, String sn, String productModel, String productType, ICommonCallback callback) {
        lmsService.getUserDevices(page, size, sn, productModel, productType, callback);
    }

    public void bindDevice(String sn, String randomNumber, String deviceName, String remark, ICommonCallback callback) {
        lmsService.bindDevice(sn, randomNumber, deviceName, remark, callback);
    }

    public void uploadFile(File file, int fileType, int businessType, int productType, ICommonCallback callback) {
        lmsService.uploadFile(file, fileType, businessType, productType, callback);
    }

    public void uploadLogFile(LogFileParamsBean bean, ICommonCallback callback) {
        lmsService.uploadLogFile(bean, callback);
    }

    /** App-update info of the software code; CommonBean.data is the AppInfoBean JSON. */
    public void getAppInfo(ICommonCallback callback) {
        lmsService.getAppInfo(callback);
    }

    /** The hidden server (environment) setting screen. */
    public void activityEnv() {
        Intent intent = new Intent(mContext, LmsEnvConfigureActivity.class);
        // Needed because mContext is an application context, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
