/*
 * Turns an elapsed tick count into seconds left: with totalSeconds 60, tick 0 gives 60 and tick 59
 * gives 1.
 */
package app.user.listener

import io.reactivex.functions.Function

//倒计时
class ForgetCountdownMapper(private val totalSeconds: Long) : Function<Long, Long> {
    override fun apply(number : Long): Long {
        return totalSeconds - number
    }
}
