/*
 * Room entity for the bluetooth_file table, holding one row per offline Bluetooth package file
 * with its download source, relative storage path, version, MD5 and a creation time stored in
 * create_time.
 */
package com.dorritro.btmobile.lib.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 蓝牙离线包文件信息表.
 */
@Entity(tableName = "bluetooth_file")
class FileEntity {

    /**
     * A value of 0 lets Room generate the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * 文件名.
     */
    var name:String = ""

    /**
     * 下载命令.
     */
    var url:String = ""

    /**
     * 存储相对路径.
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
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0

    override fun toString(): String {
        return "FileEntity(id=$id, name='$name', url='$url', path='$path', version='$version', md5='$md5', createTime=$createTime)"
    }
}
