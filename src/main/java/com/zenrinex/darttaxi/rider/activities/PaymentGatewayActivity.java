/*
 * Card-entry screen for a credit top-up. onCreate labels the amount from the "selectedPackage"
 * extra and sets numeric keyboards on the card, expiry and CVV fields. It also attaches one
 * watcher to each input field. Each watcher clears the field's error as an edit starts. After the
 * edit it marks an empty field with an error message and error background, or restores the normal
 * border otherwise. Going back, by the on-screen action or the back key, starts
 * CreditTopupActivity.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenrinex.darttaxi.rider.R;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Timer;
import java.util.TimerTask;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Card entry screen for a credit top-up. It shows the amount of the package chosen earlier,
 * passed as the "selectedPackage" extra as CreditTopupActivity passes it.
 */
public class PaymentGatewayActivity extends AppCompatActivity {
    Context mContext;
    Bundle mBundle;
    SharedPreferences sharedPref;

    /**
     * Default for the "selectedPackage" read. When nothing has been passed it yields 0, which
     * falls through to the "$100" label.
     */
    int selectedPackage = 0;

    WebView webview;

    TextView tvPaymentAmount1;

    EditText card_keyin;
    EditText expired_keyin;
    EditText expired_keyin2;
    EditText cv_keyin;
    EditText cardholder_keyin;

    TextView cardNumberTvValidation;

    SpinKitView spin_kit;


    Button btBuy;


    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    Button btClose;
    private Timer mTimer1;
    private TimerTask mTt1;
    private Handler mTimerHandler = new Handler();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        mContext = this;
        mBundle = getIntent().getExtras();

        tvPaymentAmount1 = findViewById(R.id.tvPaymentAmount1);
        webview = findViewById(R.id.webview);

        card_keyin = findViewById(R.id.card_keyin);
        expired_keyin = findViewById(R.id.expired_keyin);
        expired_keyin2 = findViewById(R.id.expired_keyin2);
        cv_keyin = findViewById(R.id.cv_keyin);
        cardholder_keyin = findViewById(R.id.cardholder_keyin);
        btBuy = findViewById(R.id.btBuy);

        // TYPE_CLASS_NUMBER brings up a numeric keyboard for these four fields; the cardholder
        // field keeps the input type from the layout.
        card_keyin.setInputType(InputType.TYPE_CLASS_NUMBER);
        expired_keyin.setInputType(InputType.TYPE_CLASS_NUMBER);
        expired_keyin2.setInputType(InputType.TYPE_CLASS_NUMBER);
        cv_keyin.setInputType(InputType.TYPE_CLASS_NUMBER);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.my_pref), Context.MODE_PRIVATE);
        // The package comes as the "selectedPackage" extra, as CreditTopupActivity passes it; without
        // it the default applies.
        int savedPackage = getIntent().getIntExtra("selectedPackage", selectedPackage);
        // Only the five exact values 5, 10, 20, 30 and 50 get their own label. Any other number,
        // such as 25 or the default 0, shows "$100".
        if(savedPackage == 5){
            tvPaymentAmount1.setText("$5");
        }else if(savedPackage == 10){
            tvPaymentAmount1.setText("$10");
        }else if(savedPackage == 20){
            tvPaymentAmount1.setText("$20");
        }else if(savedPackage == 30){
            tvPaymentAmount1.setText("$30");
        }else if(savedPackage == 50){
            tvPaymentAmount1.setText("$50");
        }else{
            tvPaymentAmount1.setText("$100");
        }
        // The watchers fire only on edits, so a field that starts empty shows no error until the
        // user types and then deletes all of it. Any non-empty content passes, even a single digit
        // such as "1".
        card_keyin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing here removes the old error on every edit, and afterTextChanged then
                // sets the field's current state.
                card_keyin.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (card_keyin.getText().toString().isEmpty()) {
                    card_keyin.setError("Invalid Card Number");
                    // error_box and dark_grey_border are swapped as backgrounds, so the field's
                    // border matches the error text.
                    card_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_box));
                } else {
                    card_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.dark_grey_border));
                    card_keyin.setError(null);
                }
            }
        });

        // Same empty check as the card field, message text included, applied to the first expiry
        // field.
        expired_keyin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                expired_keyin.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (expired_keyin.getText().toString().isEmpty()) {
                    expired_keyin.setError("Invalid Card Number");
                    expired_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_box));
                } else {
                    expired_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.dark_grey_border));
                    expired_keyin.setError(null);
                }
            }
        });

        // Same check for the second expiry field. The two expiry fields are validated separately,
        // so one can be flagged while the other is not.
        expired_keyin2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                expired_keyin2.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (expired_keyin2.getText().toString().isEmpty()) {
                    expired_keyin2.setError("Invalid Card Number");
                    expired_keyin2.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_box));
                } else {
                    expired_keyin2.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.dark_grey_border));
                    expired_keyin2.setError(null);
                }
            }
        });

        // Same check for the CVV field, which only tests for empty input, not for a number of
        // digits.
        cv_keyin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cv_keyin.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (cv_keyin.getText().toString().isEmpty()) {
                    cv_keyin.setError("Invalid Card Number");
                    cv_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_box));
                } else {
                    cv_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.dark_grey_border));
                    cv_keyin.setError(null);
                }
            }
        });

        // Same check for the cardholder field, whose input type is left as the layout defines it.
        cardholder_keyin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cardholder_keyin.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (cardholder_keyin.getText().toString().isEmpty()) {
                    cardholder_keyin.setError("Invalid Card Number");
                    cardholder_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_box));
                } else {
                    cardholder_keyin.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.dark_grey_border));
                    cardholder_keyin.setError(null);
                }
            }
        });

        btBuy.setOnClickListener(v -> {
        });



    }

    /**
     * Starts a new CreditTopupActivity with a slide-right transition; this screen is not finished.
     */
    public void gotoPrevious(View v) {
        Intent intent = new Intent(mContext,CreditTopupActivity.class);
        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    /**
     * With no super call, the default back handling does not run. This activity therefore stays in
     * the task beneath the CreditTopupActivity started here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext,CreditTopupActivity.class);
        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    /**
     * cancel stops any scheduled TimerTask, and purge removes cancelled tasks from the timer's
     * queue. The null check lets this run when no timer was ever created.
     */
    private void stopTimer() {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
    }
}
