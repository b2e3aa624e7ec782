/*
 * Tariff popup activity that inflates popup_mater_tariff and turns the surchargeList text view
 * into a link. Tapping it calls gotoWebsite, which fires an ACTION_VIEW intent for a fixed web
 * address.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpMaterTariff extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_mater_tariff);

        TextView tvLink = findViewById(R.id.surchargeList);

        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWebsite();
            }
        });
    }

    public void gotoWebsite() {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.taxi-operator.example/taxitariff/" ) );
        // startActivity throws ActivityNotFoundException if no installed app can handle the VIEW
        // intent.
        startActivity(browse);
    }
}
