/*
 * Reads the locale currently in effect from a Configuration. When it differs from the language
 * LanguageSetting stores, applyLocalizationContext builds a context for the stored locale, using a
 * different method for each Android version range. The method returns either the base itself or a
 * new context, and only the returned context shows the change.
 */
package com.zenrinex.darttaxi.rider.language.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocalizationUtility {
    /**
     * From Android N the configuration holds a list of locales and only its first entry is
     * returned; older versions keep a single locale field.
     */
    public static Locale getLocaleFromConfiguration(Configuration configuration) {
        Locale result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = configuration.getLocales().get(0);
        } else {
            result = configuration.locale;
        }

        return result;
    }

    public static Context applyLocalizationContext(Context base) {

        Locale currentUsedLocale = getLocaleFromConfiguration(base.getResources().getConfiguration());
        Locale currentLocale = LanguageSetting.getLanguage(base);
        // Only wrap the context when the stored language differs from the current one
        if (!currentUsedLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
            // The comparison uses toString text and ignores case, so "en_US" and "en_us" count as
            // equal and return base, while "fr" and "fr_FR" differ and reach this branch.
            LocalizationContext context = new LocalizationContext(base);
            Configuration configuration = context.getResources().getConfiguration();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                configuration.setLocale(currentLocale);

                LocaleList localeList = new LocaleList(currentLocale);
                // This changes the process-wide default locale list, not just this context's
                // configuration.
                LocaleList.setDefault(localeList);

                configuration.setLocales(localeList);

                return context.createConfigurationContext(configuration);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(currentLocale);
                return context.createConfigurationContext(configuration);

            }

            // Below API 17 createConfigurationContext does not exist, so the wrapper itself is
            // returned and its getResources applies the locale on each call.
            return context;
        }
        return base;
    }




}
