/*
 * Collects a new rider's name, email, password, birth date and gender, pairs them with a phone
 * number passed in by the previous screen, and posts them to the registration endpoint. onCreate
 * loads views and fonts and attaches text watchers that flag bad fields as the user types. The
 * Let's Go button rechecks the same rules and only then calls registerRider. On a 200 reply,
 * registerRider shows a dialog that cannot be dismissed except through its button, which leads to
 * login; other replies show the server's message or a generic error. The birth date accepts no
 * typing and is filled only through a date picker this activity opens as its own click listener.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.RegisterRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener only for the birth date field, handled in onClick below.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    EditText emailEt, passwordEt, confirmpasswordEt, editFirst, editLast;
    private EditText dobEt;
    private Spinner genderEt;
    EditText phoneEt;
    TextView phoneTv,emailTv, passwordTv, firstName, lastName, confirmpasswordTv, dobTv, genderTv, verifiedPhone;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    Context mContext;
    TextView letsGo, mainHeader;
    CountryCodePicker spinner;
    String country_code;
    TextView tnc_reg1;

    /**
     * Built before setDateTimeField runs, since the date callback formats with it.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Keeps the soft keyboard closed on open, even though findViewsById gives the date field
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //native date picker
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Must run before setDateTimeField, which attaches the click listener to the dobEt view
        // assigned here.
        findViewsById();
        setDateTimeField();


        mContext = this;

        // Each call loads the font file from assets; a missing file makes createFromAsset throw a
        // RuntimeException.
        Typeface normalMuli = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface lightMuli = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface semiboldMuli = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        spinner = findViewById(R.id.spinner);
        verifiedPhone = findViewById(R.id.verifiedPhone);
        // The phone number arrives as the "phone_number" intent extra. It is shown here and later
        // sent as read from this view, so a missing extra is sent as an empty string.
        verifiedPhone.setText(getIntent().getStringExtra("phone_number"));

        letsGo = findViewById(R.id.btnLetsGo);
        letsGo.setTypeface(semiboldMuli);
        mainHeader = findViewById(R.id.mainHeader);
        mainHeader.setTypeface(lightMuli);
        firstName = findViewById(R.id.firstName);
        firstName.setTypeface(normalMuli);
        editFirst = findViewById(R.id.editFirst);
        editFirst.setTypeface(lightMuli);
        lastName = findViewById(R.id.lastName);
        lastName.setTypeface(normalMuli);
        editLast = findViewById(R.id.editLast);
        editLast.setTypeface(lightMuli);

        emailTv = findViewById(R.id.emailTv);
        emailTv.setTypeface(normalMuli);
        emailEt = findViewById(R.id.emailEt);
        emailEt.setTypeface(lightMuli);

        passwordTv = findViewById(R.id.passwordTv);
        passwordTv.setTypeface(normalMuli);
        passwordEt = findViewById(R.id.passwordEt);
        passwordEt.setTypeface(lightMuli);
        confirmpasswordTv = findViewById(R.id.confirmpasswordTv);
        confirmpasswordTv.setTypeface(normalMuli);
        confirmpasswordEt = findViewById(R.id.confirmpasswordEt);
        confirmpasswordEt.setTypeface(lightMuli);

        dobTv = findViewById(R.id.dobTv);
        dobTv.setTypeface(normalMuli);
        genderTv = findViewById(R.id.genderTv);
        genderTv.setTypeface(normalMuli);
        genderEt = findViewById(R.id.genderEt);


        letsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the toast or the result
                // dialog.
                hideKeyboard(view);
                // Sends only when both names and the password are filled in, the email is valid
                // and the confirmation matches the password.
                if (editFirst.length() > 0 && editLast.length() > 0 && isValidEmail(emailEt.getText()) && passwordEt.length() > 0
                        && checkPassWordAndConfirmPassword(passwordEt.getText().toString(), confirmpasswordEt.getText().toString())) {
                    // The birth date and gender are not part of this check; a date never picked is
                    // sent as an empty string.
                    registerRider();
                } else {
                    Toast.makeText(RegistrationActivity.this, "Please fill in every field correctly.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Conditional check for input
        editFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sets the error when the field is empty and clears it otherwise, so it tracks the
                // current text.
                if (editFirst.getText().toString().isEmpty()) {
                    editFirst.setError("Please Enter First Name.");
                } else {
                    editFirst.setError(null);
                }
            }
        });

        editLast.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editLast.getText().toString().isEmpty()) {
                    editLast.setError("Please Enter Last Name.");
                } else {
                    editLast.setError(null);
                }
            }
        });


        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // These watchers only mark fields. Let's Go checks them again before sending.
                if (!isValidEmail(editable.toString())) {
                    emailEt.setError("Invalid Email Address.");
                }
            }
        });



        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (passwordEt.getText().toString().isEmpty()) {

                    passwordEt.setError("Please Enter Password.");


                } else {
                    passwordEt.setError(null);
                }
            }
        });

        confirmpasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The arguments are in the reverse order from the Let's Go check, but the
                // comparison is symmetric, so both give the same result.
                if ( !checkPassWordAndConfirmPassword(editable.toString(), passwordEt.getText().toString())) {
                    confirmpasswordEt.setError("Password does not match");
                }

            }
        });


        TextView tnc_reg1 = findViewById(R.id.tnc_reg1);
        TextView tnc_reg = findViewById(R.id.tnc_reg);

        tnc_reg1.setTypeface(semiboldMuli);
        tnc_reg.setTypeface(semiboldMuli);

        // Tapping the terms text opens the terms page through gotoWebsite.
        tnc_reg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoWebsite();

            }
        });
    }

    public void registerRider() {

        genderTv = findViewById(R.id.genderTv);


        // RetrofitUtils supplies the client used to send the form.
        Client client = new RetrofitUtils().getClient();
        // The country code is read when the form is sent, so the latest picker choice is used.
        country_code = spinner.getSelectedCountryCode();

        // The arguments are positional and must stay in the constructor's order: api key, first
        // name, last name, email, country code, phone, password, date of birth, gender.
        Call<Message> call = client.riderRegister(new RegisterRequest(
                getString(R.string.api_key),
                editFirst.getText().toString(),
                editLast.getText().toString(),
                emailEt.getText().toString(),
                country_code,
                verifiedPhone.getText().toString(),
                passwordEt.getText().toString(),
                dobEt.getText().toString(),
                (genderEt.getSelectedItem().toString())
        ));

        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {

                // Replies up to and including 400 take this branch. Retrofit leaves body() null
                // for non-2xx replies, so the error body is parsed as a Message instead. For
                // example, a 400 whose error body parses shows its message, while a 401 skips
                // parsing and shows the generic line.
                if (response.code() <= 400) {
                    Message message = response.body();
                    if (message == null && response.errorBody() != null) {
                        try {
                            // The error body's stream is read once here. Malformed JSON, or an I/O
                            // error that Gson wraps as JsonIOException (a JsonParseException
                            // subclass), leaves message null.
                            message = new Gson().fromJson(response.errorBody().charStream(), Message.class);
                        } catch (JsonParseException e) {
                            message = null;
                        }
                    }

                    // Only an exact 200 counts as success; any other code in this branch shows the
                    // parsed message, or the generic text if there is none.
                    if (response.code() == 200) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        LayoutInflater inflater = (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.popup_registration_succesfull, null);

                        builder.setView(dialogView);
                        Button button = dialogView.findViewById(R.id.btDismiss);
                        // alertDialog is assigned below, before the dialog is shown, so it is set
                        // by the time this button can be tapped.
                        button.setOnClickListener(view -> {

                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                            alertDialog.dismiss();

                        });

                        alertDialog = builder.create();
                        // Back presses and outside taps cannot close the dialog, so its button is
                        // the only way out.
                        alertDialog. setCancelable(false);
                        alertDialog. setCanceledOnTouchOutside(false);
                        // A transparent window background lets the popup layout's own shape show
                        // without the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();


                    } else {
                        Toast.makeText(RegistrationActivity.this, message != null ? message.getMessage() : "Server error. Please contact our support line.", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(RegistrationActivity.this, "Server error. Please contact our support line.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                // The failure is printed to standard output and the user sees only a generic
                // connection message.
                System.out.println(t.toString());
                Toast.makeText(RegistrationActivity.this, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void gotoWebsite(){
        // Opens the terms page in whichever app handles ACTION_VIEW; if no app can, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.rideservice.example/terms/"));
        startActivity(intent);
        }

    /**
     * Returns false if either string is null; otherwise the check is an exact, case-sensitive
     * equals. Two empty strings match, which is why Let's Go also requires a non-empty password.
     */
    public boolean checkPassWordAndConfirmPassword(String password, String confirmPassword) {
            if (confirmPassword == null || password == null) {
                return false;
            }
            if (!password.equals(confirmPassword)) {
                return false;
            }
            return true;
    }

    //email checking method
    public static boolean isValidEmail(CharSequence target) {
            if (target == null) {
                return false;
        } else {
                return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    private void findViewsById() {

        dobEt = findViewById(R.id.dobEt);
        // TYPE_NULL stops the soft keyboard from opening here, so the field can only be filled by
        // the date picker.
        dobEt.setInputType(InputType.TYPE_NULL);
        dobEt.requestFocus();

    }

    private void setDateTimeField() {

        dobEt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // The dialog is created once, starting on today's date, and reused on every tap, so it
        // reopens on the last date picked.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is 0-based, like Calendar's month field, so it passes straight
                // through. For example, picking 5 March 1990 gives monthOfYear 2 and the text
                // "1990-03-05"; the time of day left in newDate is dropped by the formatter.
                newDate.set(year, monthOfYear, dayOfMonth);
                dobEt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Replaces every existing input filter on the field with a single length limit.
     */
    public void setEditTextMaxLength(EditText editText, int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);
    }


    @Override
    public void onClick(View view) {
        // Compares view identity, so only taps on the birth date field open the picker.
        if (view == dobEt) {
            fromDatePickerDialog.show();
            // The upper bound is applied after show and still takes effect, blocking dates after
            // the current moment.
            fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }

    private boolean validateUsing_libphonenumber() {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(spinner.getSelectedCountryCode().toString()));

        try {

            //Parse given String Contact Number with Country Code
            Phonenumber.PhoneNumber phoneNumber  = phoneUtil.parse(phoneEt.getText().toString(),
                    regionCode);

            boolean isValid = phoneUtil.isValidNumber(phoneNumber);

            if (isValid) {
                String internationalFormatNumber = phoneUtil.format(
                        phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                Toast.makeText(this, "Phone Number is Valid "
                        + internationalFormatNumber, Toast.LENGTH_LONG).show();

                return true;
            } else {
                Toast.makeText(this, "Phone Number is Invalid "
                        + phoneNumber, Toast.LENGTH_LONG).show();

                return false;
            }

        } catch (NumberParseException err) {
            System.err.println(err);
            return false;
        }
    }

    public  void hideKeyboard(View view){
        // Any view in this window supplies a valid token for hiding the keyboard.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen, and login is then started in its place.
        super.onBackPressed();
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
    }


}
