package com.zenrinex.darttaxi.rider.language.core;

import android.app.Activity;

/**
 * Adds nothing to LocalizationActivityDelegate; it only forwards the activity.
 */
@Deprecated
public class LocalizationDelegate extends LocalizationActivityDelegate {
    /**
     * Create a delegate
     *
     * @param activity The activity delegate embeds into.
     */
    public LocalizationDelegate(Activity activity) {
        super(activity);
    }
}
