/*
 * Base activity that routes locale handling through a LocalizationActivityDelegate, so subclasses
 * get their context, resources and language from it. The delegate wraps the base context in
 * attachBaseContext, is registered and created ahead of super.onCreate, and is handed the activity
 * again in onResume. getResources and getApplicationContext pass the framework's values through
 * the delegate before returning them. The language setters are final and only forward to the
 * delegate, while the two locale-change callbacks are empty hooks for subclasses to override.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.language.core.LocalizationActivityDelegate;
import com.zenrinex.darttaxi.rider.language.core.OnLocaleChangedListener;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

public abstract class CustomActivity extends AppCompatActivity implements OnLocaleChangedListener {
    /**
     * Created at field initialisation so it already exists when attachBaseContext runs, which the
     * framework calls before onCreate.
     */
    private LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

    protected DrawerLayout mDrawer;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    NavigationView mNvDrawer;
    MenuItem navHome;
    MenuItem navRideHistory;
    MenuItem navPromos;
    MenuItem navPaymentSettings;
    MenuItem navCustomerCare;
    MenuItem navAppFeedback;
    MenuItem navLogout;
    Fragment fragment = null;
    FragmentManager fm = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity for the delegate's before-change and after-change callbacks,
        // then lets the delegate handle creation ahead of the framework's onCreate.
        localizationDelegate.addOnLocaleChangedListener(this);
        localizationDelegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the drawer's menu items and loads icons for four of them; it needs a layout
     * containing navigation_menu to be set first, and it dereferences mDrawer.
     */
    private void prepareNavigationMenu(){
        mNvDrawer = findViewById(R.id.navigation_menu);
        Menu navigationMenu = mNvDrawer.getMenu();
        navHome = navigationMenu.findItem(R.id.nav_home);
        navRideHistory = navigationMenu.findItem(R.id.nav_ride_history);
        navPromos = navigationMenu.findItem(R.id.nav_promos);
        navPaymentSettings = navigationMenu.findItem(R.id.nav_payment_setting);
        navCustomerCare = navigationMenu.findItem(R.id.nav_customer_care);
        navAppFeedback = navigationMenu.findItem(R.id.nav_app_feedback);
        navLogout = navigationMenu.findItem(R.id.nav_logout);

        // Glide loads each drawable asynchronously and calls onResourceReady when it is ready, so
        // the icons can change after the menu is first shown.
        Glide.with(this)
                .load(R.drawable.home_menu)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        navHome.setIcon(resource);
                    }
                });
        Glide.with(this)
                .load(R.drawable.trip_menu)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        navRideHistory.setIcon(resource);
                    }
                });
        Glide.with(this)
                .load(R.drawable.promo_menu)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        navPromos.setIcon(resource);
                    }
                });

        Glide.with(this)
                .load(R.drawable.payment_menu)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        navPaymentSettings.setIcon(resource);
                    }
                });

        initHeaderLayout();
        setupDrawerContent(mDrawer);
        mDrawer.addDrawerListener(mDrawerToggle);
    }

    private void setupDrawerContent(DrawerLayout mDrawer) {
    }

    private void initHeaderLayout() {

    }

    @Override
    public void onResume() {
        super.onResume();
        localizationDelegate.onResume(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the framework stores it, so later resource and configuration
        // lookups go through the delegate's context.
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase));
    }

    @Override
    public Context getApplicationContext() {
        // Returns whatever the delegate makes of the real application context.
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every resource lookup in this activity and its subclasses passes through the delegate.
        return localizationDelegate.getResources(resources);
    }

    /**
     * Set language
     *
     * @param language Language code
     */
    public final void setLanguage(final String language) {
        // Final, so subclasses cannot bypass the delegate; the delegate receives the activity so
        // it can apply the change to it.
        this.localizationDelegate.setLanguage(this, language);
    }

    /**
     * Set language
     *
     * @param locale Language locale
     * @see Locale
     */
    public final void setLanguage(final Locale locale) {
        this.localizationDelegate.setLanguage(this, locale);
    }

    /**
     * Set default language
     *
     * @param language Language code
     */
    public final void setDefaultLanguage(final String language) {
        // Forwards to the delegate without the activity, unlike setLanguage.
        this.localizationDelegate.setDefaultLanguage(language);
    }

    /**
     * Set default language
     *
     * @param locale Language locale {@link Locale}
     */
    public final void setDefaultLanguage(final Locale locale) {
        this.localizationDelegate.setDefaultLanguage(locale);
    }

    /**
     * @return Returns the current language
     */
    public final Locale getCurrentLanguage() {
        // Reads the language from the delegate for this activity rather than from the system
        // locale.
        return this.localizationDelegate.getLanguage(this);
    }

    /**
     * Empty hook that the delegate calls before the locale changes; subclasses override it to
     * react.
     */
    @Override
    public void onBeforeLocaleChanged() {

    }

    /**
     * Empty hook that the delegate calls after the locale changes.
     */
    @Override
    public void onAfterLocaleChanged() {

    }
}
