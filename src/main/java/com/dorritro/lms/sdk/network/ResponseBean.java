/*
 * Carries the common reply envelope of code, msg, data and serverTime that HTTP.parseResponseJson
 * fills, defaults and serializes back to JSON for callers. convertCommonBean parses such a string
 * again and copies the fields into a CommonBean.
 */
package com.dorritro.lms.sdk.network;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.bean.CommonBean;

public class ResponseBean<T> {
    private int code;
    private String msg;
    /**
     * Typed Object so a parsed reply can hold whatever the server put under data, whether object,
     * array or scalar.
     */
    private Object data;
    private String serverTime;

    /**
     * A null bean is replaced with a new CommonBean. data is stored as its string form, so an
     * object payload ends up as text; a reply without data gets "".
     */
    public static CommonBean convertCommonBean(String result, CommonBean bean) {
        if (bean == null) {
            bean = new CommonBean();
        }
        // result must be a JSON object; a reply without "code" leaves code at the int default 0.
        ResponseBean responseBean = JSON.parseObject(result, ResponseBean.class);
        bean.code = responseBean.getCode();
        bean.msg = responseBean.getMsg();
        bean.data = responseBean.getData() == null ? "" : responseBean.getData().toString();
        bean.serverTime = responseBean.getServerTime();
        return bean;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    private boolean success;
    @Override
    public String toString() {
        return "ResponseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", serverTime='" + serverTime + '\'' +
                '}';
    }
}
