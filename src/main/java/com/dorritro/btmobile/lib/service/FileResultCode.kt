/*
 * Action codes carried in file events: download progress, success, failure and a repeated task.
 */
package com.dorritro.btmobile.lib.service

/**
 * [com.dorritro.btmobile.lib.service.bean.FileEvent] actions of [FileOkhttpService] (101 is the start).
 */
object FileResultCode {
    const val PROGRESS_DOWN = 102
    const val SUCCESS = 200
    const val ERROR = 400
    const val ERROR_SAME_TASK = 401
}
