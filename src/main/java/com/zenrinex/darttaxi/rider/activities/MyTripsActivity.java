/*
 * Shows the rider's trips as two swipeable tabs, upcoming rides and ride history, in a ViewPager
 * whose SectionsPagerAdapter creates a new fragment for each position. TabLayout and ViewPager get
 * listeners in both directions, so swiping moves the tab selection and tapping a tab turns the
 * page. After the views are set up, onCreate walks the tab views to apply the semibold font.
 * Helper methods open the profile or PickupActivity, and back and home navigation use a
 * slide-right transition.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.fragments.FragmentRideHistory;
import com.zenrinex.darttaxi.rider.fragments.FragmentUpcoming;
import com.google.android.material.tabs.TabLayout;

import spencerstudios.com.bungeelib.Bungee;

public class MyTripsActivity extends CustomActivity {

    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;

    /**
     * Held so gotoHome and onBackPressed can pass this activity to Bungee.
     */
    private Context mContext;

    TextView tvEmail, creditNumberNav, mainHeader;
    ImageView ivProfilePic;
    int selectedPayment = 0;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private Toolbar mtoolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_trips);

        mContext = this;

        mtoolbar = findViewById(R.id.nav_action);
        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.Tabs);
        // The pager reports page changes to the tabs, and the tabs report selections to the pager,
        // keeping both in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mainHeader = findViewById(R.id.mainHeader);
        mainHeader.setTypeface(DartTextUtils.setFontMuliSemiBold());

        // Child 0 of the TabLayout holds one view per tab; each TextView found inside a tab gets
        // the semibold font, so a tab with two text views gets both set.
        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(DartTextUtils.setFontMuliSemiBold());
                }
            }
        }


    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                case 0:
                    return new FragmentUpcoming();
                case 1:
                    return new FragmentRideHistory();
            }

            // Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {


            switch (position) {
                case 0:
                    return "UPCOMING";
                case 1:
                    return "RIDE_HISTORY";
            }
            // Titles follow the same positions as getItem, and any other position has no title.
            return null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Prints the item id to standard output before deciding who handles it.
        System.out.println("Sidebar:" + item.getItemId());
        // The drawer toggle takes the item only when one exists; otherwise the default handling
        // decides.
        if (mToggle != null && mToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void gotoProfile(View view){

        startActivity(new Intent(this, ProfileActivity.class));

    }

    public void gotoHome(View view){
        // Starts PickupActivity without finishing this one, so it stays on the back stack.
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity first, then the slide-right transition is applied.
        super.onBackPressed();
        Bungee.slideRight(mContext);
    }
}
