// Stand-in for the CheckMobi verification screen: the rider enters a phone number and confirms it.
package com.checkmobi.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Confirm returns RESULT_OK with the number under EXTRA_PHONE_NUMBER; Back returns RESULT_CANCELED
 * (the Activity default). Views: the number field is android.R.id.edit, the button android.R.id.button1.
 */
public class VerificationActivity extends Activity {

    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    static final String EXTRA_API_KEY = "api_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_API_KEY))) {
            // The service answers nothing without a key.
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setHint("Phone number");
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("Confirm");
        layout.addView(number);
        layout.addView(confirm);
        setContentView(layout);

        confirm.setOnClickListener(v -> {
            String phone = number.getText().toString().trim();
            if (phone.isEmpty()) {
                number.setError("Enter your phone number");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE_NUMBER, phone));
            finish();
        });
    }
}
