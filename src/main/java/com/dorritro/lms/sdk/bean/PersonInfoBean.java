/*
 * Written as JSON into the default account's user_info entry and read back by
 * AccountManagerHelper.getPersonData.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 用户信息 (登录返回的 user_info)
 */
public class PersonInfoBean {
    public String dorritroId;
    public String email;
    public long userId;
}
