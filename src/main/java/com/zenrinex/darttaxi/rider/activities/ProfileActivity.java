/*
 * Shows the signed-in rider's profile. onCreate styles the labels with bundled Muli fonts, loads
 * the stored photo URL with Glide, and posts a ProfileRequest built from the api_key string and
 * the stored email, filling the value fields from the returned Rider. A 304 reply logs the rider
 * out and opens LoginActivity. Tapping the phone field opens a change-number dialog whose Next
 * button launches the Checkmobi verification screen; onActivityResult then sends the verified
 * number and restarts this screen. Leaving through back or gotoPrevious opens PickupActivity and
 * saves the shown first and last names to shared preferences.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.checkmobi.sdk.CheckmobiSdk;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.ChangeNumberVerification;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.ProfileRequest;
import com.zenrinex.darttaxi.rider.models.Rider;
import com.github.ybq.android.spinkit.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

/**
 * View fields are assigned in onCreate and in setViews and setViews2, so every click handler
 * depends on onCreate having run first.
 */
public class ProfileActivity extends CustomActivity {

    private Context mContext;
    private Toolbar mtoolbar;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * tvText1 to tvText6 and tvCC hold the fetched profile values, and other code reads them back
     * as its data: the edit button, the change-number result and both back paths.
     */
    TextView tvFirstname, tvLastname, tvDob, tvGender, tvPhone, tvEmail, tvPassword, tvEmergencycontact, tvText1, tvText2, tvText3, tvText4, tvText5, tvText6, tvText8, tvNavTitle, tvCC, tvTextChange;
    ConstraintLayout ChangeNumberPopup, bgBlack, changeNumber;
    Button btEdit, btCancel, Next, btNext;
    /**
     * Holds the change-number dialog. Its Cancel and Next handlers dismiss it through this field,
     * which setActions assigns before show(), so it is set by the time either button can be
     * tapped.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    int selectedPayment = 1;
    SimpleDateFormat simpleDateFormat;
    ImageView ivProfilePic;
    /**
     * Made visible when the profile request is sent and hidden only on a 200 reply.
     */
    SpinKitView spinKitView;

