/*
 * Drawer-based screen that inflates activity_dart_base, fills in the navigation menu's icons and
 * build label, and ties an ActionBarDrawerToggle to the drawer layout. prepareNavigationMenu must
 * run in onCreate before the post-create callbacks, because both onPostCreate overloads call
 * syncState on the toggle that it creates. Its fields share names with CustomActivity's and hide
 * them, so code in this class uses its own copies.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrinex.darttaxi.rider.R;
import com.google.android.material.navigation.NavigationView;

public class DartBaseActivity extends CustomActivity{
    /**
     * Hides CustomActivity's field of the same name; the parent's copy is never assigned here.
     */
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the toggle's indicator with the drawer's open or closed state once restoration
        // has finished.
        mDrawerToggle.syncState();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Overload for the persistable-state variant; it needs the same sync.
        mDrawerToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dart_base);
        prepareNavigationMenu();
    }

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
        TextView navVersionTV = findViewById(R.id.appVersion);
        // Appends the literal build string to the localized prefix from resources.
        navVersionTV.setText(getString(R.string.build_v).concat("4.0.2"));

        // Each icon is set asynchronously when its drawable loads; customer care, feedback and
        // logout keep the icons from the menu resource.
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

        mDrawer = findViewById(R.id.drawerLayout);
        // Created here in onCreate, so the syncState calls in onPostCreate depend on this line
        // having run; the two string resources serve as the open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.open, R.string.close);
        initHeaderLayout();
        setupDrawerContent(mDrawer);
        // Registers the toggle for the drawer's slide, open and close events so its indicator
        // follows the drawer.
        mDrawer.addDrawerListener(mDrawerToggle);
    }

    private void setupDrawerContent(DrawerLayout mDrawer) {

    }

    private void initHeaderLayout() {
    }
}
