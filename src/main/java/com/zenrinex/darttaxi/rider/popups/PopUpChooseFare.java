/*
 * Fare-choice activity that inflates popup_choose_fare, loads Muli typefaces from the app's assets
 * and applies them to views found by id. Light goes on the heading, times, descriptions and price
 * texts, Italic on the meter label and SemiBold on the dart button. Each lookup depends on its id
 * existing in that layout.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpChooseFare extends AppCompatActivity {

    TextView chooseFareMainTv;
    TextView timeTv1;
    TextView timeTv2;
    TextView taxiMeterTv;
    TextView desc1;
    TextView desc2;
    TextView desc3;
    TextView desc4;
    TextView priceNumTv;
    TextView estTv;
    TextView discPrice;
    TextView payMeterBtn;
    TextView useDartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_choose_fare);
        // Each createFromAsset call reads its font file from assets on every onCreate, and a
        // missing file throws at this point.
        Typeface tfBlancRegular = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface tfBlancLight = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface tfBlancSemiBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");
        Typeface tfBlancItalic = Typeface.createFromAsset(getAssets(), "fonts/Muli-Italic.ttf");

        // findViewById returns null if the id is absent from the inflated layout, and the chained
        // setTypeface would then throw NullPointerException.
        chooseFareMainTv = findViewById(R.id.chooseFareMainTv);
        chooseFareMainTv .setTypeface(tfBlancLight);

        timeTv1 = findViewById(R.id.timeTv1);
        timeTv1 .setTypeface(tfBlancLight);

        timeTv2 = findViewById(R.id.timeTv2);
        timeTv2 .setTypeface(tfBlancLight);

        taxiMeterTv= findViewById(R.id.taxiMeterTv);
        taxiMeterTv .setTypeface(tfBlancItalic);

        desc1 = findViewById(R.id.desc1);
        desc1 .setTypeface(tfBlancLight);

        desc3 = findViewById(R.id.desc3);
        desc3.setTypeface(tfBlancLight);

        priceNumTv= findViewById(R.id.priceNumTv);
        priceNumTv.setTypeface(tfBlancLight);

        estTv= findViewById(R.id.estTv);
        estTv.setTypeface(tfBlancLight);

        discPrice= findViewById(R.id.discPrice);
        discPrice.setTypeface(tfBlancLight);

        useDartBtn= findViewById(R.id.useDartBtn);
        useDartBtn.setTypeface(tfBlancSemiBold);

    }
}
