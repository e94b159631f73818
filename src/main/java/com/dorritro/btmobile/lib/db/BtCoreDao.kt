/*
 * Room DAO for rows in the bluetooth_data table: insert, lookup by id, lookup by file id, and
 * delete by id.
 */
package com.dorritro.btmobile.lib.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.dorritro.btmobile.lib.db.entity.BTCoreEntity

/**
 * @Description [BTCoreEntity] dao
 */
@Dao
interface BtCoreDao {

    /**
     * Suspends off the main thread and returns the new row id.
     */
    @Insert
    @WorkerThread
    suspend fun insert(report: BTCoreEntity): Long

    /**
     * Oldest first, so records read back in time order.
     */
    @Query("select * from bluetooth_data where file_id = :fileId order by time asc")
    @WorkerThread
    fun queryByFileId(fileId: String): List<BTCoreEntity>

    @Query("select * from bluetooth_data where id = :id ")
    @WorkerThread
    fun getById(id: Long): BTCoreEntity?

    @Query("delete from bluetooth_data where id = :id")
    @WorkerThread
    fun deleteById(id: Long)
}
