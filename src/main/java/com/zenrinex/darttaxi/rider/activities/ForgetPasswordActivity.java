/*
 * Requests a password reset for the typed email address and, on a 200 reply, shows a confirmation
 * overlay whose OK button returns to the login screen. While the request runs, the submit button
 * shows a spinner and disables itself; it is enabled again after any non-200 reply or failure so
 * the rider can retry. Touches on the root layout hide the keyboard, and both back and
 * gotoPrevious open the login screen with a right slide.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.ForgetPassword;
import com.zenrinex.darttaxi.rider.models.Message;
import com.github.ybq.android.spinkit.SpinKitView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class ForgetPasswordActivity extends CustomActivity {

    EditText etEmail;
    Button btSendNewPassword, btOk, btResend;
    private Context mContext;
    Bundle mBundle;
    private TextView cancelBt;
    SpinKitView spin_kit;
    SpinKitView spinKitView;
    ConstraintLayout forgetPassword, bgBlack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        cancelBt = findViewById(R.id.cancelBt);
        etEmail = findViewById(R.id.etEmail);
        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);
        mContext = this;
        // The cancel control only empties the email field.
        cancelBt.setOnClickListener(v -> etEmail.setText(""));
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(DartTextUtils.setFontMuliRegular());
        btSendNewPassword = findViewById(R.id.btSendNewPassword);
        btSendNewPassword.setTypeface(DartTextUtils.setFontMuliRegular());
        // Returning true consumes the touch, so the root layout uses it just to dismiss the
        // keyboard.
        findViewById(R.id.constaintLayout).setOnTouchListener((v, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });

        forgetPassword = findViewById(R.id.forgetPassword);
        bgBlack = findViewById(R.id.bgBlack);
        etEmail = findViewById(R.id.etEmail);
        btSendNewPassword = findViewById(R.id.btSendNewPassword);
        btSendNewPassword.setOnClickListener(view -> {
            spinKitView.setVisibility(View.VISIBLE);
            // Stays disabled until a reply arrives, so repeated taps do not send duplicate
            // requests.
            btSendNewPassword.setEnabled(false);
            // The email is sent as typed, with no local check, together with the API key from
            // resources.
            Call<Message> forgetPasswordCall = new RetrofitUtils().getClient().forgetPassword(new ForgetPassword(getString(R.string.api_key),
                    etEmail.getText().toString()));
            forgetPasswordCall.enqueue(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {
                    Message message = response.body();
                    // The spinner is hidden on every reply, whatever its status.
                    spinKitView.setVisibility(View.INVISIBLE);
                    if (response.code() == 200) {
                        // On success the submit button is hidden rather than re-enabled. btOk is
                        // looked up and wired only here, so it does nothing before a successful
                        // reply.
                        forgetPassword.setVisibility(View.VISIBLE);
                        bgBlack.setVisibility(View.VISIBLE);
                        btSendNewPassword.setVisibility(View.INVISIBLE);
                        btOk = findViewById(R.id.btOk);
                        btOk.setOnClickListener(view1 -> {
                            forgetPassword.setVisibility(View.INVISIBLE);
                            bgBlack.setVisibility(View.INVISIBLE);
                            startActivity(new Intent(mContext, LoginActivity.class));
                            Bungee.slideLeft(mContext);
                            finish();
                        });
                    } else {
                        btSendNewPassword.setEnabled(true);
                        // Shows only the numeric status, e.g. "404".
                        Toast.makeText(ForgetPasswordActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    System.out.println(t.toString());
                    // Restores the button and hides the spinner so the request can be sent again.
                    btSendNewPassword.setEnabled(true);
                    spinKitView.setVisibility(View.INVISIBLE);
                    Toast.makeText(ForgetPasswordActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                }
            });

        });
    }

    /**
     * Opens login with a right slide instead of the default back handling; super is not called.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, LoginActivity.class));
        Bungee.slideRight(mContext);
    }

    public void gotoPrevious(View view) {
        startActivity(new Intent(mContext, LoginActivity.class));
        Bungee.slideRight(mContext);
    }
}
