/*
 * Shows the popup_choose_fare_option_b layout as a plain activity that adds no behavior of its
 * own.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopupChooseFareOptionBActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_choose_fare_option_b);
    }
}
