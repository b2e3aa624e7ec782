/*
 * Activity that only sets pop_up_new_address as its content view when created.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpNewAddress extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_up_new_address);
    }
}
