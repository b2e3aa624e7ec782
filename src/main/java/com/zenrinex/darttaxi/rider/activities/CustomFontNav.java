package com.zenrinex.darttaxi.rider.activities;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span for the drawer menu titles that draws and measures its text with the given typeface
 * instead of the family named.
 */
public class CustomFontNav extends TypefaceSpan {
    private final Typeface newType;

    public CustomFontNav(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(newType);
    }
}
