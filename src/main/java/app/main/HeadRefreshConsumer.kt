/*
 * Runs when an Rx stream emits Unit. In mode 1 it stores the current time under "head_signature"
 * and reloads the avatar from the stored "head_icon" value. In every mode it then hides the
 * activity's progress HUD.
 */
package app.main

import com.dorritro.btmobile.MainActivity
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.tools.loadAvatar
import com.dorritro.btmobile.lib.utils.SPUtils
import io.reactivex.functions.Consumer

/**
 * 随便什么操作后等待更新头像的处理
 * @param mode 为1时更新头像
 */
class HeadRefreshConsumer(private val mode: Int, private val activity: MainActivity) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        if(mode == 1){
            val cTime :Long= System.currentTimeMillis()
            SPUtils.put(BaseApplication.getInstance().applicationContext, "head_signature", cTime)
            loadAvatar(activity.headImg,
                SPUtils.get(BaseApplication.getInstance().applicationContext, "head_icon", "") as String
            )
        }
        activity.dismissProgressHud()
    }
}
