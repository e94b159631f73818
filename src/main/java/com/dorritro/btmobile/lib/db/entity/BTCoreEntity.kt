package com.dorritro.btmobile.lib.db.entity

/**
 * 下载蓝牙模块依赖文件信息表.
 */
class BTCoreEntity {

    var id: Long = 0

    /**
     * 名称.
     */
    var name:String = ""

    /**
     * 蓝牙核心的libID.
     */
    var fileId:String = ""

    /**
     * 文件路径.
     */
    var path:String = ""

    /**
     * 版本号.
     */
    var version:String = ""

    /**
     * md5校验码.
     */
    var md5:String = ""

    /**
     * 创建时间戳.
     */
    var createTime: Long = 0

    /**
     * Lists every field for logging; any field added to the class should be added here too, or
     * logs will omit it.
     */
    override fun toString(): String {
        return "BTCoreEntity(id=$id, name='$name', fileId='$fileId', path='$path', version='$version', md5='$md5', createTime=$createTime)"
    }
}
