/*
 * Screen where the signed-in rider changes their password. onCreate loads the layout, binds and
 * styles the fields, then registers this activity as text watcher and focus listener for all three
 * fields and wires the Done button. Every edit re-checks all three fields for emptiness, and
 * losing focus hides the keyboard. Done validates locally, then sends the API key, stored email,
 * current password and new password through a Retrofit client and handles the reply
 * asynchronously. Back navigation and success both open ProfileActivity, while a 304 reply logs
 * the user out and opens LoginActivity.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.ChangePasswordRequest;
import com.zenrinex.darttaxi.rider.models.Message;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class ChangePasswordActivity extends CustomActivity implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Holds this activity itself, set in onCreate; it is used as the context for intents and
     * Bungee transitions.
     */
    private Context mContext;
    EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    TextView tvNavTitle, tvCurrentPassword, tvNewPassword, tvConfirmPassword;
    Button btDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mContext = this;
        // declareViews must run first because setActionToViews attaches listeners to the fields it
        // looks up; reversing the calls would throw a NullPointerException.
        declareViews();
        setActionToViews();
    }

    /**
     * Listeners for Views and EditTexts.
     */
    private void setActionToViews() {

        // One watcher serves all three fields, and afterTextChanged cannot tell which field
        // changed, so it re-validates every field.
        etCurrentPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        etNewPassword.addTextChangedListener(this);

        etCurrentPassword.setOnFocusChangeListener(this);
        etNewPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnFocusChangeListener(this);

        btDone.setOnClickListener(view -> changePassword());
    }

    /**
     * Declare Views and EditTexts.
     */
    private void declareViews() {
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface semiBoldFont = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvCurrentPassword = findViewById(R.id.tvCurrentPassword);
        tvNewPassword = findViewById(R.id.tvNewPassword);
        tvConfirmPassword = findViewById(R.id.tvConfirmPassword);

        etNewPassword = findViewById(R.id.etNewPassword);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        btDone = findViewById(R.id.btDone);

        tvNavTitle.setTypeface(semiBoldFont);

        tvCurrentPassword.setTypeface(regularFont);
        tvNewPassword.setTypeface(regularFont);
        tvConfirmPassword.setTypeface(regularFont);

        etNewPassword.setTypeface(lightFont);
        etCurrentPassword.setTypeface(lightFont);
        etConfirmPassword.setTypeface(lightFont);

    }

    /**
     * Click listener to go back to Profile page.
     * @param view Clicked View.
     */
    public void gotoPrevious(View view) {
        // A new ProfileActivity is started with a slide-right transition, but this activity is not
        // finished, so it stays on the back stack.
        startActivity(new Intent(mContext, ProfileActivity.class));
        Bungee.slideRight(mContext);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back behaves exactly like gotoPrevious instead
        // of simply closing this screen.
        startActivity(new Intent(mContext, ProfileActivity.class));
        Bungee.slideRight(mContext);
    }

    /**
     * Method to change user password by hitting api.
     */
    public void changePassword() {
        String newPassword = etNewPassword.getText().toString();
        String currentPassword = etCurrentPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // If any field is empty, nothing is sent; the only hint is a "Cannot be Empty." error,
        // which afterTextChanged sets only after some field has been edited.
        if (newPassword.length() != 0 && currentPassword.length() != 0 && confirmPassword.length() != 0) {
                // Only the new and confirm fields are compared here; the current password is
                // checked by the server.
                if (!newPassword.equals(confirmPassword)) {
                    etConfirmPassword.setError("Password does not match");
                    return;
                }
                RetrofitUtils retrofitUtils = new RetrofitUtils();
                // The email read from the local database helper identifies the account, together
                // with the API key string resource.
                retrofitUtils.getClient().changePassword(
                        new ChangePasswordRequest(
                                this.getString(R.string.api_key),
                                AppActivity.getInstance().getDbHelper().getEmail(),
                                etCurrentPassword.getText().toString(),
                                etNewPassword.getText().toString()
                        )
                )
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                // Only status 200 counts as success, so any other 2xx code falls
                                // through to the generic failure toast.
                                if(response.code() == 200) {
                                    Toast.makeText(ChangePasswordActivity.this, "Successfully changed user password.", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(mContext, ProfileActivity.class));
                                    Bungee.slideLeft(mContext);
                                    // Finishing after the start removes this screen from the back
                                    // stack, unlike back navigation.
                                    finish();
                                }
                                else if(response.code() == 304) {
                                    // A 304 reply means the account's last login came from another
                                    // device; the local session is cleared before the login screen
                                    // opens.
                                    Toast.makeText(ChangePasswordActivity.this, "Your last login was from another device. Please login again to change password.", Toast.LENGTH_SHORT).show();
                                    AppActivity.getInstance().getDbHelper().logoutUser();
                                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(ChangePasswordActivity.this, "Unable to change user password at the moment.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                // onFailure covers network errors and failures to convert the
                                // response; the error is only printed to standard output.
                                System.out.println(t.toString());
                                Toast.makeText(ChangePasswordActivity.this, "Unable to change user password at the moment.", Toast.LENGTH_SHORT).show();
                            }
                        });
        }
    }

    /**
     * Method to hide keyboard.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED, for example
        // by DartTextUtils.showKeyboard.
        if(imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Override methods from Text watcher.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // For example, typing into the new-password field while the current-password field is
        // empty also flags the current field.
        if(etCurrentPassword.getText().toString().isEmpty()){
            etCurrentPassword.setError("Cannot be Empty.");
        } else {
            etCurrentPassword.setError(null);
        }
        if(etConfirmPassword.getText().toString().isEmpty()){
            etConfirmPassword.setError("Cannot be Empty.");
        } else {
            etConfirmPassword.setError(null);
        }
        if(etNewPassword.getText().toString().isEmpty()){
            etNewPassword.setError("Cannot be Empty.");
        } else {
            etNewPassword.setError(null);
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // b is false for the field that just lost focus, and that field's window token is used to
        // hide the keyboard.
        if(!b){
            hideKeyboard(view);
        }
    }
}
