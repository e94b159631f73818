/*
 * Does the same ARouter navigation as RouteNavigateClickListener, but the View parameter is
 * non-null. A null view therefore fails Kotlin's parameter check before navigation.
 */
package app.main

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.MainActivity

/**
 * 点击跳转[path]对应页面
 */
class RoutePathClickListener(private val path: String, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance()
            .build(path)
            .navigation(activity)
    }
}
