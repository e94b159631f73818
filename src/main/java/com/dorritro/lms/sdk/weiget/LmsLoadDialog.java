/*
 * Shows a loading layout with a message; setCancelable(false) blocks back presses and outside
 * taps, so the owner must dismiss it.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * 加载对话框
 */
public class LmsLoadDialog extends Dialog {

    public LmsLoadDialog(Context context) {
        super(context);
        setContentView(R.layout.lms_dialog_load);
        setCancelable(false);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.tv_message)).setText(resId);
    }
}
