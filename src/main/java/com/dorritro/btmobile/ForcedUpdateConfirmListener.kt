/*
 * Confirms a forced update by reusing UpdateConfirmListener to open the store page, then finishes
 * MainActivity and runs ProcessKillRunnable; the store activity is started first, while
 * MainActivity still exists to launch it.
 */
package com.dorritro.btmobile

import android.content.DialogInterface
import app.main.ProcessKillRunnable
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/**
 * 强制更新的确认: opens the app's store page, then leaves the app, which must not be used unupdated.
 */
class ForcedUpdateConfirmListener(private val activity: MainActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        UpdateConfirmListener(activity).onClick(dialog)
        activity.finish()
        ProcessKillRunnable.INSTANCE.run()
    }
}
