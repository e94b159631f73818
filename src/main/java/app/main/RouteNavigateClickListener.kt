/*
 * Navigates through ARouter to the path fixed at construction, with the MainActivity as context.
 * The clicked view is ignored.
 */
package app.main

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.MainActivity

/**
 * 页面跳转.
 */
class RouteNavigateClickListener(private val path: String, private val activity: MainActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        ARouter.getInstance().build(path).navigation(activity)
    }
}
