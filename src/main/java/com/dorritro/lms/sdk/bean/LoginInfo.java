/*
 * fastjson mapping of the OAuth token reply. LmsService.login treats a null or empty access_token
 * as failure, and stores user_info as the person data.
 */
package com.dorritro.lms.sdk.bean;

import com.dorritro.lms.sdk.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * OAuth 登录返回 (不经过 {code,msg,data} 包装)
 */
@HttpResponse(parser = JsonResponseParser.class)
public class LoginInfo {
    public String access_token;
    public String token_type;
    public String refresh_token;
    public long expires_in;
    public String scope;
    public String license;
    public String user_id;
    public PersonInfoBean user_info;
}
