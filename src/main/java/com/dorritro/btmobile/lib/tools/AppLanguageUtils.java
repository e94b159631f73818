package com.dorritro.btmobile.lib.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class AppLanguageUtils {

    /**
     * Language code to the locale applied for it; codes not listed fall back through getLocale.
     */
    public static HashMap<String, Locale> localeMap = new HashMap<String, Locale>(8) {{
        put("en", Locale.ENGLISH);
        put("de", Locale.GERMANY);
        put("ru", new Locale("ru", "RU"));
        put("ja", Locale.JAPAN);
        put("it", Locale.ITALY);
        put("pt", new Locale("pt", "PT"));
        put("es", new Locale("es", "ES"));
        put("fr", Locale.FRANCE);

    }};

    /**
     * This will be used to reconfigure the {@code context} with the correct language. <br>
     * Below API 24 the {@code context} is returned unchanged.
     */
    public static Context wrapContext(Context context, String lang) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context;
        } else {
            Locale locale = getLocale(lang);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // The single locale is set both as the primary locale and as the whole locale list, so
            // resource lookup has no other locale to fall back to.
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
            return context.createConfigurationContext(configuration);
        }
    }

    /**
     * Returns the locale for {@code lang} from {@code localeMap}; otherwise the default locale if its
     * language is one of the supported languages, else {@link Locale#ENGLISH}.
     *
     * @param lang current language.
     */
    public static Locale getLocale(String lang) {
        // A null or unknown lang gets no entry here and falls through to the default-locale check.
        Locale locale = localeMap.get(lang);
        if (locale != null)
            return locale;
        Locale defaultLocale = Locale.getDefault();
        Set<String> languageSet = localeMap.keySet();
        for (String key : languageSet) {
            // Matches on language only, so a device default of fr_CA is returned as is rather than
            // replaced by fr_FR.
            if (TextUtils.equals(localeMap.get(key).getLanguage(), defaultLocale.getLanguage())) {
                return defaultLocale;
            }
        }
        return Locale.ENGLISH;
    }

    /**
     * The primary locale of {@code configuration}.
     */
    public static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return configuration.locale;
        }
        return configuration.getLocales().get(0);
    }

    /**
     * Makes {@code locale} the default one and the one of the application's resources.
     */
    public static void applyLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = Utils.getApp().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
