/*
 * Lets the user pick the app language. initData checks the radio button that matches the code
 * saved under "language" in default SharedPreferences. LanguageSelectClickListener, attached to
 * the toolbar's done item, is given this activity. changeLanguage applies the locale, saves the
 * code in both the default preferences and SPUtils, then after a short delay returns result 200
 * and closes the screen.
 */
package com.dorritro.btmobile

import android.preference.PreferenceManager
import android.util.Log
import android.widget.RadioButton

import androidx.lifecycle.lifecycleScope

import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.tools.AppLanguageUtils
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.utils.SPUtils

import app.main.LanguageSelectClickListener

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LanguageActivity : BaseActivity<BasePresenter<Any>>() {

    override fun getLayoutId(): Int {
            return R.layout.activity_language
        }

    override fun initView() {
        setTitleById(R.string.language_title)
        setToolbarMenuText(R.string.done, LanguageSelectClickListener(this))
    }

    override fun initData() {
        //默认设置英语为默认选项
        val language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "")!!
        // Any code not listed falls through to English, including the empty default used when no
        // language has been saved yet.
        when (language) {
            "de" -> findViewById<RadioButton>(R.id.language_btn_de).isChecked = true
            "fr" -> findViewById<RadioButton>(R.id.language_btn_fr).isChecked = true
            "ja" -> findViewById<RadioButton>(R.id.language_btn_ja).isChecked = true
            "es" -> findViewById<RadioButton>(R.id.language_btn_es).isChecked = true
            "it" -> findViewById<RadioButton>(R.id.language_btn_it).isChecked = true
            "pt" -> findViewById<RadioButton>(R.id.language_btn_pt).isChecked = true
            "ru" -> findViewById<RadioButton>(R.id.language_btn_ru).isChecked = true
            else -> findViewById<RadioButton>(R.id.language_btn_en).isChecked = true
        }
    }

    /**
     * Runs in lifecycleScope, so the coroutine runs on the main thread and is cancelled if the
     * activity is destroyed before it finishes. In that case the result is not set.
     */
    fun changeLanguage(language: String) {
        lifecycleScope.launch {
            val locale = AppLanguageUtils.getLocale(language)
            // The locale is applied before the code is saved, so the app switches language even
            // though the saved preference is written later.
            AppLanguageUtils.applyLocale(locale)

            // apply() writes the preference in the background. The value read back by initData on
            // the next visit comes from this key.
            PreferenceManager.getDefaultSharedPreferences(baseContext).edit()
                    .putString("language", language).apply()
            // The same code is also stored under Config.KEY_LANGUAGE in SPUtils, so both stores
            // hold the same language.
            SPUtils.getInstance(baseContext).put(Config.KEY_LANGUAGE, language)

            // The 100 ms delay suspends without blocking the main thread before the result is
            // returned.
            delay(100)
            // 返回结果并关闭页面
            Log.w("123", "restartAct")
            // The caller receives result code 200 once the language has been applied and saved.
            setResult(200)
            finish()
        }
    }

    companion object {
        const val NO_RESULT = 0
    }
}
