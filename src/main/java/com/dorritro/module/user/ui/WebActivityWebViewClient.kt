/*
 * Returns false for every URL, so links are loaded inside the WebView itself.
 */
package com.dorritro.module.user.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class WebActivityWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }
}
