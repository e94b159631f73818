/*
 * Room entity mapped to the bluetooth_data table, holding one row per downloaded Bluetooth core
 * dependency file with its name, file id, storage path, version, MD5 checksum and creation time.
 */
package com.dorritro.btmobile.lib.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 下载蓝牙模块依赖文件信息表.
 */
@Entity(tableName = "bluetooth_data")
class BTCoreEntity {

    /**
     * Left at 0, Room treats the key as unset and assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * 名称.
     */
    var name:String = ""

    /**
     * 蓝牙核心的libID.
     */
    @ColumnInfo(name = "file_id")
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
    @ColumnInfo(name = "time")
    var createTime: Long = 0

    override fun toString(): String {
        return "BTCoreEntity(id=$id, name='$name', fileId='$fileId', path='$path', version='$version', md5='$md5', createTime=$createTime)"
    }
}
