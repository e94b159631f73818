/*
 * Room DAO for bluetooth_file rows: insert, fetch by url or id, delete by id.
 */
package com.dorritro.btmobile.lib.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.dorritro.btmobile.lib.db.entity.FileEntity

/**
 * @Description [FileEntity] dao
 */
@Dao
interface FileDao {

    /**
     * Returns the generated row id of the inserted file.
     */
    @Insert
    @WorkerThread
    suspend fun insert(report: FileEntity): Long

    /**
     * Several rows may share a url; the newest created comes first.
     */
    @Query("select * from bluetooth_file where url = :url order by create_time desc")
    @WorkerThread
    fun queryByUrl(url: String): List<FileEntity>

    @Query("select * from bluetooth_file where id = :id order by create_time desc")
    @WorkerThread
    fun getById(id: Long): FileEntity?

    @Query("delete from bluetooth_file where id = :id")
    @WorkerThread
    fun deleteById(id: Long)
}
