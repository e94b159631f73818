/*
 * Applies the language chosen in LanguageActivity's radio group by passing a two-letter code to
 * its changeLanguage. When no listed button is checked, the code comes from the system locale
 * instead.
 */
package app.main

import android.content.res.Resources
import android.view.View
import android.widget.RadioGroup
import com.dorritro.btmobile.lib.tools.AppLanguageUtils
import com.dorritro.btmobile.LanguageActivity
import com.dorritro.btmobile.R
import java.util.Locale

class LanguageSelectClickListener(val activity: LanguageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            val radioGroup = findViewById<RadioGroup>(R.id.language_rg)
            // checkedRadioButtonId is -1 when nothing is checked, which falls through to the else
            // branch.
            when (radioGroup.checkedRadioButtonId) {
                R.id.language_btn_de -> changeLanguage("de")
                R.id.language_btn_en -> changeLanguage("en")
                R.id.language_btn_es -> changeLanguage("es")
                R.id.language_btn_fr -> changeLanguage("fr")
                R.id.language_btn_it -> changeLanguage("it")
                R.id.language_btn_ja -> changeLanguage("ja")
                R.id.language_btn_pt -> changeLanguage("pt")
                R.id.language_btn_ru -> changeLanguage("ru")
                else -> {
                    // This is the default for any system language outside the seven matched below;
                    // for example, "zh" stays "en".
                    var language = "en"
                    val systemLanguage = AppLanguageUtils.getLocale(Resources.getSystem().configuration).language
                    // Only the language part is compared, so a system locale of pt-BR still maps
                    // to "pt" and de-AT to "de".
                    when (systemLanguage) {
                        Locale.GERMAN.language -> language = "de"
                        Locale.JAPAN.language -> language = "ja"
                        Locale.ITALY.language -> language = "it"
                        Locale.FRANCE.language -> language = "fr"
                        Locale("ru", "RU").language -> language = "ru"
                        Locale("pt", "PT").language -> language = "pt"
                        Locale("es", "ES").language -> language = "es"
                    }
                    changeLanguage(language)
                }
            }
        }
    }
}
