/*
 * Shows and submits the rider's single emergency contact, made of a name, a relationship and a
 * phone number. onCreate styles the labels, gives the three inputs empty-field checks and keyboard
 * hiding, then fills them from the contact stored through AppActivity's database helper. Any text
 * change sets the shared changed flag, which updateEm reads to decide whether to post the contact
 * to the API; on a 200 reply the same values are written to local storage. Done (when no field is
 * empty), the back key and gotoPrevious each start ProfileActivity with a slide animation.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.EmergencyRequest;
import com.zenrinex.darttaxi.rider.models.EmergencyResponse;
import com.zenrinex.darttaxi.rider.models.Message;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class EmergencyContactActivity extends CustomActivity {

    /**
     * Holds this activity, set in onCreate; the Intents and Bungee animations use it as their
     * Context, so it is null until onCreate has run.
     */
    private Context mContext;
    TextView tvDesc;
    TextView tvDesc2;
    TextView tvNavTitle;
    TextView tvName;
    TextView tvFirstlast;
    TextView tvRelationship;
    TextView tvExample;
    TextView tvPhone;
    TextView tvPhoneeg;
    Button btDone;
    Button ibBack;
    /**
     * Works as a flag: 0 until any of the three inputs fires afterTextChanged, then 1 for the rest
     * of this activity's life, never reset, not even after a successful submit.
     */
    int changed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        mContext = this;

        // Loaded from assets on each onCreate; semi-bold goes to the header, regular to the labels
        // and light to the three input fields.
        Typeface font_mulireg = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface font_mulilight = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface font_mulisb = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(font_mulisb);

        tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setTypeface(font_mulireg);
        tvDesc2 = findViewById(R.id.tvDesc2);
        tvDesc2.setTypeface(font_mulireg);
        tvName = findViewById(R.id.tvName);
        tvName.setTypeface(font_mulireg);
        tvFirstlast = findViewById(R.id.tvFirstlast);
        tvFirstlast.setTypeface(font_mulilight);
        tvRelationship = findViewById(R.id.tvRelationship);
        tvRelationship.setTypeface(font_mulireg);
        tvExample = findViewById(R.id.tvExample);
        tvExample.setTypeface(font_mulilight);
        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setTypeface(font_mulireg);
        tvPhoneeg = findViewById(R.id.tvPhoneeg);
        tvPhoneeg.setTypeface(font_mulilight);
        btDone = findViewById(R.id.btDone);
        ibBack = findViewById(R.id.ibBack);

        // Hides the soft keyboard as focus leaves the field, using that field's window token.
        tvFirstlast.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        });

        tvExample.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        });

        tvPhoneeg.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        });

        // Only afterTextChanged does work: it marks the form changed and shows an inline error
        // while the field is empty, clearing the error once text returns.
        tvFirstlast.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                changed = 1;

                if (tvFirstlast.getText().toString().isEmpty()) {
                    tvFirstlast.setError("Cannot be Empty.");
                } else {
                    tvFirstlast.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        tvExample.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                changed = 1;
                if (tvExample.getText().toString().isEmpty()) {
                    tvExample.setError("Cannot be Empty.");
                } else {
                    tvExample.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        tvPhoneeg.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                changed = 1;
                if (tvPhoneeg.getText().toString().isEmpty()) {
                    tvPhoneeg.setError("Cannot be Empty.");
                } else {
                    tvPhoneeg.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The watchers are attached above, so these setText calls fire them and set changed to 1
        // even when the user edits nothing. Prefill happens only when the stored contact has a
        // phone number; any exception while reading it is swallowed and the fields keep their
        // layout content.
        try {
            if (AppActivity.getInstance().getDbHelper().getEm().getPhone_no() != null) {
                EmergencyResponse em = AppActivity.getInstance().getDbHelper().getEm();
                tvFirstlast.setText(em.getName());
                tvExample.setText(em.getRelationship());
                tvPhoneeg.setText(em.getPhone_no());
            }
        } catch (Exception e) {

        }
        btDone.setOnClickListener(v -> updateEm());
    }

    /**
     * Starts ProfileActivity with a right slide, matching onBackPressed, and does not call finish
     * on this activity.
     */
    public void gotoPrevious(View view) {
        Intent nextpage = new Intent(mContext, ProfileActivity.class);
        startActivity(nextpage);
        Bungee.slideRight(mContext);
    }

    /**
     * Sends only when changed is 1 and all three fields are non-empty. The first empty field,
     * checked in the order name, relationship, phone, shows a toast, nothing is sent and the
     * screen stays open.
     */
    public void updateEm() {
        if (changed == 1) {
            if (tvFirstlast.getText().length() == 0) {
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
                return;
            } else if (tvExample.getText().length() == 0) {
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
                return;
            } else if (tvPhoneeg.getText().length() == 0) {
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
                return;
            } else {

                // A new Retrofit instance and Client are built on every submit, with the base URL
                // from string resources and Gson converting the request and reply bodies.
                Retrofit retrofitClient = new Retrofit.Builder().
                        baseUrl(getString(R.string.base_url_api)).
                        addConverterFactory(GsonConverterFactory.create()).build();

                Client client = retrofitClient.create(Client.class);

                // Arguments map by position, in the order key, email, user id, relationship, name,
                // phone. Any reordering must match the EmergencyRequest constructor.
                EmergencyRequest emRequest = new EmergencyRequest(
                        getString(R.string.api_key),
                        AppActivity.getInstance().getDbHelper().getEmail(),
                        AppActivity.getInstance().getDbHelper().getUserId(),
                        tvExample.getText().toString(),
                        tvFirstlast.getText().toString(),
                        tvPhoneeg.getText().toString()
                );

                Call<Message> call = client.emergencySubmit(emRequest);

                // enqueue runs the request off the main thread and Retrofit on Android delivers
                // these callbacks on the main thread, so the toasts and view reads below run on
                // the UI thread.
                call.enqueue(new Callback<Message>() {
                    @Override
                    public void onResponse(Call<Message> call, Response<Message> response) {
                        // Only status 200 counts as success; any other code, other 2xx codes
                        // included, gets the error toast and leaves local storage alone. On
                        // success the text is read again from the views at reply time, not taken
                        // from emRequest, and stored under the current user id.
                        if (response.code() == 200) {
                            AppActivity.getInstance().getDbHelper().updateEm(AppActivity.getInstance().getDbHelper().getUserId(),
                                    tvFirstlast.getText().toString(),
                                    tvExample.getText().toString(),
                                    tvPhoneeg.getText().toString()
                            );
                            Toast.makeText(EmergencyContactActivity.this, "Update Successful", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EmergencyContactActivity.this, "Unable to save emergency contact details at the moment.", Toast
                                    .LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Message> call, Throwable t) {
                        // The throwable is printed to standard output only; the user sees the same
                        // message as for a non-200 reply.
                        System.out.println(t.toString());
                        Toast.makeText(EmergencyContactActivity.this, "Unable to save emergency contact details at the moment.", Toast
                                .LENGTH_SHORT).show();                    }
                });
            }
        }
        // Runs unless a field is empty, whether or not a request was sent, and does not wait for
        // the reply. The callback's toast can appear after ProfileActivity is already shown.
        Intent nextpage = new Intent(mContext, ProfileActivity.class);
        startActivity(nextpage);
        Bungee.slideLeft(mContext);
    }

    /**
     * getSystemService can return null, hence the check; HIDE_NOT_ALWAYS keeps the keyboard up if
     * it was force-shown.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and by default finishes this activity, then a new
        // ProfileActivity is started with a right slide.
        super.onBackPressed();
        Intent nextpage = new Intent(mContext, ProfileActivity.class);
        startActivity(nextpage);
        Bungee.slideRight(mContext);
    }

}
