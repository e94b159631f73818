/*
 * Info screen on the lms_activity_info layout. It replaces the base setListener so that its back
 * view uses InfoCloseListener.
 */
package com.dorritro.lms.sdk.activity.info;

import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.activity.LmsBaseActivity;

import app.mobile.sdk.lms.close.info.InfoCloseListener;

/**
 * 用户信息页: the title bar's back view closes it.
 */
public class LmsInfoActivity extends LmsBaseActivity {
    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_info;
    }

    @Override
    public void setListener() {
        // Unlike the base class there is no null check, so the layout must contain iv_back.
        findViewById(R.id.iv_back).setOnClickListener(new InfoCloseListener(this));
    }
}
