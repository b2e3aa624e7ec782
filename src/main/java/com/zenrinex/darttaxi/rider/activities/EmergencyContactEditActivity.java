/*
 * Lays out an emergency contact form with three editable fields, giving the labels the regular
 * Muli font and the inputs the light Muli font from DartTextUtils. Each input gets a watcher that
 * shows an inline "Cannot be Empty." error while it is empty and clears it once text is typed. The
 * activity neither loads a stored contact nor submits anything, so the form's state lives only in
 * its views.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;

public class EmergencyContactEditActivity extends AppCompatActivity {

    TextView tvDesc;
    TextView tvDesc2;
    TextView tvName;
    TextView tvRelationship;
    TextView tvPhone;
    EditText etFirstlast;
    EditText etExample;
    EditText etPhoneeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_edit);

        Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");

        tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setTypeface(DartTextUtils.setFontMuliRegular());
        tvDesc2 = findViewById(R.id.tvDesc2);
        tvDesc2.setTypeface(DartTextUtils.setFontMuliRegular());
        tvName = findViewById(R.id.tvName);
        tvName.setTypeface(DartTextUtils.setFontMuliRegular());
        tvRelationship = findViewById(R.id.tvRelationship);
        tvRelationship.setTypeface(DartTextUtils.setFontMuliRegular());
        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setTypeface(DartTextUtils.setFontMuliRegular());

        // These inputs are EditText fields, so getText returns the live Editable that the watchers
        // below check for emptiness.
        etFirstlast = findViewById(R.id.etFirstlast);
        etFirstlast.setTypeface(DartTextUtils.setFontMuliLight());
        etExample = findViewById(R.id.etExample);
        etExample.setTypeface(DartTextUtils.setFontMuliLight());
        etPhoneeg = findViewById(R.id.etPhoneeg);
        etPhoneeg.setTypeface(DartTextUtils.setFontMuliLight());

        // The check runs only after an edit, so a field that opens empty shows no error until the
        // user types into it and then clears it again.
        etFirstlast.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etFirstlast.getText().toString().isEmpty()) {
                    etFirstlast.setError("Cannot be Empty.");
                } else {
                    etFirstlast.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same rule for the relationship field; each watcher reads its own field rather than the
        // Editable it is passed, and both hold the same text at that moment.
        etExample.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etExample.getText().toString().isEmpty()) {
                    etExample.setError("Cannot be Empty.");
                } else {
                    etExample.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same rule for the phone field; only emptiness is checked, and no format or length is
        // enforced.
        etPhoneeg.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etPhoneeg.getText().toString().isEmpty()) {
                    etPhoneeg.setError("Cannot be Empty.");
                } else {
                    etPhoneeg.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
}
