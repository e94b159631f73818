/*
 * Runs a firmware upgrade over Bluetooth, from the cloud version check through to confirming the
 * installed version. checkVersion picks a software record and fills firmwareVersion, and
 * requestDownloadUrl starts a download whose result comes back as a FileEvent. fileEvent unzips
 * the package, stores a BTCoreEntity and launches one IO coroutine that sends a header, 128-byte
 * chunks, a parameter command and a reset, then waits for the device to report its version. Each
 * command waits for the previous one to be acknowledged: sendCommand arms ackLatch, receiveMsg
 * releases it, and the coroutine polls it. Progress and results reach the UI through LiveData
 * codes.
 */
package com.dorritro.module.battery.module.upgrade

import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.getCachedValue
import battery.upgrade.task.BluetoothUpgradeDownloadTask
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.util.TypeUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ZipUtils
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.bean.event.CoreVersionEvent
import com.dorritro.btmobile.lib.bean.livedata.UpdateInfoBean
import com.dorritro.btmobile.lib.bean.livedata.UpdatePackageBean
import com.dorritro.btmobile.lib.bean.request.VehicleSoftBean
import com.dorritro.btmobile.lib.bean.request.VehicleSoftBean.Records
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCheckCmd
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCmd
import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService
import com.dorritro.btmobile.lib.db.AppDatabase
import com.dorritro.btmobile.lib.db.entity.BTCoreEntity
import com.dorritro.btmobile.lib.ktbase.BaseViewModel
import com.dorritro.btmobile.lib.logger.Logger
import com.dorritro.btmobile.lib.service.bean.FileEvent
import com.dorritro.btmobile.lib.tools.normalizeVersion
import com.dorritro.lms.sdk.UrlConstant
import com.dorritro.lms.sdk.network.HTTP
import com.dorritro.lms.sdk.network.IResponseCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xutils.http.RequestParams
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch

/**
 * Progress goes to packageState as plain codes: 100 after the header ack, 200 after the last chunk
 * ack, 300 after the parameter ack, 301 after the reset, and 302 when the reported version
 * matches. Failures post -1, a failed download posts 400, a missing WiFi connection posts 1001,
 * and server code 60312 is passed through unchanged. Subscriber methods run on the main thread,
 * while the upgrade coroutine reads the shared fields from Dispatchers.IO.
 */
class BluetoothUpgradeViewModel : BaseViewModel() {

    /**
     * Set by checkVersion to the first record with a positive maxVersionSoftId. requestDownloadUrl
     * dereferences it with !!, so a version check that found a record must come first.
     */
    var softRecord : Records ?= null

    /** 固件升级包 */
    val packageState = MutableLiveData<UpdatePackageBean>()
    /** 进度 */
    val progressState = MutableLiveData<Int>()
    /** 版本信息及升级说明 */
    val updateInfoState = MutableLiveData<UpdateInfoBean>()
    /** 软件有版本则显示跳转升级界面，没有就进主页 1：请求失败，200：无新版本升级 */
    val versionCheckState = MutableLiveData<Int>()
    /** 硬件版本号 */
    val hardwareVersionState = MutableLiveData<String>()

    /**
     * Written only by getCanSendCmd on the main thread. The upgrade coroutine posts
     * CBQueryCanSendCmdStatus every 300 ms until this becomes true.
     */
    private var canSendCmd = false

    /** 设备SN码 */
    var sn = ""
    /** 文件名称 */
    var fileName = ""
    /** 后台最新固件版本 */
    var firmwareVersion = ""
    /** 后台升级包返回模块名称 */
    var moduleName = ""
    /** 升级包文件路径 */
    var filePath = ""
    /** 硬件版本号 */
    var hardwareVersion = ""

    init {
        EventBus.getDefault().register(this)
    }

    /** 文件描述信息 */
    var upgradeDescription = ""
    /** 升级文件ID */
    var fileId = ""

    /**
     * Holds the upgrade coroutine so that receiveMsg can cancel it as soon as a reply is rejected.
     */
    private var updateJob: Job? = null
    /** 下发指令总次数 */
    private var sendCount = 0

