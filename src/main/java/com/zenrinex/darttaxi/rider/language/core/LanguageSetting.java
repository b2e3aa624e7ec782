package com.zenrinex.darttaxi.rider.language.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Keeps the chosen language in SharedPreferences as a language tag. Until one is chosen, the
 * default language is used: the device's, unless setDefaultLanguage named another.
 */
public class LanguageSetting {
    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";
    private static Locale defaultLanguage;

    public static void setDefaultLanguage(Locale locale) {
        defaultLanguage = locale;
    }

    public static void setLanguage(Context context, Locale locale) {
        getPreferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    public static Locale getLanguage(Context context) {
        String tag = getPreferences(context).getString(KEY_LANGUAGE, null);
        if (tag != null) {
            return Locale.forLanguageTag(tag);
        }
        return defaultLanguage != null ? defaultLanguage : Locale.getDefault();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE);
    }
}
