/*
 * Sets up the whole process in onCreate, after BaseApplication.onCreate, in three steps. First it
 * configures the LMS SDK singleton with product type, software code, portrait orientation, logging
 * and app credentials. Next it registers ARouter route groups that map path strings to activities
 * in the user, setting, BLE, battery and main modules. Last it installs a global OkDownload
 * instance whose OkHttp3 connections use a default TLS socket factory paired with the system
 * default X509 trust manager. Android runs Application.onCreate before any activity is created, so
 * all three are ready before the first screen opens.
 */
package com.dorritro.btmobile

import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.config.router.RouteGroup
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.setting.module.BindingActivity
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity
import com.dorritro.module.user.setting.module.FeedbackActivity
import com.dorritro.module.user.setting.module.PasswordActivity
import com.dorritro.module.user.setting.module.TimeActivity
import com.dorritro.module.user.setting.module.VersionActivity
import com.dorritro.module.user.ui.ForgetActivity
import com.dorritro.module.user.ui.LoginActivity
import com.dorritro.module.user.ui.LoginGuideActivity
import com.dorritro.module.user.ui.RegisterActivity
import com.dorritro.module.user.ui.RegisterResultActivity
import com.dorritro.module.user.ui.RestPasswordActivity
import com.dorritro.module.user.ui.WebActivity

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Objects

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The settings are chained onto the LMS instance returned by init(this), so they apply to
        // the same singleton that the rest of the app reaches through LMS.getInstance().
        LMS.getInstance().init(this).setProductType("BTMobile Lite")
            .setSoftwareCode("BTMOBILE_Lite_DisplaySW_Adr").setScreenOrientation(Config.SCREEN_PORTRAIT)
            .setEnabledLog(true).setAppKey("YOUR_APP_KEY")
            .setAppSecret("YOUR_APP_SECRET")

        // The app's screens by route, one group per first path segment.
        val router = ARouter.getInstance()
        // Paths here must match the strings that callers build, for example GetStatementCallback
        // navigates to "/user/web", which this group resolves to WebActivity.
        router.addRouteGroup(RouteGroup("/user/login" to LoginActivity::class.java, "/user/login/guide" to LoginGuideActivity::class.java,
            "/user/register" to RegisterActivity::class.java, "/user/register/result" to RegisterResultActivity::class.java,
            "/user/forget" to ForgetActivity::class.java, "/user/rest/pass" to RestPasswordActivity::class.java,
            "/user/web" to WebActivity::class.java))
        router.addRouteGroup(RouteGroup("/setting/password" to PasswordActivity::class.java, "/setting/binding" to BindingActivity::class.java,
            "/setting/feedback" to FeedbackActivity::class.java, "/setting/time" to TimeActivity::class.java,
            "/setting/version" to VersionActivity::class.java, "/setting/bluetooth/upgrade" to BluetoothUpgradeActivity::class.java))
        // The BLE scan and list screens share one group. The battery screens below are registered
        // through several separate addRouteGroup calls, one per test type.
        router.addRouteGroup(RouteGroup("/ble/scan" to com.dorritro.module.battery.module.test.BleScanActivity::class.java, "/ble/list/activity" to com.dorritro.module.battery.module.test.BleListActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/classic_bluetooth" to com.dorritro.module.battery.module.test.ClassicBluetoothListActivity::class.java,
            "/battery/report" to com.dorritro.module.battery.module.report.BatteryReportActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/test" to com.dorritro.module.battery.module.batterytest.BatteryTestActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/cranking/choose" to com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity::class.java, "/battery/cranking/result" to com.dorritro.module.battery.module.crankingtest.CrankingTestResultActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/choose" to com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity::class.java,
            "/battery/test/result" to com.dorritro.module.battery.module.batterytest.BatteryTestResultActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/test/demo" to com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoActivity::class.java,
            "/battery/test/choose" to com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoChooseActivity::class.java))
        // MainActivity is in this package, so it needs no qualified name, unlike the module
        // activities around it.
        router.addRouteGroup(RouteGroup("/app/main" to MainActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/charging/choose" to com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity::class.java,
            "/battery/charging/result" to com.dorritro.module.battery.module.chargingtest.ChargingTestResultActivity::class.java))
        router.addRouteGroup(RouteGroup("/battery/system/choose" to com.dorritro.module.battery.module.systemtest.SystemTestChooseActivity::class.java))

        // The OkDownload builder is only configured here. It becomes the global instance at the
        // end of onCreate, after its connection factory has been given the OkHttp builder.
        val builder = OkDownload.Builder(this)
        val factory = DownloadOkHttp3Connection.Factory()
        val okBuilder = OkHttpClient.Builder()
        var ssf: SSLSocketFactory? = null
        try {
            // "TLS" asks the platform for its default TLS provider, and SecureRandom supplies the
            // randomness for the handshakes.
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // 使用系统默认的证书校验
            sslContext.init(null, null, SecureRandom())
            ssf = sslContext.socketFactory

        } catch (ignore: Exception) {
        }
        // If getInstance or init threw above, ssf is still null and requireNonNull throws
        // NullPointerException with the message "sslSocketFactory == null", which stops
        // App.onCreate. Otherwise the !! only narrows the type to non-null.
        val sslSocketFactory = Objects.requireNonNull(ssf, "sslSocketFactory == null")!!
        // The system default trust manager goes with the factory, so certificates are checked as
        // the system does.
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trusted CA store.
        trustManagerFactory.init(null as KeyStore?)
        // first throws NoSuchElementException if the default factory returns no X509TrustManager.
        // The cast is needed because trustManagers is typed as an array of TrustManager.
        val x509TrustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        // OkHttp takes the trust manager alongside the socket factory, so the client checks
        // certificate chains with the same trust manager that the factory uses.
        okBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager)
        // The OkHttp3 connection factory builds its client from this builder, so every download
        // connection uses the TLS settings above.
        factory.setBuilder(okBuilder)
        builder.connectionFactory(factory)
        try {
            // setSingletonInstance throws if an OkDownload instance already exists. That exception
            // is swallowed, so an instance created earlier stays in use and this configuration is
            // dropped.
            OkDownload.setSingletonInstance(builder.build())
        } catch (ignore: Exception) {
        }
    }

    class TrustAllManager : X509TrustManager {
        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    class TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(s: String?, sslSession: SSLSession?): Boolean {
            return true
        }

    }
}