    /**
     * A count of 0 means no command is awaiting an ack. sendCommand swaps in a fresh latch of 1
     * for every command, and receiveMsg counts down whichever latch is current. The waiting loops
     * poll count with delay instead of calling await, so the coroutine suspends rather than
     * blocking an IO thread.
     */
    private var ackLatch = java.util.concurrent.CountDownLatch(0)

    /**
     * Starts at 1 so that the first CoreVersionEvent releases it. It is recreated just before the
     * reset, so checkUpgradeResult only proceeds on a version reported after that point.
     */
    private var versionLatch = java.util.concurrent.CountDownLatch(1)

    /** Sends the upgrade header; false when the package is rejected and the upgrade must stop. */
    private suspend fun requestPackage(): Boolean {
        // Reads back the first stored entity for fileId; !! throws when fileId has no row. The
        // method then reads the whole package and checks two things, posting -1 and returning
        // false when either fails: the bytes at 13..22 must equal a fixed part-number string, and
        // the stored version must equal firmwareVersion. Only then is the version command sent.
        val context = BaseApplication.instance.baseContext
        val btCoreEntity = AppDatabase.getInstance(context).btCoreDao().queryByFileId(fileId).firstOrNull()!!
        // The stored version with this prefix is the version text that goes into the header
        // command.
        val version = "ACME V" + btCoreEntity.version
        try {
            val input = FileInputStream(File(filePath))
            try {
                // available() is taken as the full length of this local file, and the first 45
                // bytes are treated as the package header throughout the upgrade.
                val size = input.available()
                val buffer = input.readBytes()

                val header = buffer.copyOfRange(0, 45)
                Log.e("vvvv", String(header))

                val vendor = String(buffer.copyOfRange(5, 13))
                val diPn = buffer.copyOfRange(13, 23)
                // Rejecting here returns false before any command is sent, so the coroutine in
                // fileEvent stops without posting 100.
                if (String(diPn) != "TDBT016A11") {
                    packageState.postValue(UpdatePackageBean(-1))
                    return false
                }

                // 本地记录的固件版本须与后台最新固件版本一致
                if (btCoreEntity.version == firmwareVersion) {
                    Log.w("123", "update file name:$version, size:$size")
                    Log.w("123", "update file name old:$fileName, size:$size")
                    // The command announces only the payload length. For example, a 10,045-byte
                    // file is announced as 10,000 bytes.
                    sendCommand(BTMobileCoreCmd.buildVersionCommand(size - 45, version))
                } else {
                    // A stored version that differs from the server's latest version also ends the
                    // upgrade with -1.
                    packageState.postValue(UpdatePackageBean(-1))
                    return false
                }
            } catch (e: FileNotFoundException) {
                Log.w("123", "找不到文件")
            } finally {
                input.close()
            }
        } catch (e: Exception) {
            throw e
        }
        return true
    }

    private suspend fun updatePackage() {
        // Skips the 45-byte header and sends the rest as indexed chunks of up to 128 bytes. Each
        // chunk goes out only after the previous command's ack, and progress is posted after each
        // send.
        XLog.d("升级固件文件: $filePath")
        try {
            val input = FileInputStream(File(filePath))
            try {
                val size = input.available()
                val buffer = input.readBytes()
                // Chunk size in bytes. It sets both the read buffer size and the progress
                // arithmetic below.
                val splicePayload = 128

                // 排除头部。
                val payloadInput = buffer.inputStream(45, size)
                val payloadSize = size - 45
                payloadInput.use {
                    var readSize = 0
                    var readCount = 0
                    var tempLength = 0
                    val tempBuffer = ByteArray(splicePayload)
                    // read returns -1 at the end of the stream. Only the final read can be shorter
                    // than 128 bytes.
                    while (payloadInput.read(tempBuffer).also { tempLength = it } != -1) {
                        // A short final chunk is trimmed to the bytes actually read, so the tail
                        // of the previous chunk left in tempBuffer is not sent. A full chunk
                        // passes tempBuffer itself.
                        val sendBuffer = if (tempLength < splicePayload) {
                            tempBuffer.copyOf(tempLength)
                        } else {
                            tempBuffer
                        }
                        // Waits for the ack of the previous command. For the first chunk that is
                        // the header, which fileEvent has already awaited.
                        while (ackLatch.count != 0L) {
                            delay(1)
                        }
                        readCount++
                        sendCommand(BTMobileCoreCmd.buildFirmwareChunkCommand(sendBuffer, readCount - 1))
                        if (tempLength < splicePayload) {
                            // For a 300-byte payload the chunks are 128, 128 and 44 bytes. On the
                            // third send readSize = 44 + 2 * 128 = 300, so progress reaches 100.
                            readSize = tempLength + (readCount - 1) * splicePayload
                        } else {
                            readSize = readCount * splicePayload
                        }
                        // Integer percent of the payload sent, for example 128 * 100 / 300 = 42
                        // after the first chunk.
                        progressState.postValue(readSize * 100 / payloadSize)
                        Log.w("123", "read size: $tempLength, read count:$readCount")
                    }
                }
            } catch (e: FileNotFoundException) {
                Log.w("123", "找不到文件")
            } finally {
                input.close()
            }
        } catch (e: Exception) {
            throw e
        }
    }

