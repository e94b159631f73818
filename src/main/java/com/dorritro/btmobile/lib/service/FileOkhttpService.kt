/*
 * Background download worker: each queued Intent that carries a url is first checked against the
 * file table, and the file is either reported as already present or downloaded with OkDownload
 * into the app's external downloads directory. Progress and results go out as FileEvent posts on
 * the default EventBus. onHandleWork blocks its worker thread on a CountDownLatch until the
 * listener's taskEnd stores resultCode and counts the latch down, and then it posts the final
 * event. Each completed download is saved with its MD5 in the database, so a later request for the
 * same URL that still finds the file on disk skips the download.
 */
package com.dorritro.btmobile.lib.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log

import androidx.core.app.JobIntentService

import com.blankj.utilcode.util.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.db.AppDatabase
import com.dorritro.btmobile.lib.db.entity.FileEntity
import com.dorritro.btmobile.lib.service.bean.FileEvent
import com.dorritro.lms.sdk.LMS

import java.io.File
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus

class FileOkhttpService : JobIntentService() {
    /**
     * Holds the outcome of the latest download. It is written by taskEnd on OkDownload's callback
     * thread and read only after the latch releases.
     */
    private var resultCode = 0
    private var downloadDir:String=""
    private var url: String = ""
    /**
     * A fresh latch is created before each download, because a CountDownLatch cannot be reset once
     * it reaches zero.
     */
    private var downloadLatch = CountDownLatch(1)

    companion object{
        fun enqueueWork(context: Context, work: Intent) {
            // Every enqueue for this service uses job ID 1000, since JobIntentService expects one
            // ID per service class.
            enqueueWork(context, FileOkhttpService::class.java, 1000, work)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.i("123", "JobIntentService onDestroy()")
    }

    override fun onHandleWork(intent: Intent) {
        Log.i("123", "JobIntentService onHandleWork() thread:" + Thread.currentThread().name)
        // 这里是耗时操作，启动intent service传过来的
        val dir = this.baseContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // the !! throws before any work is done.
        downloadDir= dir!!.absoluteFile.toString()
        //如果需要下载
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")!! //下载路径
            val fileName = intent.getStringExtra("file_name")!! //文件名带扩展名
            Log.w("download", "download:$url")
            // If the URL has several rows, only the first is used; an empty result counts as no
            // record.
            val fileEntity = AppDatabase.getInstance(BaseApplication.instance.baseContext).fileDao()
                .queryByUrl(url).let {
                    if (it.isNotEmpty()) it.first() else null
                }
            //已经存在文件不下载
            if (fileEntity != null && File(fileEntity.path).exists()) {
                Log.w("download", "文件已存在,不用下载 $fileEntity")
                EventBus.getDefault().post(
                    FileEvent(
                        FileResultCode.SUCCESS,
                        url,
                        fileEntity.path
                    )
                )
            } else {
                Log.w("download", "download url:$url, name:$fileName")
                EventBus.getDefault()
                    .post(FileEvent(101, url))
                val path = File(downloadDir)
                val builder =
                    DownloadTask.Builder(url, Uri.fromFile(path))
                        .setFilename(fileName)
                        // the minimal interval millisecond for callback progress
                        .setMinIntervalMillisCallbackProcess(1000)
                        // do re-download even if the task has already been completed in the past.
                        .setPassIfAlreadyCompleted(false)
                        .setPriority(10)
                // Each download request carries the LMS token as a Bearer Authorization header,
                // plus a fixed language header. The token is read once, when the task is built.
                builder.setHeaderMapFields(
                    hashMapOf<String, MutableList<String>>().apply {
                        this["Authorization"] =
                            mutableListOf("Bearer ${LMS.getInstance().token}")
                        this["language"] = mutableListOf("en-WW")
                    }
                )
                val task = builder.build()

                // 每个任务使用新的计数器
                downloadLatch = CountDownLatch(1)
                // enqueue runs the download asynchronously. Only progress and taskEnd act here;
                // the other callbacks are empty overrides that the listener type requires.
                task.enqueue(object : DownloadListener4WithSpeed() {
                    override fun taskStart(task: DownloadTask) {
                    }

                    override fun connectStart(
                        task: DownloadTask,
                        blockIndex: Int,
                        requestHeaderFields: MutableMap<String, MutableList<String>>
                    ) {
                    }

                    override fun connectEnd(
                        task: DownloadTask,
                        blockIndex: Int,
                        responseCode: Int,
                        responseHeaderFields: MutableMap<String, MutableList<String>>
                    ) {
                    }

                    override fun infoReady(
                        task: DownloadTask,
                        info: BreakpointInfo,
                        fromBreakpoint: Boolean,
                        model: Listener4SpeedAssistExtend.Listener4SpeedModel,
                    ) {
                    }

                    override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
                    }

                    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                        val total = task.info!!.totalLength
                        // The percent is computed as a float before truncation. For example,
                        // 2,500,000 of 10,000,000 bytes gives 25.0, which is posted as 25.
                        val percent = currentOffset.toFloat() * 100 / total
                        EventBus.getDefault()
                            .post(
                                FileEvent(
                                    FileResultCode.PROGRESS_DOWN,
                                    url,
                                    "",
                                    percent.toInt()
                                )
                            )
                    }

                    override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
                    }

                    override fun taskEnd(
                        task: DownloadTask,
                        cause: EndCause,
                        realCause: Exception?,
                        taskSpeed: SpeedCalculator,
                    ) {
                        // The end cause is mapped to resultCode. Only COMPLETED with the file
                        // present on disk writes a database row.
                        when (cause) {
                            EndCause.COMPLETED -> {
                                resultCode = FileResultCode.SUCCESS
                                if (task.file!!.exists()) {
                                    // runBlocking returns only after its block has finished, so
                                    // the row is inserted before the latch is counted down and
                                    // before the final event is posted.
                                    runBlocking {
                                        // 保存至数据库
                                        val file = task.file!!
                                        FileEntity().apply {
                                            name = "${task.filename}"
                                            // Each MD5 byte is read as unsigned and written as two
                                            // lowercase hex digits, joined by colons. For example,
                                            // bytes 0x0A and 0xFF become 0a:ff.
                                            md5 = FileUtils.getFileMD5(file).asUByteArray()
                                                .joinToString(separator = ":") { it.toString(16).padStart(2, '0') }
                                            this.path = file.path
                                            url = task.url
                                            createTime = System.currentTimeMillis()
                                            AppDatabase.getInstance(BaseApplication.instance.baseContext).fileDao().insert(this)
                                        }
                                    }
                                }
                            }
                            EndCause.SAME_TASK_BUSY -> {
                                resultCode = FileResultCode.ERROR_SAME_TASK // "file busy"
                            }
                            else -> {
                                resultCode = FileResultCode.ERROR
                            }
                        }
                        // This sits after the when block, so both success and failure causes
                        // release the waiting worker thread.
                        downloadLatch.countDown()
                    }
                })
                // Blocks the worker thread until taskEnd runs. Without this wait, the method would
                // post the final event and return while the download was still running.
                downloadLatch.await()
                // The path is built from the requested file name rather than task.file. It is
                // posted with whatever resultCode taskEnd set, including error codes.
                val filePath = "$downloadDir/$fileName"
                Log.w("download", "文件下载结束: $filePath")
                EventBus.getDefault().post(
                    FileEvent(
                        resultCode,
                        url,
                        filePath
                    )
                )
            }
        }
    }
}
