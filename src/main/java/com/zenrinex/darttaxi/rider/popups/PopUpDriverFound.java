/*
 * Activity that inflates popup_dart_price as its content and keeps a reference to itself as a
 * Context in mContext.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PopUpDriverFound extends AppCompatActivity {

    CircleImageView driverProfile;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dart_price);
        // mContext refers to this activity instance, so it is valid only as long as that instance
        // lives.
        mContext = this;
    }
}
