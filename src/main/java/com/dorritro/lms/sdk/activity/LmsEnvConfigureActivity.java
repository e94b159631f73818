/*
 * Lets the user view and change the server base address. Save stores the entered text under
 * UrlConstant.KEY_BASE_URL and rebuilds all URLs at once. Reset stores the resource default the
 * same way and stays on the screen.
 */
package com.dorritro.lms.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.UrlConstant;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.weiget.TToast;

import app.mobile.sdk.lms.close.EnvConfigCloseListener;

/**
 * 环境配置: 修改服务器地址 (UrlConstant.KEY_BASE_URL), 保存后立即生效
 */
public class LmsEnvConfigureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_activity_env_configure);
        EditText etUrl = findViewById(R.id.et_base_url);
        // Shows the address currently in effect, including the trailing slash that
        // UrlConstant.init adds.
        etUrl.setText(UrlConstant.BASE_URL);
        findViewById(R.id.iv_back).setOnClickListener(new EnvConfigCloseListener(this));
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String url = etUrl.getText().toString().trim();
            if (!url.startsWith("http")) {
                TToast.shortToast(this, R.string.lms_env_url_error);
                return;
            }
            SPUtils.getInstance(this).put(UrlConstant.KEY_BASE_URL, url);
            // Rebuilding right after storing means requests sent after this point use the new
            // server.
            UrlConstant.init(this);
            // Shows the address as init normalised it, not as typed.
            TToast.shortToast(this, UrlConstant.BASE_URL);
            finish();
        });
        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // Stores the resource value explicitly instead of removing the key, so the result
            // matches a fresh install.
            SPUtils.getInstance(this).put(UrlConstant.KEY_BASE_URL, getString(R.string.lms_base_url));
            UrlConstant.init(this);
            etUrl.setText(UrlConstant.BASE_URL);
        });
    }
}
