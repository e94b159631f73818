/*
 * Info sub-screen on the shared lms_activity_info layout. It replaces the base setListener so that
 * its back view uses ChildInfoCloseListener.
 */
package com.dorritro.lms.sdk.activity.info;

import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.activity.LmsBaseActivity;

import app.mobile.sdk.lms.close.info.ChildInfoCloseListener;

/**
 * 用户信息子页: the title bar's back view closes it.
 */
public class LmsChildInfoActivity extends LmsBaseActivity {
    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_info;
    }

    @Override
    public void setListener() {
        // Unlike the base class there is no null check, so the layout must contain iv_back.
        findViewById(R.id.iv_back).setOnClickListener(new ChildInfoCloseListener(this));
    }
}
