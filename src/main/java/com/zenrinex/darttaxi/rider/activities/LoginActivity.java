/*
 * Runs the rider sign-in screen. onCreate binds the views, restores the stored verification key,
 * starts a background version check and asks for fine location permission; once permission is
 * granted, a user whose email is already in the local database goes straight to PickupActivity.
 * Login runs LoginApiTask on the thread pool, and loginResponse handles a login result: a 200
 * response for a rider account is written to shared preferences, saved to the database by
 * saveLoginResponseIntoDB, and hands over to PickupActivity. Signup starts the CheckmobiSdk
 * verification flow, whose result under VERIFICATION_RC opens RegistrationActivity.
 * checkVersionResponse turns the server status into a minor or major update dialog.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.checkmobi.sdk.CheckmobiSdk;
import com.zenrinex.darttaxi.rider.AsyncTasks.CheckVersionApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.LoginApiTask;
import com.zenrinex.darttaxi.rider.CustomWebViewClass.CustomWebView;
import com.zenrinex.darttaxi.rider.DialogFragments.DartMajorUpdateAvailableDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartMinorUpdateAvailableDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.DartUpdateInterfaceListener;
import com.zenrinex.darttaxi.rider.Misc.ConnectivityHelper;
import com.zenrinex.darttaxi.rider.Objects.LoginResponseObject;
import com.zenrinex.darttaxi.rider.Objects.checkVersionResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.lang.ref.WeakReference;

import spencerstudios.com.bungeelib.Bungee;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        DartUpdateInterfaceListener {

    /**
     * Name of the private preferences file that holds only the last used verification key, kept
     * apart from the R.string.my_pref file that gets the profile fields.
     */
    private static final String SHARED_PREFS_FILE = "android_checkmobi_sample_prefs";

    /**
     * Used as the preference key under which mApiKey is saved and read, not as a key value.
     */
    private static final String LAST_USED_API_KEY = "YOUR_CHECKMOBI_API_KEY";

    /**
     * Handed to CheckmobiSdk by setupCheckmobi; signup shows the error dialog instead when it is
     * empty.
     */
    private static final String CHECKMOBI_SECRET_KEY = "YOUR_CHECKMOBI_API_KEY";
    /**
     * Request code that ties the verification activity's result back to onActivityResult.
     */
    private final static int VERIFICATION_RC = 1;
    /**
     * Static, so the value set by retrieveLastUsedApiKey is shared by every instance of this
     * activity.
     */
    private static String mApiKey = CHECKMOBI_SECRET_KEY;

    TextView Iframe, appVersion, appFeedback, dart_forget_password, dart_signup;
    EditText dart_email, dart_password;
    Button btLogin, btClose;
    SpinKitView spinKitView;
    String type;
    ConstraintLayout bgBlack;
    CustomWebView webview;
    CheckVersionApiTask checkVersionApiTask;
    LoginApiTask loginApiTask;
    ImageView iv_logo;

    //current version
    int version = -1;

    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before anything below touches the view fields, which stay null until setViews
        // assigns them.
        setViews();

        // The spinner stays hidden until login starts a request.
        spinKitView.setVisibility(View.INVISIBLE);

        retrieveLastUsedApiKey();

        // Starts the version request in the background; checkVersionResponse handles its result,
        // so the permission prompt below is not held up.
        checkVersion();

        appFeedback.setOnClickListener(this);


        // The check for an existing session happens only inside the granted callback, so a
        // returning user is forwarded only once location permission is in place.
        Dexter.withActivity(this)
                .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Toast.makeText(LoginActivity.this, "Permission granted.", Toast.LENGTH_LONG).show();
                        //Check if the user is already logged in = User still has data in the DB
                        boolean userLoggedIn = AppActivity.getInstance().getDbHelper().getEmail() != null;

                        // A non-null stored email counts as a logged-in session: the form is
                        // skipped and this activity finished, so back cannot return to it.
                        if(userLoggedIn == true){
                            Toast.makeText(LoginActivity.this.getApplicationContext(), "Welcome back!", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActivity.this.getBaseContext(), PickupActivity.class);
                            startActivity(intent);
                            Bungee.slideLeft(LoginActivity.this);
                            LoginActivity.this.finish();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(LoginActivity.this, "Permission denied.. Closing app", Toast.LENGTH_LONG).show();
                        // Terminates the whole process with status 1 when location is refused.
                        System.exit(1);

                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any rationale of
                        // its own.
                        token.continuePermissionRequest();
                    }
                }).check();

        // Hides the soft keyboard when a field loses focus, for example when the user moves to the
        // other field.
        dart_email.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(view);
            }
        });

        dart_password.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(view);
            }
        });

        // For links opened inside the FAQ web view, a tel: URI with this prefix also opens the
        // dialer with that URI; the superclass result is returned in every case.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    if (request.getUrl().toString().startsWith("tel:+15550100")) {

                        Intent call = new Intent(android.content.Intent.ACTION_DIAL, request.getUrl());
                        view.getContext().startActivity(call);
                        Bungee.slideLeft(LoginActivity.this);
                    }
                return super.shouldOverrideUrlLoading(view, request);

            }
        });
        // All four go through onClick, which switches on the view id; appFeedback was registered
        // earlier.
        Iframe.setOnClickListener(this);
        btClose.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        dart_forget_password.setOnClickListener(this);
    }



    /**
     * Its View parameter fits the android:onClick signature; unlike the dart_forget_password case
     * in onClick, it leaves this activity running and its tasks uncancelled.
     */
    public void gotoForgetPassword(View view){

        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
        Bungee.slideLeft(this);

    }

    /**
     * Uses the window token of the given view; the null check covers getSystemService returning no
     * manager.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Login to app
     */
    public void login(){

        // Shown before the connectivity check and hidden again on each path: below when offline,
        // in loginResponse otherwise.
        spinKitView.setVisibility(View.VISIBLE);

        ConnectivityHelper helper = new ConnectivityHelper(this);

        if(helper.isConnectedToNetwork()) {
            // Email is element 0 and password element 1 of the parameters handed to LoginApiTask.
            String[] loginParams = new String[]{
                    dart_email.getText().toString(),
                    dart_password.getText().toString()
            };
            // The task holds this activity only through a WeakReference, and the field keeps the
            // task so stopAllTasks can cancel it.
            loginApiTask = new LoginApiTask(new WeakReference<>(LoginActivity.this));
            // THREAD_POOL_EXECUTOR lets this run alongside the version check instead of queueing
            // behind it on AsyncTask's default serial executor.
            loginApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginParams);
        }else{
            spinKitView.setVisibility(View.INVISIBLE);
            Toast.makeText(LoginActivity.this,

                    getString(R.string.error_user_connection)

                    , Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handle response to login request
     * @param loginResponseObject
     * @param responseCode
     */
    public void loginResponse(LoginResponseObject loginResponseObject, int responseCode){

        // Hidden first, so every outcome below ends with the spinner gone.
        spinKitView.setVisibility(View.INVISIBLE);

        // Codes of 400 or more are reported as a connection failure; below 400 only 200 succeeds,
        // so 204 or 302, for example, get the check-credentials toast.
        if(responseCode < 400) {

            // Within a 200 response the account type is compared lower-cased, so "Rider" and
            // "RIDER" both pass, while any other type gets the rider-account toast.
            if (responseCode == 200) {

                //check if user is a rider, otherwise ask for a rider account
                if (loginResponseObject.getType().toLowerCase().equals("rider")) {

                    //check user type
                    if(loginResponseObject.getType().equals("Driver") && loginResponseObject.getType().equals("Stl")){
                        Toast.makeText(LoginActivity.this,

                                "You need a rider account",

                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginActivity.this, "Welcome back, " + loginResponseObject.getFirstName() + "!",
                                Toast.LENGTH_SHORT).show();

                        // Profile fields go to the R.string.my_pref file; apply writes
                        // asynchronously and does not hold up the database save and navigation
                        // below.
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.my_pref),MODE_PRIVATE).edit();

                        editor.putString("type", loginResponseObject.getType());
                        editor.putString("email", loginResponseObject.getEmailAddress());
                        editor.putString("user_id", loginResponseObject.getUserId());
                        editor.putString("firstname", loginResponseObject.getFirstName());
                        editor.putString("lastname", loginResponseObject.getLastName());
                        editor.putString("email", loginResponseObject.getEmailAddress());
                        editor.putString("balance", loginResponseObject.getBalance());

                        editor.apply();

                        //save data locally on device
                        String[] param = new String[]{
                                loginResponseObject.getFirstName(),
                                loginResponseObject.getLastName(),
                                loginResponseObject.getEmailAddress(),
                                FirebaseInstanceId.getInstance().getToken(),
                                loginResponseObject.getUserId(),
                                loginResponseObject.getProfilePic()
                        };

                        // The task reads the positional array by index, first name at 0 through
                        // profile picture at 5, so this order must match; index 3 is the current
                        // Firebase registration token.
                        saveLoginResponseIntoDB task = new saveLoginResponseIntoDB();

                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);

                        //continue to pickup selection screen
                        Intent intent = new Intent(getBaseContext(), PickupActivity.class);

                        // The database write runs in the background, so PickupActivity can start
                        // before it completes; finish drops the login screen from the back stack.
                        startActivity(intent);
                        Bungee.slideLeft(this);
                        finish();

                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Please login with your rider account.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Please check your email and password",
                        Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(LoginActivity.this, "Connection failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * save locally to device
     */
    public static class saveLoginResponseIntoDB extends AsyncTask<String, Void, Void>{

        /**
         * Runs off the main thread: unpacks the six positional values, stores the user through the
         * database helper and keeps the email for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... params) {
            String firstname = params[0];
            String lastname = params[1];
            String email = params[2];
            String registrationToken = params[3];
            String userId = params[4];
            String imgloc = params[5];

            AppActivity.getInstance().getDbHelper().addUser(firstname, lastname, email, registrationToken, userId, imgloc);
            // Kept in a field because doInBackground returns Void and onPostExecute needs the
            // email.
            this.email = email;

            return null;
        }

        private String email;

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the insert, so the chat client starts only once the
            // user row is written; the email is what initializeChatClient receives as its user id.
            initializeChatClient(email);
        }

        private void initializeChatClient(String userId) {
            AppActivity.getInstance().getChatClientManager().initializeChatClient(userId);
        }
    }

    /**
     * Called right before the verification intent is built in the signup handler, so the SDK has a
     * key set.
     */
    private void setupCheckmobi() {
        CheckmobiSdk.getInstance().setApiKey(CHECKMOBI_SECRET_KEY);
    }

    /**
     * An absent stored value (getString returns the null default) or an empty one falls back to
     * CHECKMOBI_SECRET_KEY.
     */
    private void retrieveLastUsedApiKey() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        String apiKey = sharedPreferences.getString(LAST_USED_API_KEY, null);
        if (!TextUtils.isEmpty(apiKey)) {
            mApiKey = apiKey;
        } else {
            mApiKey = CHECKMOBI_SECRET_KEY;
        }
    }

    /**
     * Counterpart of retrieveLastUsedApiKey: writes mApiKey under LAST_USED_API_KEY.
     */
    private void saveLastUsedApiKey() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(LAST_USED_API_KEY, mApiKey).apply();
    }

    /**
     * Binds every view field and applies fonts and the logo; onCreate relies on these fields being
     * set first.
     */
    private void setViews(){

        iv_logo = findViewById(R.id.imageView2);
        spinKitView = findViewById(R.id.spin_kit);
        appFeedback = findViewById(R.id.appFeedback);
        dart_signup = findViewById(R.id.dart_signup);
        dart_forget_password = findViewById(R.id.dart_forget_password);
        dart_email = findViewById(R.id.etEmail);
        dart_password = findViewById(R.id.etPassword);
        btLogin = findViewById(R.id.btLogin);
        Iframe = findViewById(R.id.Iframe);
        webview = findViewById(R.id.webview);
        btClose = findViewById(R.id.btClose);
        bgBlack = findViewById(R.id.bgBlack);
        appVersion = findViewById(R.id.appVersion);
        appVersion = findViewById(R.id.appVersion);
        // The label is the build_v string followed by fixed text, not the installed versionCode
        // read in checkVersion.
        appVersion.setText(getString(R.string.build_v).concat("4.0.2"));

        dart_forget_password.setTypeface(DartTextUtils.setFontMuliLight());
        dart_signup.setTypeface(DartTextUtils.setFontMuliRegular());
        dart_email.setTypeface(DartTextUtils.setFontMuliRegular());
        dart_password.setTypeface(DartTextUtils.setFontMuliRegular());

        Glide.with(this).load(R.drawable.dartlogo).into(iv_logo);

        // With a non-empty key this saves it, configures the SDK and opens verification for a
        // result under VERIFICATION_RC; otherwise it shows the dialog. The slide transition runs
        // in both cases.
        dart_signup.setOnClickListener(view -> {
            if (TextUtils.isEmpty(CHECKMOBI_SECRET_KEY)) {
                showNoApiKeyErrorDialog();
            } else {
                saveLastUsedApiKey();
                setupCheckmobi();
                startActivityForResult(CheckmobiSdk.getInstance()
                        .createVerificationIntentBuilder()
                        .build(LoginActivity.this), VERIFICATION_RC);
            }
            Bungee.slideLeft(this);
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the verification request is handled: on RESULT_OK its extras go on to
        // RegistrationActivity and this screen finishes; any other result code, such as a cancel,
        // shows a toast and stays here.
        if (requestCode == VERIFICATION_RC) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, RegistrationActivity.class).putExtras(data));
                finish();
            } else {
                Toast.makeText(LoginActivity.this, R.string.user_canceled_verification_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One-button dialog; OK only cancels it.
     */
    protected void showNoApiKeyErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(CHECKMOBI_SECRET_KEY);
        builder.setPositiveButton(getResources().getString(R.string.button_ok),
                (dialog, which) -> {
                    dialog.cancel();
                });
        builder.show();

    }

    /**
     * Check version of rider app
     */
    public void checkVersion(){


        try {

            PackageManager manager = this.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);

            version = packageInfo.versionCode;



            // Element 0 is the installed versionCode and element 1 the constant 2, both passed to
            // CheckVersionApiTask.
            Integer[] versionCodeParam = new Integer[]{version, 2};


            // Kept in a field so stopAllTasks can cancel it when the user leaves through onClick.
            checkVersionApiTask = new CheckVersionApiTask(new WeakReference<>(this));

            checkVersionApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, versionCodeParam);


        }catch (PackageManager.NameNotFoundException e){

            // If the package lookup fails, no version request is sent and only the stack trace is
            // printed.
            e.printStackTrace();
        }

    }


    /**
     * Handle version check response
     * @param response
     * @param responseCode
     */
    public void checkVersionResponse(checkVersionResponseObject response, int responseCode){

        // Status 0 shows nothing, 1 shows the minor dialog (54), and any other non-zero status,
        // for example 2 or -1, shows the major one (55); a non-200 code only gives a toast.
        if (responseCode == 200) {

            if (response.getStatus() != 0) {

                if(response.getStatus() == 1){

                    fireDialogFragment(54);
                }else{
                    fireDialogFragment(55);
                }

            }


        } else {

            Toast.makeText(this, "Connectivity Issue : Cannot change status..", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onClick(View view) {
        // Stays null for login, FAQ and close; only the feedback and forgot-password cases set it,
        // and only those leave the screen after the switch.
        Intent intent = null;

        switch (view.getId()){
            case R.id.btLogin:
                login();
                break;
            case R.id.appFeedback:
                // Mail intent with preset recipient, subject and opening text, limited by
                // setPackage to a single mail app's package.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@rider-app.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Assistance required.");
                intent.putExtra(Intent.EXTRA_TEXT, "Dear Support, ");
                intent.setPackage("com.google.android.gm");
                break;
            case R.id.Iframe:
                // JavaScript is turned on when the FAQ overlay opens; the web view, close button
                // and dark background then replace the FAQ link.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl("https://www.rider-app.example/faqs-1");
                Iframe.setVisibility(View.GONE);
                btClose.setVisibility(View.VISIBLE);
                webview.setVisibility(View.VISIBLE);
                bgBlack.setVisibility(View.VISIBLE);
                break;
            case R.id.btClose:
                // Reverses the FAQ case; the loaded page stays in the hidden web view.
                Iframe.setVisibility(View.VISIBLE);
                btClose.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
                bgBlack.setVisibility(View.GONE);
                break;
            case R.id.dart_forget_password:
                intent = new Intent(this, ForgetPasswordActivity.class);
                break;
        }

        // Leaving through an intent cancels both API tasks and finishes this activity, so neither
        // request keeps running for a screen that is gone.
        if(intent != null) {
            startActivity(intent);
            Bungee.slideLeft(this);
            stopAllTasks();
            finish();
        }
    }

    /**
     * Stop all running tasks
     */
    private void stopAllTasks(){
        // A null field means that task was never started; cancel(true) also interrupts its worker
        // thread if it is running.
        if(checkVersionApiTask != null){
            checkVersionApiTask.cancel(true);
        }

        if(loginApiTask != null){
            loginApiTask.cancel(true);
        }
    }

    /**
     * Show alert to user with regards to
     * new update available on google play
     * @param type
     */
    private void fireDialogFragment(int type) {

        // Any code other than 54 or 55 leaves fragment null, and nothing is shown.
        DialogFragment fragment = null;

        switch(type){
            case 54:
                fragment = DartMinorUpdateAvailableDialogFragment.newInstance();
                break;
            case 55:
                fragment = DartMajorUpdateAvailableDialogFragment.newInstance();
                break;
        }

        if(fragment == null)
            return;

        // Using the class name as the tag gives the minor and major dialogs distinct tags.
        String dialogTag = fragment.getClass().getName();


        fragment.show(getSupportFragmentManager(), dialogTag);
    }

    @Override
    public void onUpdateInteraction() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenrinex.darttaxi.rider")));
    }

    /**
     * Overridden to disable the back button
     */
    @Override
    public void onBackPressed(){}
}
