package com.zenrinex.darttaxi.rider.language.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Applies the language kept in LanguageSetting to one activity. Choosing another language stores
 * it and recreates the activity; the listeners hear of it before the change and, once the
 * recreated activity resumes, after it.
 */
public class LocalizationActivityDelegate {
    private static final String KEY_LOCALE_CHANGED = "activity_locale_changed";

    private final Activity activity;
    private final List<OnLocaleChangedListener> localeChangedListeners = new ArrayList<>();
    /**
     * The language this activity was created with, read in attachBaseContext, which runs first.
     */
    private Locale currentLanguage;
    private boolean isLocalizationChanged = false;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChangedListener(OnLocaleChangedListener onLocaleChangedListener) {
        localeChangedListeners.add(onLocaleChangedListener);
    }

    /**
     * Picks up the mark that setLanguage leaves on the intent before recreating the activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        isLocalizationChanged = activity.getIntent().getBooleanExtra(KEY_LOCALE_CHANGED, false);
        activity.getIntent().removeExtra(KEY_LOCALE_CHANGED);
    }

    /**
     * A language chosen on another screen while this one was paused recreates this one too.
     */
    public void onResume(Context context) {
        if (!LanguageSetting.getLanguage(context).equals(currentLanguage)) {
            activity.recreate();
        } else if (isLocalizationChanged) {
            isLocalizationChanged = false;
            for (OnLocaleChangedListener listener : localeChangedListeners) {
                listener.onAfterLocaleChanged();
            }
        }
    }

    public Context attachBaseContext(Context context) {
        currentLanguage = LanguageSetting.getLanguage(context);
        return LocalizationUtility.applyLocalizationContext(context);
    }

    public Context getApplicationContext(Context applicationContext) {
        return LocalizationUtility.applyLocalizationContext(applicationContext);
    }

    public Resources getResources(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (currentLanguage != null && !currentLanguage.equals(LocalizationUtility.getLocaleFromConfiguration(configuration))) {
            configuration.setLocale(currentLanguage);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, Locale.forLanguageTag(language));
    }

    public void setLanguage(Context context, Locale locale) {
        if (locale.equals(LanguageSetting.getLanguage(context))) {
            return;
        }
        for (OnLocaleChangedListener listener : localeChangedListeners) {
            listener.onBeforeLocaleChanged();
        }
        LanguageSetting.setLanguage(context, locale);
        activity.getIntent().putExtra(KEY_LOCALE_CHANGED, true);
        activity.recreate();
    }

    public void setDefaultLanguage(String language) {
        setDefaultLanguage(Locale.forLanguageTag(language));
    }

    public void setDefaultLanguage(Locale locale) {
        LanguageSetting.setDefaultLanguage(locale);
    }

    public Locale getLanguage(Context context) {
        return LanguageSetting.getLanguage(context);
    }
}
