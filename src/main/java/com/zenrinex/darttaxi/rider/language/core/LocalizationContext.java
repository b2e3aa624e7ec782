/*
 * Wraps a context so that every call to getResources builds a new Resources object. That object
 * keeps the base assets and display metrics, but its configuration carries the locale that
 * LanguageSetting returns for this context.
 */
package com.zenrinex.darttaxi.rider.language.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LocalizationContext extends ContextWrapper {
    public LocalizationContext(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {

        Configuration configuration = super.getResources().getConfiguration();
        configuration.locale = LanguageSetting.getLanguage(this);
        final DisplayMetrics displayMetrics = super.getResources().getDisplayMetrics();
        final Resources resources = new Resources(getAssets(), displayMetrics, configuration);
        return resources;
    }
}
