/*
 * Writes each received value onto the forget screen's send button, so 42 shows "42 sec"; a null
 * value shows "null sec".
 */
package app.user.listener

import android.widget.Button
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity
import io.reactivex.functions.Consumer

//倒计时
class ForgetCountdownConsumer(private val activity: ForgetActivity) : Consumer<Long>{
    override fun accept(t: Long?) {
        //redraw seconds
        activity.findViewById<Button>(R.id.forget_send_btn).text = t.toString() + " sec"
    }
}
