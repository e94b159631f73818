/*
 * Acts as the app's process-wide entry point: it restores the saved Bluetooth mode, prepares
 * ARouter, applies the stored or system-derived language and sets up file logging in onCreate. It
 * also binds either the core or the classic BLE service for a chosen device. Each binding goes
 * through its own ServiceConnection, which fills the matching service field and saves the mode
 * under "bluetooth_type". The isBluetoothIdle and isBluetoothConnected getters read those fields
 * later, so they report false until a service has connected. Other code reaches this state through
 * the static instance, which exists only after onCreate has run.
 */
package com.dorritro.btmobile.lib.app

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.content.res.Resources
import android.os.IBinder
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.PatternFlattener
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator
import com.dorritro.btmobile.lib.ble.ABluetoothService
import com.dorritro.btmobile.lib.config.router.DegradeServiceImpl
import com.dorritro.btmobile.lib.config.router.RouteGroup
import com.dorritro.btmobile.lib.ble.BluetoothLeService
import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService
import com.dorritro.btmobile.lib.logger.AndroidLogAdapter
import com.dorritro.btmobile.lib.logger.Logger
import com.dorritro.btmobile.lib.tools.AppLanguageUtils
import com.dorritro.btmobile.lib.utils.SPUtils as AppSPUtils
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.utils.SPUtils

import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Open so that an app module can subclass it and override initLanguage; the fields below are read
 * and written by that app's screens through instance.
 */
open class BaseApplication: Application() {
    /**
     * Assigned here only when the core service connects; null before that, which is why
     * isBluetoothIdle checks it.
     */
    var bluetoothService: ABluetoothService? = null
    var bleService: BluetoothLeService? = null
    var bluetoothDevice: BluetoothDevice? = null
    var coreBleService: CoreBluetoothLeService? = null
    var isConnecting = false
    var coreBound = false
    var bleBound = false
    /**
     * Persisted under "bluetooth_type" and reloaded in onCreate, so the last connected mode
     * survives a restart even though no service is bound yet.
     */
    var bluetoothType = 1 // 1-4.0 2-3.0 3-CORE
    var isInitialized = false

    companion object {
        /**
         * Without this rename the property getter would compile to getInstance(), which would
         * clash with the explicit function below; reading either before onCreate throws
         * UninitializedPropertyAccessException.
         */
        @get:JvmName("instance")
        lateinit var instance: BaseApplication
            private set

        fun getInstance(): BaseApplication {
            return instance
        }
    }

    /**
     * Binds the core service for one device, passing its address as the "address" extra; the
     * connection result arrives later through coreConnect.
     */
    fun bindCoreService(device: BluetoothDevice) {
        // Unbinding first keeps coreConnect bound at most once, so picking a second device
        // replaces the first binding instead of adding to it.
        if (coreBound) {
            unbindService(coreConnect)
        }
        // The app wants this tester from now on: after a drop or a reset the service reconnects.
        isConnecting = true
        val intent = Intent(this, CoreBluetoothLeService::class.java).apply {
            putExtra("address", device.address)
        }
        // bindService returns false when the bind cannot start, and that result is what the next
        // call checks before unbinding.
        coreBound = bindService(intent, coreConnect, Context.BIND_AUTO_CREATE)
    }

