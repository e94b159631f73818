/*
 * Writes each countdown value onto the button with id forget_send_btn in RegisterActivity, so 5
 * shows "5 sec" and null shows "null sec".
 */
package app.user.listener

import android.widget.Button
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterActivity
import io.reactivex.functions.Consumer

//倒计时
class RegisterCountdownConsumer(private val activity: RegisterActivity) : Consumer<Long>{
    override fun accept(t: Long?) {
        //redraw seconds
        activity.findViewById<Button>(R.id.forget_send_btn).text = t.toString() + " sec"
    }
}
