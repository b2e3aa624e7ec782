/*
 * Activity whose only work is inflating popup_cancel_ride as its content view once the superclass
 * onCreate has run.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpCancelridetest extends AppCompatActivity {

    TextView tvTitle;
    TextView tvText1;
    TextView tvText2;
    TextView tvText3;
    TextView tvDecline;
    TextView tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set on every creation, including recreation after a configuration change.
        setContentView(R.layout.popup_cancel_ride);
    }

}
