/*
 * Keeps the login session in Android's AccountManager under Config.ACCOUNT_TYPE. The account named
 * Config.KEY_DEFAULT_ACCOUNT_NAME is the default account, which LMS reads for TOKEN, EMAIL, PASS
 * and the user_info JSON; any other account of the type is the login-name account. Single reads
 * and writes go through getAccount, while setAccountData and removeAllAccount act on every account
 * of the type.
 */
package com.dorritro.lms.sdk.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.Config;
import com.dorritro.lms.sdk.bean.PersonInfoBean;

import app.mobile.sdk.lms.account.AccountCallbackNoop;

/**
 * 登录信息保存在系统账户 (AccountManager) 中: 登录名账户和默认账户 (Config.KEY_DEFAULT_ACCOUNT_NAME)
 */
public class AccountManagerHelper {
    /**
     * User-data key holding PersonInfoBean as JSON on the default account.
     */
    private static final String KEY_USER_INFO = "user_info";
    private final AccountManager mAccountManager;

    public AccountManagerHelper(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Adds the account, or updates the password and data of an existing one; true when it holds them.
     */
    public boolean addAccountExplicitly(Bundle data, String name, String password) {
        // An empty or null name is rejected, because an Account cannot be built without a name.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        Account account = new Account(name, Config.ACCOUNT_TYPE);
        // AccountManager returns false when the account already exists, so the fallback below
        // updates it in place instead.
        if (mAccountManager.addAccountExplicitly(account, password, data)) {
            return true;
        }
        mAccountManager.setPassword(account, password);
        // Only String values carry over, because Bundle.getString gives null for other types. Keys
        // missing from data keep their old values.
        for (String key : data.keySet()) {
            mAccountManager.setUserData(account, key, data.getString(key));
        }
        // Returns true on the update path as well, so false means only an empty name.
        return true;
    }

    /**
     * @param isDefault true: 默认账户, false: 登录名账户
     */
    public String getAccountDataByKey(String key, boolean isDefault) {
        Account account = getAccount(isDefault);
        // Gives "" when there is no matching account, but can give null when the account lacks the
        // key.
        return account == null ? "" : mAccountManager.getUserData(account, key);
    }

    public void updatePersonData(PersonInfoBean bean) {
        Account account = getAccount(true);
        if (account != null) {
            // Does nothing when no default account exists yet.
            mAccountManager.setUserData(account, KEY_USER_INFO, JSON.toJSONString(bean));
        }
    }

    public PersonInfoBean getPersonData() {
        String json = getAccountDataByKey(KEY_USER_INFO, true);
        // Returns null when nothing is stored, so callers must handle a missing user.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, PersonInfoBean.class);
    }

    public void setAccountData(String key, String value) {
        // Writes the key to every SDK account, default and login-name alike.
        for (Account account : mAccountManager.getAccountsByType(Config.ACCOUNT_TYPE)) {
            mAccountManager.setUserData(account, key, value);
        }
    }

    public void removeAllAccount() {
        for (Account account : mAccountManager.getAccountsByType(Config.ACCOUNT_TYPE)) {
            // Removal is asynchronous and the result is ignored, so accounts can still be listed
            // briefly after this returns.
            mAccountManager.removeAccount(account, null, AccountCallbackNoop.INSTANCE, null);
        }
    }

    private Account getAccount(boolean isDefault) {
        for (Account account : mAccountManager.getAccountsByType(Config.ACCOUNT_TYPE)) {
            // Returns the first match. For example, with accounts [user1, lms_default_account],
            // true gives lms_default_account and false gives user1.
            if (isDefault == Config.KEY_DEFAULT_ACCOUNT_NAME.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
