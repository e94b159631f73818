/*
 * Builds two full-screen, non-cancelable dialogs that share one static alertDialog. Each Show call
 * dismisses the dialog held there and replaces it, so the handlers that use alertDialog act on the
 * newest one. ShowBindingDialog fills a binding prompt from stored device values and, on confirm,
 * starts a user-device query through the activity held by BindingActivityClickListener.
 * ShowUpgradeDialog shows a spinning image. Both return the inflated view so callers can reach its
 * widgets.
 */
package com.dorritro.module.user.setting.util

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.classic.listener.OnClickListener
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BindingActivityClickListener
import com.dorritro.module.user.setting.module.DeviceBindCallback

object DialogUtils {
    @JvmField
    var alertDialog: AlertDialog? = null

    @JvmStatic
    fun ShowBindingDialog(activity: Activity, onClickListener: OnClickListener): View {
        // The ?. skips the first call, when no dialog is held yet.
        alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(activity, R.style.AlertDialog).create()
        val inflater = LayoutInflater.from(activity)
        val dialog_binging = R.layout.dialog_binging
        val view = inflater.inflate(dialog_binging, null)
        val tv_device_name = view.findViewById<TextView>(R.id.tv_device_name)  //bt name
        val tv_version_number = view.findViewById<TextView>(R.id.tv_version_number)  //bt versionNumber
        val tv_sn = view.findViewById<TextView>(R.id.tv_sn)  //bt sn
        val tv_back = view.findViewById<TextView>(R.id.tv_back)  //BACK
        val tv_determine = view.findViewById<TextView>(R.id.tv_determine)  //BTN-DETERMINE
        // A missing stored value falls back to an empty string, so a field shows blank text, or
        // "SN: " alone, rather than failing.
        tv_device_name.text = SPUtils.get(BaseApplication.instance.applicationContext, "device_name", "") as String
        val versionName = SPUtils.get(
            BaseApplication.instance.applicationContext,
            "versionName",
            ""
        ) as String
        // Shows the stored versionName without its first 7 characters (nothing when it is shorter).
        tv_version_number.text = versionName.substring(minOf(7, versionName.length), versionName.length)
        tv_sn.text = "SN: " + SPUtils.get(BaseApplication.instance.applicationContext, "sn", "") as String
        tv_back.setOnClickListener {
            alertDialog!!.dismiss()
        }
        // Confirm shows the sending HUD, requests the user's devices and closes the dialog; the
        // result goes to DeviceBindCallback.
        tv_determine.setOnClickListener {
            (onClickListener as BindingActivityClickListener).activity.apply {
                // onClickListener must be a BindingActivityClickListener, or the cast throws when
                // confirm is tapped. Its activity shows the HUD and becomes the DeviceBindCallback
                // target.
                showProgressHud(getString(R.string.setting_login_sending))
                // This handler never dismisses the HUD itself.
                LMS.getInstance().getUserDevices(0,1000,"","","BTMobile Lite", DeviceBindCallback(this))
                alertDialog!!.dismiss()
            }
        }
        // The dialog is shown before its window is configured. The later setContentView replaces
        // what setView put there with the filled-in view.
        alertDialog!!.show()
        alertDialog!!.setView(activity.layoutInflater.inflate(R.layout.dialog_binging, null))
        alertDialog!!.setCancelable(false)
        // Zero decor padding with MATCH_PARENT width and height makes the dialog cover the window,
        // anchored to the bottom.
        val window = alertDialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = lp
        // The returned view is the one on screen, so changes the caller makes to it show in the
        // dialog.
        alertDialog!!.window!!.setContentView(view)
        return view
    }

    /**
     * Follows the same replace, show and full-screen steps as ShowBindingDialog but has no
     * buttons, so it stays until code dismisses alertDialog.
     */
    @JvmStatic
    fun ShowUpgradeDialog(activity: Activity): View {
        alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(activity, R.style.AlertDialog).create()
        val inflater = LayoutInflater.from(activity)
        val dialog_upgrade = R.layout.dialog_upgrade
        val view = inflater.inflate(dialog_upgrade, null)
        val tv_progress = view.findViewById<TextView>(R.id.tv_progress)
        val iv_dialog_anim = view.findViewById<ImageView>(R.id.iv_dialog_anim)
        val animation: Animation = AnimationUtils.loadAnimation(activity, com.dorritro.btmobile.lib.R.anim.rotate)
        val lin = LinearInterpolator()
        // A LinearInterpolator keeps the rotation speed constant instead of easing in and out on
        // each cycle.
        animation.interpolator = lin
        iv_dialog_anim.startAnimation(animation)
        alertDialog!!.show()
        alertDialog!!.setView(activity.layoutInflater.inflate(R.layout.dialog_upgrade, null))
        alertDialog!!.setCancelable(false)
        val window = alertDialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = lp
        alertDialog!!.window!!.setContentView(view)
        return view
    }
}
