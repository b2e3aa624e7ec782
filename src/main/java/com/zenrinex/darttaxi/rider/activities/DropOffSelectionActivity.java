/*
 * Lets the rider search for a drop-off place. On open, it fetches the rider's recent places from
 * the API. Typing more than three characters schedules a geocode search that txtHandler runs one
 * second after the last change. Both responses tag each place with type "D" and replace the list
 * adapter with an AdapterPlaces that also receives the point given in the intent extras. Going
 * back finishes this screen and opens DropoffActivity with those same extras.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.adapters.AdapterPlaces;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.GeocodeRequest;
import com.zenrinex.darttaxi.rider.models.Place;
import com.zenrinex.darttaxi.rider.models.RideHistoryRequest;
import com.github.ybq.android.spinkit.SpinKitView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class DropOffSelectionActivity extends AppCompatActivity {

    private Toolbar mtoolbar;
    private ConstraintLayout constraintLayout;
    SpinKitView spinKitView;
    private ImageView ivClear;
    private ImageView ivDropOffIcon;
    TextView maxHeight;
    EditText etDropOff2;
    private RecyclerView recyclerView;
    /**
     * Null until a response arrives, so the RecyclerView starts with no adapter, and each
     * successful response replaces it.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Must equal the case 1 value in txtHandler.handleMessage, or scheduled searches are ignored.
     */
    private final int TRIGGER_SEARCH = 1;
    /**
     * Debounce window: a search fires only after the text has stayed unchanged for this long.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;
    /**
     * Intent extras holding the "name", "latitude" and "longitude" of the point passed in. Both
     * responses and onBackPressed read them.
     */
    public Bundle bundle;
    String type;
    private Context mContext;
    TextView tvLocation;
    private txtHandler searchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropoff_selection);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        bundle = getIntent().getExtras();
        declareViews();
        setActionsForViews();
        getRecent();
    }

    private void declareViews(){
        mtoolbar = findViewById(R.id.nav_action);
        constraintLayout = findViewById(R.id.constaintLayout);
        spinKitView = findViewById(R.id.spin_kit);
        ivClear = findViewById(R.id.ivClear);
        ivDropOffIcon = findViewById(R.id.ivDropOffIcon);
        maxHeight = findViewById(R.id.maxHeight);
        etDropOff2 = findViewById(R.id.etPickup2);
        tvLocation = findViewById(R.id.tvLocation);
        recyclerView = findViewById(R.id.recyclerView);
        spinKitView.setVisibility(View.INVISIBLE);
    }

    private void setActionsForViews(){
        setSupportActionBar(mtoolbar);
        Glide.with(this).load(R.drawable._lpdo).into(ivDropOffIcon);
        // Touching the background hides the keyboard. Returning true consumes the touch.
        constraintLayout.setOnTouchListener((v, event) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        });

        etDropOff2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The spinner appears on every edit. It is hidden again when the text is too
                // short, when a search returns 200 or when a search fails.
                spinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvLocation.setText("Search results");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String location = etDropOff2.getText().toString();
                // Needs at least four characters. For example, typing "Main" schedules a search,
                // and deleting back to "Mai" cancels the pending one. Each keystroke removes the
                // pending message and posts a new one, so only the last change within 1000 ms
                // triggers a query.
                if (location.length() > 3) {
                    // one handler is reused so that pending searches are replaced while typing
                    if (searchHandler == null) {
                        searchHandler = new txtHandler(new WeakReference<>(DropOffSelectionActivity.this), new WeakReference<> (etDropOff2));
                    }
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
        // Clearing the field runs afterTextChanged with empty text, which cancels any pending
        // search.
        ivClear.setOnClickListener(v ->
                etDropOff2.setText(""));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Static, with weak references, so a pending delayed message does not keep the activity or the
     * field in memory.
     */
    private static class txtHandler extends Handler { //try to avoid memory leak

        private WeakReference<DropOffSelectionActivity> parentActivity;
        private WeakReference<EditText> etDropOff2;
        txtHandler(WeakReference<DropOffSelectionActivity> parentActivity, WeakReference<EditText> etDropOff2){
            this.parentActivity = parentActivity;
            this.etDropOff2 = etDropOff2;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected when a delayed message arrives, the
            // message is ignored.
            DropOffSelectionActivity activity = parentActivity.get();
            EditText editText = etDropOff2.get();
            if (activity == null || editText == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The text is read when the message fires, not when it was scheduled, so it is
                    // always the latest input.
                    activity.queryServer(editText.getText().toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a Retrofit client on each call and posts a GeocodeRequest with the API key. A 200
     * response replaces the list. Other codes up to 400, for example 204 or 400, show the general
     * error. Codes above 400, for example 500, show "Server error". The spinner is hidden only on
     * a 200 response or on failure.
     */
    public void queryServer(String location) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())// parse Json using Gson
                .build();

        Client service = retrofit.create(Client.class);
        Call<Place[]> call3 = service.geocode(new GeocodeRequest(getString(R.string.api_key), location));
        call3.enqueue(new Callback<Place[]>() {
            @Override
            public void onResponse(@NonNull Call<Place[]> call, @NonNull Response<Place[]> response) {
                if (response.code() <= 400) {
                    if (response.code() == 200) {
                        spinKitView.setVisibility(View.INVISIBLE);
                        Place[] places = response.body();

                        for (Place place : places) {
                            // Every result is marked "D" before it reaches the adapter.
                            place.setType("D");
                        }
                        // The adapter gets a copy of the results as a list, together with a Place
                        // built from the extras' name and coordinates.
                        mAdapter = new AdapterPlaces(mContext, new ArrayList<>(Arrays.asList(places)),
                            new Place(
                                bundle.getString("name"),
                                bundle.getDouble("latitude"),
                                bundle.getDouble("longitude")
                            ));
                        recyclerView.setAdapter(mAdapter);

                    } else {
                        Toast.makeText(DropOffSelectionActivity.this, "General error.. Please contact Dart Support.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DropOffSelectionActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Place[]> call, @NonNull Throwable t) {
                System.out.println(t.toString());
                spinKitView.setVisibility(View.INVISIBLE);
                Toast.makeText(DropOffSelectionActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void gotoDropOff(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and then DropoffActivity is started with the
        // same three extras.
        super.onBackPressed();

        Intent intent = new Intent(this, DropoffActivity.class);
        intent.putExtra("name", this.bundle.getString("name"));
        intent.putExtra("latitude", bundle.getDouble("latitude"));
        intent.putExtra("longitude", bundle.getDouble("longitude"));

        SharedPreferences pref = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writes back the "type" value already stored, using the field type only when no value is
        // stored.
        editor.putString("type", pref.getString("type", type));
        editor.apply();

        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    /**
     * Uses the same flow as queryServer, but asks for recent places for the user id stored in the
     * local database. Its results keep the initial label until typing sets "Search results".
     */
    private void getRecent() {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(getString(R.string.base_url_api))
            .addConverterFactory(GsonConverterFactory.create())// parse Json using Gson
            .build();

        Client service = retrofit.create(Client.class);
        Call<Place[]> call = service.recent(new RideHistoryRequest(getString(R.string.api_key), 
                AppActivity.getInstance().getDbHelper().getUserId()));
        call.enqueue(new Callback<Place[]>() {
            @Override
            public void onResponse(Call<Place[]> call, Response<Place[]> response) {
                if (response.code() <= 400) {
                    if (response.code() == 200) {
                        spinKitView.setVisibility(View.INVISIBLE);
                        Place[] places = response.body();

                        for (Place place : places) {
                            place.setType("D");
                        }
                        mAdapter = new AdapterPlaces(mContext, new ArrayList<>(Arrays.asList(places)),
                            new Place(
                                bundle.getString("name"),
                                bundle.getDouble("latitude"),
                                bundle.getDouble("longitude")
                            ));
                        recyclerView.setAdapter(mAdapter);

                    } else {
                            Toast.makeText(DropOffSelectionActivity.this, "General error.. Please contact Dart Support.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DropOffSelectionActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Place[]> call,@NonNull Throwable t) {
                System.out.println(t.toString());
                // As in queryServer, a failure here also shows a toast.
                Toast.makeText(DropOffSelectionActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
