/*
 * Shows either a web address or a raw HTML string, both passed in the "URL" extra, inside a
 * WebView, with an optional fixed title from "TITLE". initView reads the extras and closes at once
 * when URL is empty, so mWebView can stay null, and onBackPressed and onDestroy check for that.
 * MyWebChromeClient drives the progress bar and title as the page loads, while the WebViewClient
 * keeps link navigation inside the view.
 */
package com.dorritro.lms.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * WebView
 */
public class LmsStatementActivity extends LmsBaseActivity {

    private String mUrl;
    private ProgressBar mProgressBar;
    private TextView mTvTitle;
    private String mTitle;

    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Supplies an app image as the placeholder for video elements before playback. Any
         * exception while decoding falls back to the WebView default.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_lms_back);
                return bitmap;
            } catch (Exception e) {
            }
            return super.getDefaultVideoPoster();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value makes it visible again, so a later
            // navigation shows progress anew.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A non-empty TITLE extra always wins over the page's own title, even when new pages
            // load.
            if (!TextUtils.isEmpty(mTitle)) {
                mTvTitle.setText(mTitle);
            }else {
                mTvTitle.setText(title);
            }
        }
    }

    private WebView mWebView;

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_webview;
    }

    @Override
    public void setListener() {
        super.setListener();
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void initView() {
        mUrl = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("TITLE");
        if (TextUtils.isEmpty(mUrl)) {
            // nothing to load
            finish();
            return;
        }

        mWebView = (WebView) findViewById(R.id.wv_webview);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_load);

        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true); //支持js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新窗口
        // LOAD_NO_CACHE fetches the page from the network each time it is opened.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setUseWideViewPort(true); //扩大比例的缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webSetting.setDisplayZoomControls(true);

        // Anything starting with "http" or "www" is treated as an address. Other text, such as
        // "<p>Terms</p>", is rendered as HTML markup with no base URL.
        if (mUrl.startsWith("http") || mUrl.startsWith("www")) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // no earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
          finish();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Guarded because initView may finish before mWebView is looked up.
            mWebView.removeAllViews();
        }
        super.onDestroy();
    }
}