    private suspend fun updatePackageFinish() {
        // Waits for the ack of the last chunk, then sends the whole payload after the header
        // again, this time inside a set-parameter command.
        while (ackLatch.count != 0L) {
            delay(1)
        }
        try {
            val input = FileInputStream(File(filePath))
            try {
                val size = input.available()
                // An empty file posts -1 and returns without sending, so the next ack wait in
                // fileEvent sees whatever latch was last armed.
                if (size == 0) {
                    packageState.postValue(UpdatePackageBean(-1))
                    return
                }
                input.use {
                    val buffer = it.readBytes()
                    sendCommand(BTMobileCoreCmd.buildSetParameterCommand(buffer.copyOfRange(45, size)))
                }
            } catch (e: FileNotFoundException) {
                Log.w("123", "找不到文件")
            } finally {
                input.close()
            }
        } catch (e: Exception) {
            throw e
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        // Mirrors the flag reported by the Bluetooth layer. The upgrade coroutine polls this value
        // before starting.
        canSendCmd = event.canSendCmdStatus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getVersionEvent(event: CoreVersionEvent) {
        // Only action 200 is handled. The version is cut to the text after the first V or v, so
        // "BT V2.3" becomes "2.3". A bare trailing V gives "1.0". Text without a V is kept only if
        // it parses as a float, and otherwise becomes "1.0".
        if (event.action == 200) {
            var version = event.versionInfo
            version = if (version.uppercase().contains("V")) {
                if (version.length > version.indexOf("V", ignoreCase = true) + 1) {
                    version.substring(version.indexOf("V", ignoreCase = true) + 1)
                } else {
                    "1.0"
                }
            } else {
                try {
                    version.toFloat()
                    version
                } catch (e: Exception) {
                    "1.0"
                }
            }
            hardwareVersion = version
            // Main-thread delivery allows setValue here. Counting down the latch wakes the wait in
            // checkUpgradeResult.
            hardwareVersionState.value = version
            versionLatch.countDown()
        }
    }

    /**
     * 升级包下载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fileEvent(event: FileEvent) {
        // Action 200 means the package file is ready to use. Action 400 is forwarded to
        // packageState as 400, and other actions are ignored.
        if (event.action == 200) {
            // firmwareVersion is copied before launching, and the stored entity records this copy.
            val version = firmwareVersion
            viewModelScope.launch {
                val downloadPath =
                    BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath +
                        File.separator + "B" + "TCore" + File.separator + moduleName
                // A path that is not a regular file only shows a tip, with no packageState change.
                if (!File(event.filePath).isFile) {
                    tipEvent.value = "download file error"
                    return@launch
                }
                // Every archive entry is checked before anything is extracted, so one entry
                // resolving outside downloadPath stops the whole unzip.
                if (!entriesStayInside(event.filePath, downloadPath)) {
                    tipEvent.value = "download file error"
                    return@launch
                }
                ZipUtils.unzipFile(event.filePath, downloadPath)
                val file = File(downloadPath)
                if (file.isDirectory) {
                    // Scans the extracted folder for the first name ending in .BIN, compared in
                    // upper case. listFiles gives no defined order, so which file wins depends on
                    // the file system when there are several.
                    val files = file.listFiles()
                    // 只取第一个 .BIN 升级文件
                    for (element in files) {
                        if (element.name.uppercase().endsWith(".BIN")) {
                            // Strips the last extension, so "FW_1.2.BIN" becomes "FW_1.2".
                            fileName = element.name.replace("." + element.name.split(".").last(), "")
                            filePath = element.absolutePath
                            // The database insert runs on IO. requestPackage later reads this row
                            // back by fileId.
                            withContext(Dispatchers.IO) {
                                val btCoreEntity = BTCoreEntity()
                                btCoreEntity.name = fileName
                                btCoreEntity.fileId = fileId
                                btCoreEntity.path = element.absolutePath
                                btCoreEntity.version = version
                                // The MD5 bytes are stored as two-digit lowercase hex values
                                // joined by colons, for example "0a:ff:3c".
                                btCoreEntity.md5 = FileUtils.getFileMD5(element).asUByteArray().joinToString(":", transform = { eachByte -> "%02x".format(eachByte.toInt()) })
                                btCoreEntity.createTime = System.currentTimeMillis()
                                val context = BaseApplication.instance.baseContext
                                AppDatabase.getInstance(context).btCoreDao().insert(btCoreEntity)
                            }
                            break
                        }
                    }
                }
                // No .BIN path means there is nothing to flash. The result is posted with setValue
                // because this branch runs on the main dispatcher.
                if (filePath.isEmpty()) {
                    // 压缩包内没有 .BIN 升级文件
                    packageState.value = UpdatePackageBean(-1)
                    return@launch
                }
                // All device traffic runs in this IO coroutine. Each stage waits for its ack
                // before posting the next progress code.
                updateJob = viewModelScope.launch(Dispatchers.IO) {
                    Log.w("123", "获取固件文件路径:$filePath")
                    // Keeps asking the Bluetooth layer for its send status until getCanSendCmd
                    // reports true.
                    while (!canSendCmd) {
                        EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                        delay(300)
                    }
                    XLog.d("开始固件升级")
                    // A rejected header ends the coroutine before any chunk is sent.
                    if (!requestPackage()) return@launch

                    // Waits for the header ack before posting 100 and streaming chunks.
                    while (ackLatch.count != 0L) {
                        delay(10)
                    }
                    packageState.postValue(UpdatePackageBean(100))
                    updatePackage()
                    // Waits for the ack of the last chunk before posting 200.
                    while (ackLatch.count != 0L) {
                        delay(10)
                    }
                    packageState.postValue(UpdatePackageBean(200))
                    updatePackageFinish()
                    // Waits for the set-parameter ack before posting 300.
                    while (ackLatch.count != 0L) {
                        delay(200)
                    }
                    packageState.postValue(UpdatePackageBean(300))
                    delay(500)
                    XLog.d("发送复位指令")
                    // 开启版本监听
                    versionLatch = java.util.concurrent.CountDownLatch(1)
                    sendCount++
                    //  复位时重置ack count down latch
                    ackLatch = java.util.concurrent.CountDownLatch(1)
                    // bluetoothService may be null, in which case release is skipped and the flow
                    // still goes on to 301 and the result check.
                    BaseApplication.instance.bluetoothService?.release()
                    packageState.postValue(UpdatePackageBean(301))
                    checkUpgradeResult()
                }
            }
            Log.w("123", "download ${event.filePath}")
        }else if(event.action == 400){
            packageState.value = UpdatePackageBean(400)
        }
    }

    /**
     * Resolves every entry name against the canonical target folder. It returns false when the
     * entry list is null or when any entry lands outside the folder, for example "../x". An entry
     * resolving to the folder itself is allowed. Appending the separator keeps "/a/bc" from
     * passing as a child of "/a/b".
     */
    private fun entriesStayInside(zipPath: String, folderPath: String): Boolean {
        val base = File(folderPath).canonicalFile
        val names = ZipUtils.getFilesPath(zipPath) ?: return false
        return names.all { name ->
            val target = File(base, name).canonicalFile
            target == base || target.path.startsWith(base.path + File.separator)
        }
    }

    private fun sendCommand(byteArray: ByteArray) {
        // sendCount counts every command sent, including the reset.
        sendCount++
        ackLatch = java.util.concurrent.CountDownLatch(1)
        EventBus.getDefault().post(CBSendMsgEvent(byteArray))
    }

    /**
     * 设备请求成功回执
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: ClassBluetoothMsgEvent) {
        // Bytes 6 and 7 identify the reply. Replies CF/01, CF/02 and CF/03 pass only with a valid
        // checksum and byte 8 equal to 0. DF/01 is judged by isResetNormal. Any other frame is
        // accepted as an ack.
        val bean = event.msg
        var receiveBean = false
        if (bean[6] == 0xCF.toByte() && bean[7] == 1.toByte()) {
            if (BTMobileCoreCheckCmd.verifyChecksum(bean) &&
                bean[6] == 0xCF.toByte() &&
                bean[7] == 1.toByte() &&
                bean[8] == 0x00.toByte()
            ) {
                receiveBean = true
            }
        } else if (bean[6] == 0xCF.toByte() && bean[7] == 2.toByte()) {
            if (BTMobileCoreCheckCmd.verifyChecksum(bean) &&
                bean[6] == 0xCF.toByte() &&
                bean[7] == 2.toByte() &&
                bean[8] == 0x00.toByte()
            ) {
                receiveBean = true
            }
        } else if (bean[6] == 0xCF.toByte() && bean[7] == 3.toByte()) {
            if (BTMobileCoreCheckCmd.verifyChecksum(bean) &&
                bean[6] == 0xCF.toByte() &&
                bean[7] == 3.toByte() &&
                bean[8] == 0x00.toByte()
            ) {
                receiveBean = true
            }
        } else if (bean[6] == 0xDF.toByte() && bean[7] == 1.toByte()) {
            receiveBean = BTMobileCoreCheckCmd.isResetNormal(bean)
        } else {
            // Unrecognised frames still release ackLatch, so any such message arriving while a
            // command waits lets the next stage start.
            receiveBean = true
        }
        // A rejected reply posts -1, cancels the upgrade coroutine if it is running, and leaves
        // ackLatch armed.
        if (!receiveBean) {
            Log.w("123", "测试异常，终止执行")
            packageState.value = UpdatePackageBean(-1)
            updateJob?.run {
                if (isActive) {
                    cancel()
                }
            }
            return
        }
        // Releases whichever latch sendCommand armed last.
        ackLatch.countDown()
    }

    override fun onCleared() {
        // Unregistering here matches the registration in init, so no events are delivered to the
        // view model after it is cleared.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 请求云控平台获取升级包下载地址
     */
    fun requestDownloadUrl() {
        // Posts the software id from softRecord together with sn. On code 2000 it reads data.url
        // and starts BluetoothUpgradeDownloadTask on a new thread, and on 60312 it posts 60312.
        // Transport failures and any other code are only logged, with no state posted.
        val params = RequestParams()
        /** 软件ID */
        params.addBodyParameter("businessId", softRecord!!.maxVersionSoftId)
        /** 固定20 */
        params.addBodyParameter("businessType", 20)
        /** 固定传20 */
        params.addBodyParameter("productType", 20)
        /** 设备软件序列号 */
        params.addBodyParameter("sn", sn)
        params.addBodyParameter("isCheckPoint", 1)
        HTTP.getInstance()
            .post(UrlConstant.BASE_URL + "api/v1/user/deviceSoftOut/getFileUrl", params, object : IResponseCallback {
                override fun onFail(e: Exception) {
                    // 请求失败或者联网失败
                    Log.w("bcf", "error: ${e.message}")
                    e.printStackTrace()
                }

                override fun onResponse(s: String) {
                    //获取响应数据
                    if (TypeUtils.castToInt(JSON.parseObject(s).get("code")) != null && TypeUtils.castToInt(
                            JSON.parseObject(s).get("code")
                        ) == 2000) {
                        Log.w("bcf", "获取软件下载地址：${s}")
                        val url = JSON.parseObject(s).getJSONObject("data").getString("url")
                        Log.w("bcf", "获取软件下载地址  URL：${URLDecoder.decode(url)}")
                        // The task receives this view model and the URL exactly as the server sent
                        // it. The decoded URL is used only for the log line above.
                        Thread(BluetoothUpgradeDownloadTask(this@BluetoothUpgradeViewModel,url)).start()
                    } else if (TypeUtils.castToInt(JSON.parseObject(s).get("code")) != null && TypeUtils.castToInt(
                            JSON.parseObject(s).get("code")
                        ) == 60312){
                        packageState.postValue(UpdatePackageBean(60312))
                    }
                }
            })
    }

    /**
     * 检测是否连接WiFi，已连接则请求下载地址
     */
    fun upgradeVersion(){
        // Posts 1001 and stops when WiFi is not connected. Otherwise it requests the download URL.
        viewModelScope.launch {
            if (!NetworkUtils.isWifiConnected()) {
                packageState.postValue(UpdatePackageBean(1001))
                return@launch
            }
            requestDownloadUrl()
        }
    }

    /**
     * 云控检测软件版本
     */
    fun checkVersion(){
        viewModelScope.launch {
            // sn is read from the cache with an empty default, and requestDownloadUrl sends it
            // later.
            sn = getCachedValue("sn", "", null) as String //获取设备序列号
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("Etc/GMT0:00") // 设置 为 零时区
            val date = System.currentTimeMillis()
            var time = simpleDateFormat.format(date)
            val arrayList: ArrayList<Int> = ArrayList()
            arrayList.add(1) //类型 1-软件 才传,默认传
            val params = RequestParams()
            params.addBodyParameter("sn", sn)
            params.addBodyParameter("queryTime", time)
            params.addBodyParameter("downloadPlatformId", 2)
            params.addBodyParameter("downloadLanguageId", 7)
            // The type list holds only 1, so only software records are requested.
            params.addBodyParameter("softTypeList", arrayList)
            HTTP.getInstance()
                .post(UrlConstant.BASE_URL + "api/v1/user/deviceSoftOut/page", params, object : IResponseCallback {
                    override fun onFail(e: Exception) {
                        e.printStackTrace()
                        versionCheckState.postValue(1)
                    }
                    override fun onResponse(s: String) {
                        //获取响应数据
                        if (TypeUtils.castToInt(JSON.parseObject(s).get("code")) != null && TypeUtils.castToInt(
                                JSON.parseObject(s).get("code")
                            ) == 2000
                        ) {
                            val vehicleSoft = JSON.parseObject(s, VehicleSoftBean::class.java)
                            val records = ArrayList<Records>()
                            for (record in vehicleSoft.data.records) {
                                // Records whose maxVersionSoftId is not positive are skipped. Only
                                // the first kept record is used.
                                if (record.maxVersionSoftId > 0){
                                    records.add(record)
                                }
                            }
                            if (records.size > 0){
                                softRecord = records[0]
                                val bluetoothService = BaseApplication.instance.bluetoothService
                                // The version of the connected CoreBluetoothLeService is
                                // normalised the same way as in getVersionEvent. Any other service
                                // type gives "", which compares as "V".
                                var appVersion = if (bluetoothService is CoreBluetoothLeService ){
                                    var version = bluetoothService.versionName
                                    version = if (version.uppercase().contains("V")){
                                        if (version.length > version.indexOf("V", ignoreCase = true) + 1) {
                                            version.substring(version.indexOf("V", ignoreCase = true) + 1)
                                        } else {
                                            "1.0"
                                        }
                                    }else{
                                        try{
                                            version.toFloat()
                                            version
                                        }catch (e:Exception){
                                            "1.0"
                                        }
                                    }
                                    version
                                } else {
                                    ""
                                }
                                //最新版本号与本机版本号一致则无需升级
                                if (records[0].maxVersion!! == "V$appVersion"){
                                    // Code 200 means no upgrade. For example, maxVersion "V1.2"
                                    // with versionName "BT V1.2" gives appVersion "1.2", and
                                    // "V1.2" matches.
                                    versionCheckState.postValue(200)
                                }else{
                                    val version =
                                        records[0].maxVersion!!.substring(1, records[0].maxVersion!!.length).toDouble()
                                    val bean = records[0]
                                    val params = RequestParams()
                                    params.addQueryStringParameter("id", bean.maxVersionSoftId)
                                    params.addQueryStringParameter("languageId", 7)
                                    // Fetches release details for the chosen software id. A
                                    // transport failure posts 200, which treats the check as
                                    // having no upgrade.
                                    HTTP.getInstance().post(UrlConstant.BASE_URL + "api/v1/user/deviceSoftOut/detail",
                                        params, object : IResponseCallback {
                                            override fun onFail(e: Exception) {
                                                e.printStackTrace()
                                                this@BluetoothUpgradeViewModel.versionCheckState.postValue(200)
                                            }

                                            override fun onResponse(s: String) {
                                                //获取响应数据
                                                if (TypeUtils.castToInt(JSON.parseObject(s).get("code")) != null && TypeUtils.castToInt(
                                                        JSON.parseObject(s).get("code")
                                                    ) == 2000
                                                ) {
                                                    val data = JSON.parseObject(s).getJSONObject("data")
                                                    if (data != null) {
                                                        val otherEx =
                                                            data.getJSONArray("otherExplain")
                                                        if (otherEx != null) {
                                                            // Each otherExplain item is turned into a
                                                            // JSONObject, whether it is already one, a map, or
                                                            // another value passed through JSON.toJSON.
                                                            for (any in otherEx) {
                                                                var jsonObject: JSONObject
                                                                jsonObject = when (any) {
                                                                    is JSONObject -> {
                                                                        any
                                                                    }
                                                                    is MutableMap<*, *> -> {
                                                                        JSONObject(any as MutableMap<String, Any>)
                                                                    }
                                                                    else -> {
                                                                        JSON.toJSON(any) as JSONObject
                                                                    }
                                                                }
                                                                // Only entries with valueType 3 set the description.
                                                                // When several match, the last one wins.
                                                                if (TypeUtils.castToInt(jsonObject.get("valueType")) != null && TypeUtils.castToInt(
                                                                        jsonObject.get("valueType")) == 3){
                                                                    upgradeDescription = jsonObject.getString("textDescription")
                                                                }
                                                            }
                                                            this@BluetoothUpgradeViewModel.moduleName = "BTMobile Lite"
                                                            // moduleName later names the unzip folder, and
                                                            // firmwareVersion becomes maxVersion in upper case
                                                            // without V, so "v1.2" becomes "1.2".
                                                            // updateInfoState is posted only when data and
                                                            // otherExplain are both present.
                                                            this@BluetoothUpgradeViewModel.firmwareVersion = bean.maxVersion!!.uppercase().replace("V","")
                                                            this@BluetoothUpgradeViewModel.updateInfoState.postValue(UpdateInfoBean(moduleName,upgradeDescription,bean.maxVersion))
                                                        }
                                                    }
                                                }else{
                                                    // A detail response without code 2000 falls back to
                                                    // 200.
                                                    versionCheckState.postValue(200)
                                                }
                                            }
                                        })
                                }
                            }else{
                                // No usable record means no upgrade, reported as 200.
                                versionCheckState.postValue(200)
                            }
                        }else{
                            // A list response without code 2000 is also reported as 200, while a
                            // transport failure posts 1.
                            versionCheckState.postValue(200)
                        }
                    }
                })
        }
    }

    /**
     * 等待设备上报版本，并与后台固件版本比对判定升级结果，30秒超时
     */
    private suspend fun checkUpgradeResult() {
        // Allows 30 s for the reset device to report its version, polling versionLatch every
        // millisecond. Both versions go through normalizeVersion before comparison. A match posts
        // 302 with the version, and a mismatch posts -1.
        val result = withTimeoutOrNull(1000 * 30L) {
            while (versionLatch.count != 0L) {
                delay(1)
            }
            /*
                版本判定
             */
            val targetVersion = normalizeVersion(hardwareVersion)
            val installVersion = normalizeVersion(firmwareVersion)
            if (installVersion == targetVersion) {
                // 成功
                Logger.log("固件升级成功")
                packageState.postValue(UpdatePackageBean(302,versionInfo = targetVersion))
            } else {
                // 异常
                Logger.log("固件升级异常: 升级后版本信息不一样，固件版本:$firmwareVersion, 硬件版本:$hardwareVersion")
                packageState.postValue(UpdatePackageBean(-1))
            }
        }
        // A null result means the timeout expired before any report arrived, which is treated as a
        // failed upgrade.
        if (result == null) {
            Logger.log("固件升级异常: 超时处理")
            packageState.postValue(UpdatePackageBean(-1))
        }
    }
}