    private static final String CHECKMOBI_SECRET_KEY = "YOUR_CHECKMOBI_SECRET_KEY";
    private static final String LAST_USED_API_KEY = "YOUR_CHECKMOBI_SECRET_KEY";
    private final static String SHARED_PREFS_FILE = "android_checkmobi_sample_prefs";
    /**
     * Static, so the value loaded by retrieveLastUsedApiKey is shared by every instance of this
     * activity in the process.
     */
    private static String mApiKey = CHECKMOBI_SECRET_KEY;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the Checkmobi result.
     */
    private static final int VERIFICATION_RC = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);
        mContext = this;
        // setViews and setViews2 both bind tvText5, which setActions needs before it can attach
        // the change-number listener; the later lookup of tvText5 returns the same view, so the
        // listener stays.
        setViews();
        setViews2();
        setActions();
        retrieveLastUsedApiKey();

        // createFromAsset throws if a font file is missing from assets, which would abort
        // onCreate.
        Typeface muli = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface muliLight = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface muliSemi = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(muliSemi);
        tvFirstname = findViewById(R.id.tvFirstname);
        tvFirstname.setTypeface(muli);
        tvLastname = findViewById(R.id.tvLastname);
        tvLastname.setTypeface(muli);
        tvDob = findViewById(R.id.tvDob);
        tvDob.setTypeface(muli);
        tvGender = findViewById(R.id.tvGender);
        tvGender.setTypeface(muli);
        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setTypeface(muli);
        tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setTypeface(muli);
        tvPassword = findViewById(R.id.tvPassword);
        tvPassword.setTypeface(muli);
        tvEmergencycontact = findViewById(R.id.tvEmergencycontact);
        tvEmergencycontact.setTypeface(muli);

        tvText8 = findViewById(R.id.tvText8);
        tvText8.setTypeface(muliLight);
        // Opens EmergencyContactActivity and finishes this screen, unlike gotoEmergency, which
        // leaves it on the back stack.
        tvText8.setOnClickListener((view1) -> {
            startActivity(new Intent(mContext, EmergencyContactActivity.class));
            Bungee.slideLeft(mContext);
            finish();
        });

        // Shows the stored emergency contact number when there is one; any exception from the
        // lookup is swallowed and the layout's default text stays.
        try
        {
            if(AppActivity.getInstance().getDbHelper().getEm().getPhone_no() != null){
                tvText8.setText(AppActivity.getInstance().getDbHelper().getEm().getPhone_no());
            }
        }catch (Exception e){}

        tvText1 = findViewById(R.id.tvText1);
        tvText1.setTypeface(muliLight);
        tvText2 = findViewById(R.id.tvText2);
        tvText2.setTypeface(muliLight);
        tvText3 = findViewById(R.id.tvText3);
        tvText3.setTypeface(muliLight);
        tvText4 = findViewById(R.id.tvText4);
        tvText4.setTypeface(muliLight);
        tvCC = findViewById(R.id.tvCC);
        tvCC.setTypeface(muliLight);
        tvText5 = findViewById(R.id.tvText5);
        tvText5.setTypeface(muliLight);
        tvText6 = findViewById(R.id.tvText6);
        tvText6.setTypeface(muliLight);

        CircleImageView ivProfilePic = findViewById(R.id.ivProfilePic);

        String photo_url = AppActivity.getInstance().getDbHelper().getProfilepic();
        System.out.println("Profile "+ photo_url + " Dart");
        // Loaded asynchronously with the application context, so the image request follows the
        // application's lifecycle, not this activity's.
        Glide
                .with(getApplicationContext())
                .load(photo_url)
                .into(ivProfilePic);

        spinKitView.setVisibility(View.VISIBLE);
        RetrofitUtils retrofitUtils = new RetrofitUtils();
        // The rider is identified by the email kept in the local database helper.
        ProfileRequest profile = new ProfileRequest(getString(R.string.api_key), AppActivity.getInstance().getDbHelper().getEmail());
        Call<Rider> call = retrofitUtils.getClient().riderProfile(profile);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers callbacks on
        // the main thread, so the handlers update views directly.
        call.enqueue(new Callback<Rider>() {
            @Override
            public void onResponse(Call<Rider> call, Response<Rider> response) {
                Rider rider = response.body();
                // Only a 200 reply fills the fields and hides the spinner; with any other code, or
                // on failure, the spinner stays visible.
                if (response.code() == 200) {
                    spinKitView.setVisibility(View.INVISIBLE);
                    tvText1.setText(rider.getFirstName());
                    tvText2.setText(rider.getLastName());
                    tvText3.setText(rider.getDOB());
                    tvText4.setText(rider.getGender());
                    tvCC.setText(rider.getCountryCode());
                    tvText5.setText(rider.getPhone_No());
                    tvText6.setText(rider.getEmail());
                } else if (response.code() == 304) {
                    // The account is active on another device
                    Toast.makeText(ProfileActivity.this, "Account logged in into multiple device detected!. You will be log out.", Toast.LENGTH_LONG).show();

                    // The local session is cleared before LoginActivity starts, and this screen is
                    // finished so back cannot return to it.
                    AppActivity.getInstance().getDbHelper().logoutUser();
                    Intent intent=new Intent(ProfileActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // Other statuses are shown only as the bare code; for example, a 500 reply
                    // shows the toast "500".
                    Toast.makeText(ProfileActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Rider> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(ProfileActivity.this,"error :(", Toast.LENGTH_SHORT).show();
            }
        });

        btEdit = findViewById(R.id.btEdit);
        // Passes the values currently displayed rather than fresh server data, so tapping Edit
        // before the reply arrives sends the layout's default text. The phone number is not
        // passed; it changes only through the verification flow.
        btEdit.setOnClickListener((view1) -> {
            Intent editProfile = new Intent(mContext, ProfileEditActivity.class);
            editProfile.putExtra("first_name", tvText1.getText().toString());
            editProfile.putExtra("last_name", tvText2.getText().toString());
            editProfile.putExtra("dob", tvText3.getText().toString());
            editProfile.putExtra("gender", tvText4.getText().toString());
            editProfile.putExtra("email", tvText6.getText().toString());
            startActivity(editProfile);
            finish();
            Bungee.slideLeft(mContext);
        });

        ChangeNumberPopup = findViewById(R.id.ChangeNumberPopup);
        bgBlack = findViewById(R.id.bgBlack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        // Lets the drawer toggle consume the home button first; the null check sends items
        // straight to the superclass when no toggle has been set up.
        if (mToggle != null && mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens PickupActivity without finishing this activity, then saves the shown first and last
     * names under firstname and lastname in the my_pref preferences; apply writes them
     * asynchronously.
     */
    public void gotoPrevious(View view) {
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);
        String password = tvText1.getText().toString();
        String password2 = tvText2.getText().toString();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firstname", password);
        editor.putString("lastname", password2);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back is overridden without calling super, so this activity is not finished; it does the
        // same navigation and name saving as gotoPrevious.
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);

        String password = tvText1.getText().toString();
        String password2 = tvText2.getText().toString();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firstname", password);
        editor.putString("lastname", password2);
        editor.apply();
    }

    public void gotoProfile(View view) {
        // Starts a second ProfileActivity on top of this one, which is left running, and the new
        // one fetches the profile again.
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void gotoEmergency(View view) {
        startActivity(new Intent(mContext, EmergencyContactActivity.class));
        Bungee.slideLeft(mContext);
    }


    public void gotoChangePassword(View view) {
        startActivity(new Intent(mContext, ChangePasswordActivity.class));
        Bungee.slideLeft(mContext);
    }



    /**
     * Binds tvText5 so setActions can attach its listener; setViews2 repeats the same lookup.
     */
    private void setViews() {
        tvText5 = findViewById(R.id.tvText5);
    }

    /**
     * Sets the SDK key from the constant, not from mApiKey. It is called right before the
     * verification intent is built.
     */
    private void setupCheckmobi() {
        CheckmobiSdk
                .getInstance()
                .setApiKey(CHECKMOBI_SECRET_KEY);
    }

    // Falls back to the built-in key when no key was saved
    private void retrieveLastUsedApiKey() {
        // Uses its own preferences file, separate from my_pref. An empty saved string counts as
        // unsaved because the check is TextUtils.isEmpty.
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        String apiKey = sp.getString(LAST_USED_API_KEY, null);
        if (!TextUtils.isEmpty(apiKey)) {
            mApiKey = apiKey;
        } else {
            mApiKey = CHECKMOBI_SECRET_KEY;
        }
    }

    private void saveLastUsedApiKey() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, unlike the apply used when saving
        // names.
        sp.edit().putString(LAST_USED_API_KEY, mApiKey).commit();
    }

    public void setViews2() {
        this.tvText5 = this.findViewById(R.id.tvText5);
    }

    public void setActions() {
        // Each tap inflates a new popup_change_number view and builds a new dialog, which replaces
        // the one stored in alertDialog.
        tvText5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent because the AlertDialog supplies the container, so
                // layout params on the popup's root view are ignored.
                View view2 = inflater.inflate(R.layout.popup_change_number, null);
                builder.setView(view2);
                Button btCancel = view2.findViewById(R.id.btCancel);
                TextView tvTitle = view2.findViewById(R.id.tvTitle);
                TextView tvTextChange = view2.findViewById(R.id.tvTextChange);
                tvTitle.setText(getResources().getString(R.string.tvTitle));
                tvTextChange.setText(getResources().getString(R.string.tvTextChange));

                btCancel.setText(getResources().getString(R.string.btCancel));
                Button btNext = view2.findViewById(R.id.btNext);

                btNext.setText(getResources().getString(R.string.btNext));

                btCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();

                    }
                });

                // Starts the Checkmobi number verification flow
                btNext.setOnClickListener((view1) -> {
                    // Tests the key constant rather than mApiKey.
                    if (TextUtils.isEmpty(CHECKMOBI_SECRET_KEY)) {
                        showNoApiKeyErrorDialog();
                    } else {
                        // Persists mApiKey and configures the SDK before launching; the
                        // verification screen reports back through onActivityResult with
                        // VERIFICATION_RC.
                        saveLastUsedApiKey();
                        setupCheckmobi();
                        startActivityForResult(CheckmobiSdk
                                .getInstance()
                                .createVerificationIntentBuilder()
                                .build(ProfileActivity.this), VERIFICATION_RC);
                    }
                    // The dialog is dismissed in both branches, including right after the error
                    // dialog is shown.
                    alertDialog.dismiss();
                    Bungee.slideLeft(mContext);

                });
                alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the verified number is sent with changeNumber, then a fresh ProfileActivity
        // is started, so onCreate refetches the profile with the new number. Any other result,
        // including back from the verification screen, only shows a toast.
        if (requestCode == VERIFICATION_RC) {
            switch (resultCode) {
                case RESULT_OK:
                    // Sends the country code currently shown in tvCC together with the number that
                    // the verification screen returned in the phone_number extra; the account is
                    // identified by the stored email.
                    new RetrofitUtils().getClient().changeNumber(new ChangeNumberVerification(getString(R.string.api_key),
                            AppActivity.getInstance().getDbHelper().getEmail(), tvCC.getText().toString(),
                            data.getStringExtra("phone_number"))).enqueue(new Callback<Message>() {
                        @Override
                        public void onResponse(Call<Message> call, Response<Message> response) {
                            // Runs on any HTTP response, error codes included, because only
                            // onFailure is handled as an error. The new instance refetches the
                            // profile, and finishing this one keeps a single copy on the stack.
                            Intent i = new Intent(ProfileActivity.this, ProfileActivity.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onFailure(Call<Message> call, Throwable t) {
                            Toast.makeText(ProfileActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                default:
                    Toast.makeText(this, R.string.user_canceled_verification_message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    protected void showNoApiKeyErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        // The message is the key constant itself, and the OK button only cancels the dialog.
        builder.setMessage(CHECKMOBI_SECRET_KEY);
        builder.setPositiveButton(getResources().getString(R.string.button_ok), (dialogInterface, i) -> dialogInterface.cancel());
        builder.show();
    }

}
