/*
 * One entry of the JSON list that LmsService.saveHistory keeps in SPUtils; only the email is
 * stored.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 登录过的账号
 */
public class HistoryUserBean {
    public String email;
}