    override fun attachBaseContext(context: Context) {
        // Runs before onCreate, so only the stored preference is usable here; on a first launch
        // the key is absent and the empty default is passed on.
        val lang: String =  PreferenceManager.getDefaultSharedPreferences(context).getString("language", "")!!
        super.attachBaseContext(
            AppLanguageUtils.wrapContext(context,
                lang)
        )
    }
    private val coreConnect = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Other binder types are ignored, which leaves every field unchanged.
            if (service is CoreBluetoothLeService.BluetoothBinder) {
                coreBleService = service.service
                bluetoothType = 3
                AppSPUtils.put(this@BaseApplication, "bluetooth_type", 3)
                // Only the core connection sets bluetoothService, so isBluetoothIdle stays false
                // while only the BLE service is bound.
                bluetoothService = coreBleService
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.w("123", "coreBluetoothStart onServiceDisconnected")
            coreBleService = null
        }
    }
    private val bleConnect = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Sets bluetoothType to 1 and saves it, so after a restart isBluetoothConnected reads
            // bleService.
            if (service is BluetoothLeService.LocalBinder) {
                bleService = service.service
                bluetoothType = 1
                AppSPUtils.put(this@BaseApplication, "bluetooth_type", 1)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bleService = null
        }
    }

    fun bindBleService(device: BluetoothDevice) {
        if (bleBound) {
            unbindService(bleConnect)
        }
        val intent = Intent(this, BluetoothLeService::class.java).apply {
            putExtra("address", device.address)
        }
        bleBound = bindService(intent, bleConnect, Context.BIND_AUTO_CREATE)
    }

    /**
     * True only when the core service has connected and its connectionState is 0.
     */
    val isBluetoothIdle: Boolean get() {
        val service = bluetoothService ?: return false
        return 0 == service.connectionState
    }

    val isBluetoothConnected: Boolean get() {
        // Type 1 reads connectionState on bleService, type 2 is always false, and any other value,
        // 3 included, reads connectState on coreBleService; in each case a value of 2 counts as
        // connected, and a null service gives false.
        return when (bluetoothType) {
            1 -> {
                bleService?.let {
                    it.connectionState == 2
                } ?: false
            }
            2 -> false
            else -> {
                coreBleService?.let {
                    it.connectState == 2
                } ?: false
            }
        }
    }

    /**
     * Also called from onConfigurationChanged, so a system locale change applies the saved
     * language again rather than the new system one.
     */
    open fun initLanguage() {
        val context = baseContext
        val lang: String = PreferenceManager.getDefaultSharedPreferences(context).getString("language", "")!!
        if (TextUtils.isEmpty(lang)) { // 未设置语言
            // Only the language part is compared. For example, a system locale of de-AT gives
            // "de", while "zh" matches no branch and falls back to "en".
            val appLanguage: String = AppLanguageUtils.getLocale(Resources.getSystem().configuration).language
            var res = "en"
            if (appLanguage == Locale.GERMAN.language) {
                res = "de"
            } else if (appLanguage == Locale.JAPAN.language) {
                res = "ja"
            } else if (appLanguage == Locale.ITALY.language) {
                res = "it"
            } else if (appLanguage == Locale.FRANCE.language) {
                res = "fr"
            } else if (appLanguage == Locale("ru", "RU").language) {
                res = "ru"
            } else if (appLanguage == Locale("pt", "PT").language) {
                res = "pt"
            } else if (appLanguage == Locale("es", "ES").language) {
                res = "es"
            }
            val locale: Locale = AppLanguageUtils.getLocale(res)
            AppLanguageUtils.applyLocale(locale)
            // Saving the chosen code means later calls take the else branch and stop following the
            // system locale.
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("language", res).apply()
            // Both branches mirror the language into the SDK's own store under
            // Config.KEY_LANGUAGE, so that store always holds the language that was just applied.
            SPUtils.getInstance(context).put(Config.KEY_LANGUAGE, res)
        } else {
            //获取设置语言后的Locale变量
            val targetLocale: Locale = AppLanguageUtils.getLocale(PreferenceManager.getDefaultSharedPreferences(this).getString("language","")!!)
            AppLanguageUtils.applyLocale(targetLocale)
            //将当前设置的语言进行本地存储
            SPUtils.getInstance(context).put(Config.KEY_LANGUAGE, PreferenceManager.getDefaultSharedPreferences(this).getString("language","")!!)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initLanguage()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The cast throws if "bluetooth_type" was ever stored as a type other than Int; when the
        // key is missing, the default of 1 selects the BLE branch.
        bluetoothType = AppSPUtils.get(this, "bluetooth_type", 1) as Int
        AppSPUtils.put(getInstance().applicationContext, "auto_connect", true)
        // The adapter returns true for every priority and tag, so all Logger output reaches
        // Logcat.
        Logger.printer.adapters.add(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return  true
            }
        })

        //初始化ARouter
        // ARouter's dex scan finds no route classes on the JVM, so its route map is given here, with
        // this version, so that ARouter reads it instead of scanning.
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", setOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Providers\$\$app")
                .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }.toSet())
            .putString("LAST_VERSION_NAME", AppUtils.getAppVersionName())
            .putInt("LAST_VERSION_CODE", AppUtils.getAppVersionCode()).apply()
        // The cache above must be written before this call, since init reads it.
        ARouter.init(this)
        // Registers the degrade route at runtime, so lookups of "/lib/degrade" resolve to
        // DegradeServiceImpl.
        ARouter.getInstance().addRouteGroup(RouteGroup("/lib/degrade" to DegradeServiceImpl::class.java))

        initLanguage()

        val folderName = "BTMobile_Lite_LOG"
        // The date is fixed when the process starts, and ChangelessFileNameGenerator keeps that
        // name, so a process that runs past midnight keeps writing to the earlier day's file.
        val fileNameLog = "logs_" + TimeUtils.date2String(Date(), "yyyy-MM-dd") + ".log"
        // getExternalFilesDir can return null when external storage is unavailable, and the !!
        // then makes onCreate throw.
        val logDir: File = this.getExternalFilesDir("log")!!
        val folderPathLog = logDir.absolutePath
        // 1024 * 1024 * 5 is 5,242,880 bytes; once a file reaches that size it is rolled over,
        // keeping at most 100 backups.
        val backup: FileSizeBackupStrategy2 =
            FileSizeBackupStrategy2(1024 * 1024 * 5.toLong(), 100)
        // 30 * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, so log files last modified more than 30
        // days ago are deleted.
        val cleaner = FileLastModifiedCleanStrategy(30 * 24 * 60 * 60 * 1000L)

        // log everything
        val config = LogConfiguration.Builder().logLevel(LogLevel.ALL).tag(folderName).build()
        val filePrinter = FilePrinter.Builder(folderPathLog)
            .fileNameGenerator(ChangelessFileNameGenerator(fileNameLog))
            .backupStrategy(backup)
            .cleanStrategy(cleaner)
            .flattener(PatternFlattener("{d}, {L}, {t}, {m},{w},{i}"))
            .build()
        // XLog output goes only to filePrinter, tagged with folderName, while Logger output goes
        // to Logcat through the adapter added above.
        XLog.init(config, filePrinter)
    }

}
