/*
 * Opens the START-side drawer of the DrawerLayout with id R.id.lay_main, looked up in the
 * MainActivity on each click.
 */
package app.main

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.dorritro.btmobile.MainActivity
import com.dorritro.btmobile.R

/**
 * 打开侧边栏.
 */
class DrawerOpenClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
         val drawerLayout = activity.findViewById<DrawerLayout>(R.id.lay_main)
         // 找不到START方向的抽屉时抛出IllegalArgumentException
         drawerLayout.openDrawer(Gravity.START)
    }
}
