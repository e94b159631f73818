/*
 * fastjson target for the app-update data that LmsService.getAppInfo parses from CommonBean.data.
 * Fields stay 0 or null when the reply omits them or the call fails.
 */
package com.dorritro.lms.sdk.bean;

import java.util.List;

/**
 * App 升级信息
 */
public class AppInfoBean {
    public int versionCode;
    public int googleVerCode;
    public String forcedUpgradeFlag;
    public List<SoftConfigOtherType> softConfigOtherTypeVOList;

    public static class SoftConfigOtherType {
        /** 3 = 更新日志 */
        public int descType;
        public String textDescription;
    }
}
