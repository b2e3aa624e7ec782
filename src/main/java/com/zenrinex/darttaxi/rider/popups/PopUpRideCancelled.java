/*
 * Ride-cancelled popup activity that inflates popup_cancel and loads Muli typefaces from assets.
 * It applies the regular one to the title, message lines and dismiss button.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpRideCancelled extends AppCompatActivity {

    TextView titleTv;
    TextView ohDearTv;
    TextView requestTv;
    Button btDismissRide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the popup_cancel layout with PopUpCancel. The ids titleTv, ohDearTv, requestTv
        // and btDismissRide must exist in it, or the setTypeface calls below throw.
        setContentView(R.layout.popup_cancel);
        Typeface tfBlancRegular = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface tfBlancBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-Bold.ttf");

        titleTv = findViewById(R.id.titleTv);
        titleTv.setTypeface(tfBlancRegular);

        ohDearTv = findViewById(R.id.ohDearTv);
        ohDearTv.setTypeface(tfBlancRegular);

        requestTv = findViewById(R.id.requestTv);
        requestTv.setTypeface(tfBlancRegular);

        btDismissRide = findViewById(R.id.btDismissRide);
        btDismissRide.setTypeface(tfBlancRegular);
    }
}
