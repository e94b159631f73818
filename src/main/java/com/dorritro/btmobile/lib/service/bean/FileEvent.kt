package com.dorritro.btmobile.lib.service.bean

/**
 * 文件下载监听事件实体.
 */
data class FileEvent(val action:Int,val url:String,val filePath: String = "", val percent:Int = 0)
