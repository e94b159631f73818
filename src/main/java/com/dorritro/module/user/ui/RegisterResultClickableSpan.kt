/*
 * Clickable span that opens the "/user/web" route. It passes a fixed "title" and a "url" built
 * from UrlConstant.BASE_URL, the same extra keys that WebActivity reads.
 */
package com.dorritro.module.user.ui

import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lms.sdk.UrlConstant

class RegisterResultClickableSpan(val activity: RegisterResultActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        ARouter.getInstance().build("/user/web").run {
            extras.putString("title", "Registration provisions")
            extras.putString("url", UrlConstant.BASE_URL + "automate/using/clause")
            navigation(activity)
        }
    }

}
