/*
 * Room DAO for BTMobile_report: saves reports, lists a user's reports newest first, filters them
 * by upload flag, and records or removes server-side report ids.
 */
package com.dorritro.btmobile.lib.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

/**
 * @Description 报告列表 dao
 */
@Dao
interface ReportDao {

    @Insert
    @WorkerThread
    suspend fun insert(report: ReportEntity): Long

    @Query("DELETE FROM BTMobile_report WHERE id = :id")
    @WorkerThread
    fun deleteById(id: Long)

    @Query("select * from BTMobile_report where id = :id order by create_time desc limit 1")
    @WorkerThread
    fun getById(id: String): ReportEntity?

    @Query("select * from BTMobile_report where user_id = :userId order by create_time desc")
    @WorkerThread
    fun getByUserId(userId: String) : List<ReportEntity>

    /**
     * hasUpload is the Int flag stored in has_upload, so callers can list a user's uploaded or
     * pending reports separately.
     */
    @Query("select * from BTMobile_report where user_id = :userId and has_upload = :hasUpload order by create_time desc")
    @WorkerThread
    fun queryByHasUpload(userId: String, hasUpload: Int) : List<ReportEntity>

    /**
     * Deletes every local row carrying this test report id, not just one.
     */
    @Query("delete from BTMobile_report where test_report_id = :testReportId")
    @WorkerThread
    fun updateReportForDelete(testReportId: String)

    /**
     * Sets test_report_id and has_upload together on the one row whose local id is reportId.
     */
    @Query("update BTMobile_report set test_report_id = :testReportId , has_upload = :hasUpload where id = :reportId")
    @WorkerThread
    fun updateReport(testReportId: String, hasUpload: Int, reportId: Long)

    /**
     * 仅删除本地
     */
    @Delete
    @WorkerThread
    fun deleteReport(report: ReportEntity)
}
