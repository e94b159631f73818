/*
 * Shows a page given by the "url" extra, under a title from the "title" extra, in a WebView with
 * JavaScript on, caching off and zoom enabled. A chrome client moves the progress bar as the page
 * loads. The WebView follows the activity's lifecycle: it is paused together with the global
 * timers in onPause, resumed in the reverse order in onResume, and destroyed before
 * super.onDestroy. The back key walks the page history first and closes the screen only when there
 * is nothing left to go back to.
 */
package com.dorritro.module.user.ui

import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.R

class WebActivity : BaseActivity<BasePresenter<Any>>(){

    var url: String? = null
    var pageTitle: String? = null

    override fun initView() {
        url = intent.getStringExtra("url")
        pageTitle = intent.getStringExtra("title")
        val type=intent.getStringExtra("type")
        // The title extra is required, and without it !! throws NullPointerException.
        setTitleText(pageTitle!!)
        findViewById<WebView>(R.id.web_view).webViewClient = WebActivityWebViewClient()
        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.web_view_progress).progress = newProgress
            }
        }
        val webSettings = findViewById<WebView>(R.id.web_view).getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //不使用缓存:
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //支持缩放
        webSettings.setSupportZoom(true)

        //将图片调整到适合webview的大小
        webSettings.useWideViewPort = true
        // With wide viewport and SINGLE_COLUMN, content is laid out to the view's width rather
        // than a fixed desktop width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setDisplayZoomControls(true)

        // A value starting with "http" (which also covers "https") or "www" is loaded as an
        // address. Anything else, for example a string starting with "<p>", is rendered directly
        // as HTML with no base URL.
        if (url!!.startsWith("http") || url!!.startsWith("www")) {
            findViewById<WebView>(R.id.web_view).loadUrl(url!!)
        } else {
            findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, url!!,
                    "text/html", "utf-8", null);
        }

    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.login_activity_web

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.web_view).onPause()
        findViewById<WebView>(R.id.web_view).pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        // pauseTimers and resumeTimers act on every WebView in the process, so they are paired
        // with this activity's pause and resume.
        findViewById<WebView>(R.id.web_view).resumeTimers()
        findViewById<WebView>(R.id.web_view).onResume()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy while the activity's views are still in
        // place.
        findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the page has history, back goes one page back and the event is consumed.
            // Otherwise the activity finishes, and the key is still passed to super.
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).goBack()
                return true//返回web上一页面
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
