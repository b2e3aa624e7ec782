/*
 * Activity that sets pop_up_new_address as its content view on creation, the same layout
 * PopUpNewAddress shows.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpNotes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_up_new_address);
    }
}
