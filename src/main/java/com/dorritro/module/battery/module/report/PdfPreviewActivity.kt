/*
 * Shows a PDF file full screen. The file path arrives as the "path" intent extra and becomes a
 * content or file URI depending on the Android version, which a PDFView then renders. initData
 * does nothing.
 */
package com.dorritro.module.battery.module.report

import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import java.io.File

/**
 * Definition : PDF 报告预览 Activity
 */
class PdfPreviewActivity : BaseActivity<BasePresenter<Any>>() {

    override fun initContentView(): Int = R.layout.battery_activity_pdf_preview

    override fun initView() {
        val path = intent.getStringExtra("path")
        Log.w("123", "preview pdf path:$path")
        // On API 24 and later the URI comes from FileProvider with the authority set to the
        // package name plus ".fileprovider". That authority must match a declared provider, or
        // getUriForFile throws IllegalArgumentException. A missing extra leaves path null, and
        // File(null) throws.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, applicationContext.packageName + ".fileprovider", File(path))
        } else {
            Uri.fromFile(File(path))
        }
        val pdfView = findViewById<PDFView>(R.id.pdf_preview)
        // The viewer opens at page index 0, scrolls vertically and zooms on double tap. load()
        // starts rendering.
        val configurator = pdfView.fromUri(uri)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableSwipe(true)
        configurator.load()
    }

    override fun initData() {

    }
}
