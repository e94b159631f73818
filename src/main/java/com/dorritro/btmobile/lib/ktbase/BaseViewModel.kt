/*
 * Runs a suspending block in the view model's scope and turns any failure into one value on
 * errorEvent, then always posts to finallyEvent. Before the block runs it checks connectivity, and
 * it cuts the block off after 20 seconds. HTTP failures are mapped to repository exception types
 * whose messages come from resource strings keyed by a code. The three events are created lazily
 * on first access, and observers get each posted value through SingleLiveEvent.
 */
package com.dorritro.btmobile.lib.ktbase

import android.accounts.NetworkErrorException
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.base.Resp
import com.dorritro.btmobile.lib.net.BaseRepository
import com.dorritro.btmobile.lib.utils.SingleLiveEvent
import com.dorritro.lms.sdk.utils.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException

open class BaseViewModel : ViewModel(), LifecycleObserver {

    val errorEvent: SingleLiveEvent<Any> by lazy { SingleLiveEvent<Any>() }
    val finallyEvent: SingleLiveEvent<Any> by lazy { SingleLiveEvent<Any>() }
    val tipEvent: SingleLiveEvent<Any> by lazy { SingleLiveEvent<Any>() }

    fun launchUI(url: String, block:suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            try {
                // When offline the block never runs, and the thrown exception is handled by the
                // NetworkErrorException branch below.
                if (!NetworkUtils.isConnected()) {//网络判断
                    throw NetworkErrorException("网络已断开，请检查网络:$url")
                }
                // On expiry withTimeout throws TimeoutCancellationException, which is an
                // Exception, so it reaches the else branch and is posted as is.
                withTimeout(20000L) {
                    block()
                }
            } catch (e: Exception) {
                when (e) {
                    is HttpException -> {
                        // Codes 401 and 504 use fixed resource keys matching the status, and no
                        // error body is read for them.
                        if (e.code() == 401) {
                            errorEvent.value = BaseRepository.TokenInvalidException(StringUtils.getResString(BaseApplication.instance, "401"))
                        } else if (e.code() == 504) {
                            errorEvent.value = BaseRepository.ServerException(StringUtils.getResString(BaseApplication.instance, "504"))
                        } else {
                            // For any other status the error body is parsed as Resp and its code
                            // becomes the resource key, for example a body code "1002" looks up
                            // "1002"; a null response or body, or unparsable JSON, gives
                            // "default".
                            val errCode = try {
                                val response = e.response()!!
                                val errorStr = response.errorBody()!!.string()
                                Gson().fromJson(errorStr, Resp::class.java).code
                            } catch (error: Exception) {
                                XLog.d("网络异常中解析数据错误")
                                "default"
                            }
                            errorEvent.value = BaseRepository.HttpErrException(StringUtils.getResString(BaseApplication.instance, errCode), errCode, url)
                        }
                    }
                    is NetworkErrorException ->{
                        // Loss of connectivity is reported with the fixed key and code "499" plus
                        // the requested url.
                        errorEvent.value = BaseRepository.HttpErrException(StringUtils.getResString(BaseApplication.instance, "499"), "499", url)
                    }
                    else -> {
                        XLog.d("处理未知请求异常$e:${e.message}")
                        errorEvent.value = e
                    }
                }
            } finally {
                // Runs after success and after every caught error, so observers get one signal per
                // launch either way.
                finallyEvent.value = 200
            }
        }

    }

}
