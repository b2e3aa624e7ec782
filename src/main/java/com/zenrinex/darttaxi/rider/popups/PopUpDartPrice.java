/*
 * Activity that sets popup_dart_price as its content view in onCreate and defines nothing else.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpDartPrice extends AppCompatActivity {

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.popup_dart_price);

        }
    }
