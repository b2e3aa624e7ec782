/*
 * Promo popup activity that inflates popup_promo and applies Blanc Medium to the title and Blanc
 * Regular to the dismiss button. It also marks the scrollable description as selected.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpPromo extends AppCompatActivity {

    TextView tvTitle;
    ScrollView tvpromoDesc;
    Button btDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_promo);

        Typeface tfBlancMedium = Typeface.createFromAsset(getAssets(), "fonts/Blanc-Medium.ttf");
        Typeface tfBlancRegular = Typeface.createFromAsset(getAssets(), "fonts/Blanc-Regular.ttf");

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(tfBlancMedium);

        tvpromoDesc = findViewById(R.id.tvpromoDesc);

        // setSelected(true) puts the ScrollView in the selected state, which state-list drawables
        // in the layout can react to.
        tvpromoDesc.setSelected(true);

        btDismiss = findViewById(R.id.btDismiss);
        btDismiss.setTypeface(tfBlancRegular);
    }
}
