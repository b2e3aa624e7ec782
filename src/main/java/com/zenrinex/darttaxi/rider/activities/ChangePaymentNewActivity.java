/*
 * Hosts ChangePaymentFragment in content_frame and adds it once on creation through
 * replaceFragment, which skips adding a fragment when one is already present under the same tag.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.fragments.ChangePaymentFragment;

public class ChangePaymentNewActivity extends AppCompatActivity {
    Fragment fragment;
    String fragmentTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_payment_new);
        fragment = ChangePaymentFragment.newInstance();
        fragmentTag = fragment.getClass().getName();
        replaceFragment(fragment, fragmentTag);


    }

    /**
     * Each fragment is tagged with its class name. When the manager already holds that tag, as
     * after a restore from saved state, the new instance is not added and only an empty
     * transaction with a fade is committed.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment currFrag = manager.findFragmentByTag(fragmentTag);
        FragmentTransaction ft = manager.beginTransaction();
        if (currFrag == null) {
            ft.replace(R.id.content_frame, fragment, fragmentTag);
            // Only a fragment that replaces another goes on the back stack, so Back from the first closes the activity.
            if (manager.findFragmentById(R.id.content_frame) != null) {
                ft.addToBackStack(fragmentTag);
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of losing it if the activity is then restored.
        ft.commitAllowingStateLoss();
    }

}
