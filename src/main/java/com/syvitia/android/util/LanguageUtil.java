/*
 * Maps the default locale to a community language code: Chinese splits into traditional or
 * simplified, a few languages get their own codes, a fixed list passes through unchanged, and
 * every other language falls back to English.
 */
package com.syvitia.android.util;

import java.util.Locale;

/**
 * The language the community shows, as the codes SkinManageUtil and the community pages take.
 */
public class LanguageUtil {

    /** The device language's code; "en" for a language the community does not have. */
    public static String getShowLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        switch (lang) {
            case "zh":
                String country = locale.getCountry();
                // Traditional is chosen by a Taiwan, Hong Kong or Macau region, or by a Hant
                // script tag; for example zh with region SG and no script gives "zh_CN".
                return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                        || "Hant".equals(locale.getScript()) ? "zh_TW" : "zh_CN";
            case "ko":
                return "kr";
            case "vi":
                return "vn";
            case "ar":
                return "arb";
            case "ja":
                return "jp";
            case "id":
            // Both the current and the older Indonesian language code give "in".
            case "in":
                return "in";
            case "ru":
            case "de":
            case "es":
            case "fr":
            case "it":
            case "pt":
            case "th":
            case "tr":
                return lang;
            default:
                return "en";
        }
    }
}
