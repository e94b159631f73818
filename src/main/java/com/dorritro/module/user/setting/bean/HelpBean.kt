package com.dorritro.module.user.setting.bean

/**
 *help数据bean
 */
data class HelpBean(
    var position: Int = 0,
    var title: String,
    var content: String,
    var imgRes: Int = 0
)
