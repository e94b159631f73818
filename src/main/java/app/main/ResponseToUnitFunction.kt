/*
 * A singleton Rx Function that drops any upstream value and returns Unit.
 */
package app.main

import io.reactivex.functions.Function

/**
 * 响应数据丢弃后返回 [Unit] 对象.
 */
object ResponseToUnitFunction : Function<Any, Unit> {
    override fun apply(t: Any) = Unit
}
