/*
 * Shared base for the SDK's screens: onCreate applies the orientation set on LMS, inflates the
 * subclass's layout, then calls initView and setListener in that order, so listeners can rely on
 * the views existing. setTitle writes to the layout's own title view as well as the window title.
 */
package com.dorritro.lms.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;

import app.mobile.sdk.lms.close.LmsBaseCloseListener;

/**
 * SDK 页面基类: setContentView(setLayoutResID()), 然后 initView, setListener
 */
public abstract class LmsBaseActivity extends Activity implements View.OnClickListener {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the content view is set; if the orientation was never set it is 0, which
        // means landscape.
        setRequestedOrientation(LMS.getInstance().getScreenOrientation());
        mContext = this;
        // Subclasses supply only the layout id; initView and setListener run after inflation, so
        // findViewById works in them.
        setContentView(setLayoutResID());
        initView();
        setListener();
    }

    public abstract int setLayoutResID();

    public void initView() {
    }

    /** The title bar's back view (iv_back) finishes the screen. */
    public void setListener() {
        View back = findViewById(R.id.iv_back);
        // The null check lets layouts without a back view use this base.
        if (back != null) {
            back.setOnClickListener(new LmsBaseCloseListener(this));
        }
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(titleId);
        }
        // Also updates the window title, which has no visible title bar here when the layout
        // provides its own tv_title.
        super.setTitle(titleId);
    }

    /**
     * Does nothing by default; subclasses that register this as a click listener override it.
     */
    @Override
    public void onClick(View v) {
    }
}
