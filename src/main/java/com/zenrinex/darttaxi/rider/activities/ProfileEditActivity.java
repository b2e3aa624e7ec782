/*
 * Lets the rider edit their first and last name and choose a new profile picture, then saves both
 * to the server. onCreate fills the fields from the launching intent's extras and shows the stored
 * picture URL. Tapping the picture asks for storage read permission and opens the gallery, and
 * onActivityResult keeps the chosen file's path in photo. Update sends the picture upload, when a
 * path is set, together with the profile update. pendingUpdates counts the replies still awaited,
 * and whichever 200 reply brings it to zero opens ProfileActivity and finishes this screen.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.ProfileUpdate;
import com.zenrinex.darttaxi.rider.models.Rider;
import com.zenrinex.darttaxi.rider.models.UploadPicResponse;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class ProfileEditActivity extends CustomActivity {

    TextView tvNavTitle;
    TextView tvFirstname; TextView  tvLastname; TextView  tvEmail; TextView tvPassword; TextView tvEmergencycontact; TextView tvPhone;
    EditText etFirstname; EditText etLastname; EditText etEmail; EditText etPhone; EditText etDob;
    ImageView ivProfilePic;
    Button btUpdate;
    Boolean pictureChanged = false;
    /**
     * Absolute file path of the picked image, read from the MediaStore DATA column; null until a
     * pick succeeds, and while null Update sends only the profile update.
     */
    String photo;

    private Toolbar mtoolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Context mContext;
    /**
     * Count of requests from the latest Update tap whose 200 reply has not yet arrived. Both
     * success callbacks decrement it. Example with a photo: 2, the first 200 reply leaves 1, the
     * second leaves 0 and navigates. A failure or a non-200 reply leaves it above zero, so the
     * screen stays open.
     */
    private int pendingUpdates;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profileedit);

        // Kept so the anonymous callbacks and the Dexter call, which casts it to Activity, can
        // reach this activity.
        mContext = this;

        // Initializing Toolbar and setting it as the actionbar
        mtoolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mtoolbar);

        /* To handle the Navigation Drawer */
        mDrawerLayout = findViewById(R.id.drawerLayout);
        // The toggle drives the drawer from the toolbar's home button; syncState sets the icon to
        // match the drawer's current open or closed state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        /* Hide Keyboard */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The activity must be started with extras; with none this is null and the setText calls
        // below throw. A missing key gives null, which shows as empty text.
        final Bundle bundle = getIntent().getExtras();

        Typeface muli_regular= Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface muli_light= Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface muli_semibold= Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(muli_semibold);

        tvFirstname = findViewById(R.id.tvFirstname);
        tvFirstname.setTypeface(muli_regular);

        tvLastname = findViewById(R.id.tvLastname);
        tvLastname.setTypeface(muli_regular);

        tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setTypeface(muli_regular);

        etFirstname =findViewById(R.id.etFirstname);
        etFirstname.setTypeface(muli_light);
        etFirstname.setText(bundle.getString("first_name"));
        // Each edit field hides the soft keyboard when it loses focus, using the view that lost
        // focus for the window token.
        etFirstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        etLastname =findViewById(R.id.etLastname);
        etLastname.setTypeface(muli_light);
        etLastname.setText(bundle.getString("last_name"));
        etLastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        etEmail =findViewById(R.id.etEmail);
        etEmail.setTypeface(muli_light);
        // This field is shown and editable, but Update sends the email stored in the local helper,
        // so edits here are not sent.
        etEmail.setText(bundle.getString("email"));
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        ivProfilePic = findViewById(R.id.ivProfilePic);
        // Picture URL stored locally; uploadNewPic overwrites it after a successful upload. Glide
        // is given the application context, so the load follows the app's lifecycle rather than
        // this activity's.
        String profilepic = AppActivity.getInstance().getDbHelper().getProfilepic();
        System.out.println(profilepic+"Dart");
        Glide
                .with(getApplicationContext())
                .load(profilepic)
                .into(ivProfilePic);


        btUpdate = findViewById(R.id.btUpdate);
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This does nothing unless photo is set. The profile update below is enqueued
                    // straight after, so the two requests run concurrently. ProfileActivity opens
                    // only once every request started here has returned 200.
                    pendingUpdates = photo != null ? 2 : 1;
                    uploadNewPic();
                    // Sends the API key, stored user id, edited names and stored email, plus three
                    // empty strings for the remaining fields.
                    new RetrofitUtils().getClient().profileUpdate(new ProfileUpdate(getString(R.string.api_key)
                            , AppActivity.getInstance().getDbHelper().getUserId(),
                            etFirstname.getText().toString(), etLastname.getText().toString(), AppActivity.getInstance().getDbHelper().getEmail(),"","","")).enqueue(new Callback<Rider>() {
                        @Override
                        public void onResponse(Call<Rider> call, Response<Rider> response) {
                            Rider riderResponse = response.body();
                            // Only a 200 counts as success; any other code shows nothing and does
                            // not touch the pending count.
                            if(response.code()==200){
                                Toast.makeText(ProfileEditActivity.this, "Profile Updated.", Toast.LENGTH_SHORT).show();
                                if (--pendingUpdates <= 0) {
                                    startActivity(new Intent( mContext, ProfileActivity.class));
                                    Bungee.slideRight(mContext);
                                    finish();
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<Rider> call, Throwable t) {
                            System.out.println(t.toString());
                            Toast.makeText(ProfileEditActivity.this,"error :(",Toast.LENGTH_SHORT).show();
                        }
                    });

            }
        });

        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePic();
            }
        });


    }


    // Override Navigation Drawer Default Hamburger Action behaviour
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        // Lets the drawer toggle consume the home-button tap before the default handling runs.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens ProfileActivity with a slide-right animation without finishing, so this screen stays
     * on the back stack beneath it.
     */
    public void gotoPrevious(View view) {
        startActivity(new Intent( mContext, ProfileActivity.class));
        Bungee.slideRight(mContext);

    }

    /**
     * super is not called, so this activity is not finished; ProfileActivity is started on top of
     * it instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent( mContext, ProfileActivity.class));
        Bungee.slideRight(mContext);
    }

    /**
     * On grant, opens the gallery picker with request code 1, which onActivityResult checks for.
     * On denial, only a toast is shown.
     */
    public void changePic() {
        Dexter.withActivity((Activity) mContext)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // The literal 1 is the value of Toast.LENGTH_LONG.
                        Toast.makeText(mContext,"Permission denied.. Unable to select new profile picture.", 1).show();
                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   PermissionToken token) {
                        // Continues straight to the system permission dialog without showing any
                        // custom rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image's file path; Update then uploads it through uploadNewPic.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Looks up the file path for the returned content URI. Column 0 is the only projected
            // column, DATA.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // If the cursor is null or has no row, photo keeps its previous value.
            if (cursor != null && cursor.moveToFirst()) photo = cursor.getString(0);
            if (cursor != null) cursor.close();
        }
    }

    public void uploadNewPic(){
        if(photo!=null){
            File file = new File(photo);
            try {
                // Compresses into a new file. If compression throws, file still points at the
                // original image, which is then uploaded uncompressed.
                file = new Compressor(mContext).compressToFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Multipart body: the image under the form field profile_pic, with the API key and
            // user id as plain-text parts.
            RequestBody photoBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part photoPart = MultipartBody.Part.createFormData("profile_pic", file.getName(), photoBody);
            RequestBody apiKeyBody = RequestBody.create(MediaType.parse("text/plain"), getString(com.zenrinex.darttaxi.rider.R.string.api_key));
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(AppActivity.getInstance().getDbHelper().getUserId()));

            new RetrofitUtils().getClient().uploadImage(apiKeyBody, userIdBody, photoPart).enqueue(new Callback<UploadPicResponse>() {
                @Override
                public void onResponse(Call<UploadPicResponse> call, Response<UploadPicResponse> response) {
                    UploadPicResponse uploadResponse = response.body();
                    System.out.println(response.toString());
                    if(response.code()==200){
                        // Stores the returned URL locally, so the next read of the stored picture,
                        // as in onCreate, gets the new image.
                        AppActivity.getInstance().getDbHelper().updateProfilePic(uploadResponse.getUrl());
                        Toast.makeText(getApplicationContext(),"Successfully uploaded image.",Toast.LENGTH_SHORT).show();
                        // Unlike the profile-update path, this path opens ProfileActivity without
                        // the slide animation.
                        if (--pendingUpdates <= 0) {
                            Intent intent = new Intent(ProfileEditActivity.this, ProfileActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadPicResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(getApplicationContext(),"error :(",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Hides the soft keyboard for the window that v belongs to; flag 0 means no extra hide
     * conditions.
     */
    public void hideKeyboard(View v){
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
