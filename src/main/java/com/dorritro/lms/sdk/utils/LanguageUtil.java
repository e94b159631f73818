/*
 * Maps the SDK's current language tag to the server's numeric language id.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;

import com.dorritro.lms.sdk.LMS;

public class LanguageUtil {
    /**
     * 服务器的语言 id (英语 7)
     */
    public static String getLanguageId(Context context) {
        // Tags must match exactly, so "fr-CA" falls to the default id "7".
        switch (LMS.getInstance().getLanguage()) {
            case "fr-FR": return "3";
            case "de-DE": return "4";
            case "es-ES": return "5";
            case "ja-JP": return "6";
            case "pt-PT": return "8";
            case "ru-RU": return "9";
            default: return "7";
        }
    }
}
