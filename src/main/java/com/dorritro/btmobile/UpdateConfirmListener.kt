/*
 * Starts an ACTION_VIEW for the market: URI with this app's package name, so the store app shows
 * its details page; ForcedUpdateConfirmListener reuses it.
 */
package com.dorritro.btmobile

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/**
 * 可选更新的确认: opens the app's page in the store, where the new version is.
 */
class UpdateConfirmListener(private val activity: MainActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
