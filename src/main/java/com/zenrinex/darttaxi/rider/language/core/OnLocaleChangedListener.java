package com.zenrinex.darttaxi.rider.language.core;

/**
 * Interface for listening to locale change
 */
public interface OnLocaleChangedListener {
    /**
     * Invoked before the locale is changed.
     */
    void onBeforeLocaleChanged();

    /**
     * Invoked after the locale has been changed.
     */
    void onAfterLocaleChanged();
}
