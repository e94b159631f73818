package com.dorritro.module.user.setting.bean

import android.net.Uri

/**
 * 图片数据bean
 */
data class PhotoBean(
    val path: String,
    val uri: Uri
)
