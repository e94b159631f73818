package com.dorritro.btmobile

import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.LMS

import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Objects

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // LMS is configured once at process start, before any screen can send a request through
        // it.
        LMS.getInstance().init(this).setProductType("BTMobile Lite")
            .setSoftwareCode("BTMOBILE_Lite_DisplaySW_Adr").setScreenOrientation(Config.SCREEN_PORTRAIT)
            .setEnabledLog(true).setAppKey("YOUR_APP_KEY")
            .setAppSecret("YOUR_APP_SECRET")

        val builder = OkDownload.Builder(this)
        val factory = DownloadOkHttp3Connection.Factory()
        val okBuilder = OkHttpClient.Builder()
        var ssf: SSLSocketFactory? = null
        try {
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // 使用系统默认的证书校验
            sslContext.init(null, null, SecureRandom())
            ssf = sslContext.socketFactory

        } catch (ignore: Exception) {
        }
        // If building the TLS context failed, ssf is still null and this throws, which stops app
        // start.
        val sslSocketFactory = Objects.requireNonNull(ssf, "sslSocketFactory == null")!!
        okBuilder.sslSocketFactory = sslSocketFactory
        val platform: Platform = Platform.get()
        var x509TrustManager: X509TrustManager? = null
        // Platform returns null when it cannot obtain a trust manager from this socket factory,
        // and that case is turned into an exception.
        x509TrustManager = platform.trustManager(sslSocketFactory)
        if (x509TrustManager == null) {
            throw IllegalStateException(
                "Unable to extract the trust manager on " + platform + ", " +
                        "sslSocketFactory is " + sslSocketFactory.javaClass
            )
        }

        // The chain cleaner is built from the same trust manager that backs the socket factory.
        okBuilder.certificateChainCleaner = platform.buildCertificateChainCleaner(x509TrustManager)
        factory.clientBuilder = okBuilder
        builder.connectionFactory = factory
        // setSingletonInstance throws if OkDownload already has an instance. The exception is
        // swallowed, so the existing instance stays in use.
        try {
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
