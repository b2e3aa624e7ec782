/*
 * WebView whose three constructors each route the given context through getFixedContext before
 * reaching the WebView constructor. On API levels 21 and 22 the view is built on a configuration
 * context.
 */
package com.zenrinex.darttaxi.rider.CustomWebViewClass;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(getFixedContext(context));
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    private static Context getFixedContext(Context context) {
        // Only these two levels match; 23 and above, and anything lower, get the context
        // unchanged.
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {

            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
