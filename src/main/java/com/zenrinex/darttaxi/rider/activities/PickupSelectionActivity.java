/*
 * Lets the rider pick a pickup point by typing an address, choosing from places near the current
 * fix, or taking the current GPS position. Typed text of three or more characters is debounced
 * through txtHandler, which calls queryServer one second after the last edit. Geocode results from
 * queryServer and nearby results from getNearby replace the list's adapter. Tapping the
 * current-location row reverse-geocodes the fix in useCurrent and opens DropoffActivity.
 * declareViews must run before setActionToViews, since the listeners use the bound views and the
 * SimpleLocation it creates; location updates run from onResume to onStop.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.adapters.AdapterPlaces;
import com.zenrinex.darttaxi.rider.models.GeocodeRequest;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.Place;
import com.zenrinex.darttaxi.rider.models.ReverseGeocodeRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import im.delight.android.location.SimpleLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class PickupSelectionActivity extends CustomActivity {

    /**
     * Message code for the debounced search; handleMessage matches the literal 1, so the two must
     * stay equal.
     */
    private final int TRIGGER_SEARCH = 1;
    /**
     * Each edit restarts this wait, so typing "abcd" quickly sends a single query for "abcd" 1000
     * ms after the last key.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;
    private Context mContext;

    /**
     * Null until the first successful geocode or nearby response; each such response builds a new
     * adapter instead of updating this one.
     */
    private RecyclerView.Adapter mAdapter;
    private Toolbar mtoolbar;
    /**
     * Created in declareViews and read by the permission callback and the current-location click,
     * so it must exist before setActionToViews runs.
     */
    SimpleLocation location;

    ImageView tvcurrloc;
    EditText etPickup2;
    ImageView ivPickUpIcon;
    String type;
    TextView tvCurrent;

    SpinKitView spinKitView;
    private RecyclerView recyclerView;
    private ConstraintLayout constraintLayout;
    private ImageView ivClear;
    /**
     * Created lazily the first time the text reaches search length, then reused so removeMessages
     * can cancel the earlier pending search.
     */
    private txtHandler searchHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_selection);
        // Keeps the soft keyboard closed when the screen opens, so the list is visible before the
        // rider taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mContext = this;

        // Binds the views and creates the location helper; setActionToViews below depends on both.
        declareViews();
        setActionToViews();
    }

    private void setActionToViews() {
        setSupportActionBar(mtoolbar);

        Glide.with(this)
                .load(R.drawable._lppu)
                .into(ivPickUpIcon);

        Glide.with(this)
                .load(R.drawable._scurrloc)
                .apply(new RequestOptions().centerInside())
                .into(tvcurrloc);

        // Asks for fine location. On grant it opens the settings if location is off, then loads
        // nearby places only if a fix is already known. A denial does nothing, so the list stays
        // empty until the rider types.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        if (!location.hasLocationEnabled()) {
                            SimpleLocation.openSettings(mContext);
                        }

                        // A latitude of exactly 0 counts as no fix yet, so no nearby request is
                        // sent.
                        if (location.getLatitude() != 0) {
                            getNearby(location.getLatitude(), location.getLongitude());
                        }

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) { }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system dialog without showing a custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();

        // Hides the keyboard from the layout's window whenever the layout's focus changes.
        constraintLayout.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        });

        // Closes the keyboard once the field loses focus.
        etPickup2.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                hideKeyboard(view);
            }
        });

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        tvCurrent.setOnClickListener(view -> {
            // A latitude of exactly 0 is taken as no fix, as for the nearby lookup.
            if (location.getLatitude() == 0) {
                Toast.makeText(PickupSelectionActivity.this, "Current location unavailable", Toast.LENGTH_SHORT).show();
                return;
            }
            useCurrent(location.getLatitude(), location.getLongitude());
        });

        // mAdapter is still null here, so the list shows nothing until queryServer or getNearby
        // installs an adapter.
        recyclerView.setAdapter(mAdapter);

        etPickup2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The spinner shows on every edit, deletions included, and is hidden again by any
                // search response or when the text is too short to search.
                spinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches need at least three characters; shorter text schedules none and
                // cancels any pending search.
                if (etPickup2.getText().toString().length() > 2) {
                    if (searchHandler == null) {
                        searchHandler = new txtHandler(new WeakReference<>(PickupSelectionActivity.this)
                                , new WeakReference<>(etPickup2));
                    }
                    // Drops any search still pending before scheduling a new one; this makes only
                    // the last edit in a burst reach the server.
                    searchHandler.removeMessages(TRIGGER_SEARCH);
                    searchHandler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
                } else {
                    if (searchHandler != null) {
                        searchHandler.removeMessages(TRIGGER_SEARCH);
                    }
                    spinKitView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Setting empty text runs afterTextChanged with length 0, which cancels any pending search
        // and hides the spinner.
        ivClear.setOnClickListener(view -> etPickup2.setText(""));
    }

    private void declareViews() {
        mtoolbar = findViewById(R.id.nav_action);
        location = new SimpleLocation(this);
        ivPickUpIcon = findViewById(R.id.ivPickup);
        constraintLayout = findViewById(R.id.constaintLayout);
        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);
        tvcurrloc = findViewById(R.id.tvcurrloc);
        ivClear = findViewById(R.id.ivClear);
        tvCurrent = findViewById(R.id.tvCurrent);
        etPickup2 = findViewById(R.id.etPickup2);
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Called from txtHandler on the main thread with the field's current text. It sends a geocode
     * request with the app's api_key string, and Retrofit delivers the callbacks on the main
     * thread, where the views are updated.
     */
    public void queryServer(String query) {
        new RetrofitUtils().getClient()
                .geocode(new GeocodeRequest(getString(R.string.api_key), query))
                .enqueue(new Callback<Place[]>() {

                    @Override
                    public void onResponse(Call<Place[]> call, Response<Place[]> response) {
                        spinKitView.setVisibility(View.INVISIBLE);
                        // Codes above 400 show a server error, 200 fills the list, and anything
                        // else, 400 included, shows the general error; the spinner is hidden in
                        // every case.
                        if (response.code() > 400) {
                            Toast.makeText(PickupSelectionActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 200) {
                            spinKitView.setVisibility(View.INVISIBLE);

                            Place[] places = response.body();
                            if (places != null) {
                                for (Place place : places) {
                                    // Each result is tagged "P" before the list is handed to
                                    // AdapterPlaces.
                                    place.setType("P");
                                }
                            }

                            // Replaces the whole list with this response's places instead of
                            // appending to earlier results.
                            mAdapter = new AdapterPlaces((mContext), new ArrayList<>(Arrays.asList(Objects.requireNonNull(places))));
                            recyclerView.setAdapter(mAdapter);

                        } else {
                            Toast.makeText(PickupSelectionActivity.this, "General error.. Please contact Nimbus Support.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Place[]> call, Throwable t) {
                        spinKitView.setVisibility(View.INVISIBLE);
                        // Logs the failure to standard output before showing the toast.
                        System.out.println(t.toString());
                        Toast.makeText(PickupSelectionActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the "type" preference back with its stored value, falling back to this activity's
     * type field when none is stored. It then opens PickupActivity with a slide-right transition.
     */
    public void gotoPickup(View v) {
        Intent i = new Intent(this, PickupActivity.class);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("type", sharedPref.getString("type", type));
        editor.apply();
        mContext.startActivity(i);
        Bungee.slideRight(mContext);
    }

    /**
     * Follows the same response handling as queryServer but for places around the given
     * coordinates. Unlike queryServer, it hides the spinner only on a 200 response.
     */
    public void getNearby(Double latitude, Double longitude) {
        new RetrofitUtils().getClient()
                .nearby(new ReverseGeocodeRequest(getString(R.string.api_key), latitude, longitude))
                .enqueue(new Callback<Place[]>() {

                    @Override
                    public void onResponse(Call<Place[]> call, Response<Place[]> response) {
                        // Codes above 400 toast a server error, 200 fills the list, and any other
                        // code, 400 included, toasts the general error.
                        if (response.code() > 400) {
                            Toast.makeText(PickupSelectionActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 200) {
                            spinKitView.setVisibility(View.INVISIBLE);

                            Place[] places = response.body();
                            if (places != null) {
                                for (Place place : places) {
                                    place.setType("P");
                                }
                            }

                            // Installs a new adapter, so nearby results replace whatever list was
                            // shown before.
                            mAdapter = new AdapterPlaces((mContext), new ArrayList<>(Arrays.asList(Objects.requireNonNull(places))));
                            recyclerView.setAdapter(mAdapter);

                        } else {
                            Toast.makeText(PickupSelectionActivity.this, "General error.. Please contact Nimbus Support.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Place[]> call, Throwable t) {
                        System.out.println(t.toString());
                        Toast.makeText(PickupSelectionActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates start when the screen resumes, so the fix used by the current-location
        // row keeps refreshing.
        location.beginUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the location updates that onResume started once the screen is no longer visible.
        location.endUpdates();
    }

    /**
     * Reverse-geocodes the given fix. On 200 it opens DropoffActivity with the address text as
     * "name" plus "latitude" and "longitude", and other codes toast an error.
     */
    public void useCurrent(Double latitude, Double longitude) {
        new RetrofitUtils().getClient().reverseGeocode(new ReverseGeocodeRequest(getString(R.string.api_key),
                latitude, longitude)).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (response.code() > 400) {
                    Toast.makeText(PickupSelectionActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                } else if (response.code() == 200) {
                    Message address = response.body();
                    Intent i = new Intent(mContext, DropoffActivity.class);
                    // A missing body still opens DropoffActivity, but with the coordinates only
                    // and no "name" extra.
                    if (address != null) {
                        i.putExtra("name", address.getMessage());
                    }
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    mContext.startActivity(i);
                    Bungee.slideLeft(mContext);
                } else {
                    Toast.makeText(PickupSelectionActivity.this, "General error.. Please contact Nimbus Support.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                // Failure here is logged and a toast is shown; the screen stays as it is.
                System.out.println(t.toString());
                Toast.makeText(PickupSelectionActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the given view's window token, so the view must be attached for the keyboard to close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Opens PickupActivity instead of calling super, so this activity is not finished by the back
     * press.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);
    }

    // Runs the geocode query once typing has paused for the trigger delay.
    private static class txtHandler extends Handler {
        /**
         * Weak references let a delayed message that is still queued avoid holding the activity or
         * the field in memory.
         */
        private WeakReference<EditText> etPickup;
        private WeakReference<PickupSelectionActivity> parentActivity;

        private txtHandler(WeakReference<PickupSelectionActivity> parentActivity, WeakReference<EditText> etPickup) {
            this.parentActivity = parentActivity;
            this.etPickup = etPickup;
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            // The value 1 is TRIGGER_SEARCH, the only code this handler handles.
            int id = msg.what;
            Objects.requireNonNull(parentActivity.get());
            switch (id) {
                case 1:
                    // Reads the text when the message fires rather than when it was scheduled, so
                    // the query always uses the latest input.
                    parentActivity.get().queryServer(etPickup.get().getText().toString());
                    break;
            }
        }
    }
}
