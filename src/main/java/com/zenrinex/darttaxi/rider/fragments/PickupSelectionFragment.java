/*
 * Shows a pickup-search dialog over the host activity, starting from the device location and the
 * user's typed search. It asks for fine-location permission and lists nearby places once the
 * location has a non-zero latitude. Text longer than two characters schedules a TRIGGER_SEARCH
 * message on the handler built in the constructor, so queryServer runs only after a one-second
 * pause, and each new keystroke cancels the pending message. Results from both lookups are tagged
 * "P" and replace the RecyclerView adapter. Tapping the current-location label reverse-geocodes
 * the device coordinates and opens DropoffActivity. showDialog must run first, because it sets
 * mContext, the views and location, which the handler, the callbacks, onResume and onStop all
 * read.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;
import com.zenrinex.darttaxi.rider.adapters.AdapterPlaces;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.listing.ListItem;
import com.zenrinex.darttaxi.rider.models.GeocodeRequest;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class PickupSelectionFragment extends Fragment {

    /**
     * Set from the host activity both in onAttach and in showDialog.
     */
    OnDataPass dataPasser;

    /**
     * Callback contract the host activity must implement to receive an address with its latitude
     * and longitude.
     */
    public interface OnDataPass {
        public void onDataPass(String address, double lat, double longitude);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement OnDataPass.
        dataPasser = (OnDataPass) activity;
    }

    //Showcase
    private String SHOWCASE_ID = "choosepickup";

    //Context
    private Context mContext;

    EditText etPickup2;
    TextView tvCurrent;
    ImageView tvcurrloc;
    Button btPickup;
    String type;
    private String address_pickup;



    //UI
    private RecyclerView recyclerView;
    /**
     * Stays null until the first 200 response; each successful lookup builds a fresh AdapterPlaces
     * and assigns it here.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter adapter;

    //Array
    private List<ListItem> listItems;

    //Helper
    SimpleLocation location;

    //Spinner
    SpinKitView spinKitView;
    private ScrollView scrollView;
    private  ImageView ivClear;

    // trigger next search in SEARCH_TRIGGER_DELAY_IN_MS
    private final int TRIGGER_SEARCH = 1;
    /**
     * Debounce window: the search fires one second after the last qualifying edit.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = (1000);
    /**
     * Created in the constructor. It receives the delayed TRIGGER_SEARCH messages that
     * afterTextChanged posts and cancels.
     */
    private Handler handler;

    /**
     * Builds and shows the dialog and binds its views into the fields that the text watcher,
     * handler and network callbacks later use. mContext must be an Activity that implements
     * OnDataPass.
     */
    public void showDialog(final Activity mContext, String type, double lat, double longitude) {
        this.mContext = mContext;
        dataPasser = (OnDataPass) mContext;

        //Fonts
        Typeface MuliLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Muli-Light.ttf");
        Typeface MuliRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Muli-Regular.ttf");
        Typeface MuliItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/Muli-Italic.ttf");

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_select_pickup);

        DecimalFormat df = new DecimalFormat("#.##");

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;

        //SCREEN width
        double screenWidth = dm.widthPixels * 1.0;
        // Keeps the dialog at least 310 px wide: a 300 px screen gives 310, while a 1080 px screen
        // stays 1080.
        if (screenWidth < 310) {
            screenWidth = 310;
        }
        int intScreenWidth = (int) screenWidth;

        spinKitView = dialog.findViewById(R.id.spin_kit);
        // Stays hidden until the user edits the search text. A 200 response or text too short to
        // search hides it again.
        spinKitView.setVisibility(View.INVISIBLE);

        tvcurrloc = dialog.findViewById(R.id.tvcurrloc);
        ivClear = dialog.findViewById(R.id.ivClear);

        scrollView = dialog.findViewById(R.id.scrollView);

        tvCurrent = dialog.findViewById(R.id.tvCurrent);
        etPickup2 = dialog.findViewById(R.id.etPickup2);



        // onResume and onStop call beginUpdates and endUpdates on this object, so it has to exist
        // before those hooks run.
        location = new SimpleLocation(mContext);

        //Recyclerview
        recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Nearby places are requested only after the permission is granted; a denial just shows a
        // toast.
        Dexter.withActivity((Activity) mContext)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Opens the system location settings when location is switched off, yet
                        // still tries the lookup below with whatever coordinates are cached.
                        if (!location.hasLocationEnabled()) {
                            // ask the user to enable location access
                            SimpleLocation.openSettings(mContext);
                        }

                        // A latitude of exactly 0 is taken to mean there is no fix yet, so no
                        // nearby request is sent.
                        if (location.getLatitude() != 0){
                            getNearby(location.getLatitude(), location.getLongitude());
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(mContext, "Unable to get user's location. Unable to show nearby places.", 1).show();

                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Lets the system permission prompt go ahead without showing any rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();

        tvCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same zero check as the nearby lookup before sending the coordinates.
                if (location.getLatitude() == 0) {
                    Toast.makeText(mContext, "Unable to get user's location.", Toast.LENGTH_SHORT).show();
                    return;
                }
                useCurrent(location.getLatitude(), location.getLongitude());
            }
        });

        // mAdapter is normally still null here, so the list stays empty until a lookup returns
        // 200.
        recyclerView.setAdapter(mAdapter);

        etPickup2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, including deletions and the clear button, so the spinner
                // appears on any change.
                spinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "abc" (3 characters) schedules a search, while "ab" cancels any
                // pending one and hides the spinner.
                if (etPickup2.getText().toString().length() > 2) {
                    // Removing the queued message before posting a new one means only the last
                    // edit within one second triggers a query.
                    handler.removeMessages(TRIGGER_SEARCH);
                    handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
                } else {
                    handler.removeMessages(TRIGGER_SEARCH);
                    spinKitView.setVisibility(View.INVISIBLE);
                }

            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, which cancels any pending search and
                // hides the spinner.
                etPickup2.setText("");

            }
        });

        // The dialog uses the clamped screen width and wraps its height to the content.
        dialog.getWindow().setLayout(intScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These calls override the earlier setCancelable(false), so the back button and taps
        // outside both close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

    }

    public PickupSelectionFragment(){
        // A Handler built without a Looper binds to the constructing thread's looper.
        // handleMessage reads etPickup2 when the message fires, so the query uses the current
        // text, not the text at scheduling time.
        handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case TRIGGER_SEARCH:
                        queryServer(etPickup2.getText().toString());
                        break;
                }
            }
        };
    }

    /**
     * Builds a new Retrofit client on each call and posts the API key and search text as a
     * GeocodeRequest. The response arrives asynchronously and replaces the list shown.
     */
    public void queryServer(String name){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client api = retrofit.create(Client.class);

        Call<Place[]> call = api.geocode(
                new GeocodeRequest(
                        mContext.getString(R.string.api_key),
                        name
                )
        );

        call.enqueue(new Callback<Place[]>() {
            @Override
            public void onResponse(Call<Place[]> call, retrofit2.Response<Place[]> response) {
                // Only 200 fills the list. Codes up to 400, such as 204 or 400, show the
                // general-error toast, while 401 and above show "Server error"; in both cases the
                // spinner stays visible.
                if(response.code() <= 400){
                    if(response.code() == 200){
                        spinKitView.setVisibility(View.INVISIBLE);
                        Place[] places = response.body();

                        // Every result is tagged "P" before it reaches the adapter.
                        for (Place place: places){
                            place.setType("P");
                        }

                        // Wraps the array in a new ArrayList and a new adapter, so earlier results
                        // are discarded rather than merged.
                        mAdapter = new AdapterPlaces(mContext, new ArrayList<Place>(Arrays.asList(places)));
                        recyclerView.setAdapter(mAdapter);

                    }else{
                        Toast.makeText(mContext, "General error.. Please contact Swift Support.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "Server error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Place[]> call, Throwable t) {
                // A transport failure is logged to stdout and toasted, and the spinner is left
                // visible.
                System.out.println(t.toString());
                Toast.makeText(mContext, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same request and response flow as queryServer, but posts the coordinates as a
     * ReverseGeocodeRequest to the nearby endpoint.
     */
    public void getNearby(Double lat, Double lng){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client api = retrofit.create(Client.class);

        Call<Place[]> call = api.nearby(
                new ReverseGeocodeRequest(
                        mContext.getString(R.string.api_key),
                        lat,
                        lng
                )
        );

        call.enqueue(new Callback<Place[]>() {
            @Override
            public void onResponse(Call<Place[]> call, retrofit2.Response<Place[]> response) {
                if(response.code() <= 400){
                    if(response.code() == 200){
                        spinKitView.setVisibility(View.INVISIBLE);

                        Place[] places = response.body();

                        for (Place place: places){
                            place.setType("P");
                        }

                        mAdapter = new AdapterPlaces(mContext, new ArrayList<Place>(Arrays.asList(places)));
                        recyclerView.setAdapter(mAdapter);

                    }else{
                        Toast.makeText(mContext, "General error.. Please contact Swift Support.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "Server error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Place[]> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(mContext, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


        // Starts location updates each time the fragment resumes; onStop pairs with this.
        location.beginUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();


        // Stops the updates that onResume started.
        location.endUpdates();
    }

    /**
     * Reverse-geocodes the given coordinates. On a 200 response it opens DropoffActivity with the
     * extras "name", "latitude" and "longitude".
     */
    public void useCurrent(Double lat, Double lng){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client api = retrofit.create(Client.class);

        Call<com.zenrinex.darttaxi.rider.models.Message> call = api.reverseGeocode(
                new ReverseGeocodeRequest(
                        mContext.getString(R.string.api_key),
                        lat,
                        lng
                )
        );

        call.enqueue(new Callback<com.zenrinex.darttaxi.rider.models.Message>() {
            @Override
            public void onResponse(Call<com.zenrinex.darttaxi.rider.models.Message> call, retrofit2.Response<com.zenrinex.darttaxi.rider.models.Message> response) {
                if(response.code() <= 400){
                    if(response.code() == 200){
                        com.zenrinex.darttaxi.rider.models.Message message = response.body();

                        Intent intent = new Intent(mContext, DropoffActivity.class);
                        intent.putExtra("name", message.getMessage());
                        // A boxed Double argument binds to the Serializable overload of putExtra.
                        intent.putExtra("latitude", lat);
                        intent.putExtra("longitude", lng);
                        mContext.startActivity(intent);
                        // Applies a slide-left transition right after the new activity starts.
                        Bungee.slideLeft(mContext);
                    }else{
                        Toast.makeText(mContext, "General error.. Please contact Swift Support.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "Server error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<com.zenrinex.darttaxi.rider.models.Message> call, Throwable t) {
                // As with the other calls, a failure here is logged and toasted.
                System.out.println(t.toString());
                Toast.makeText(mContext, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the dialog, but showDialog binds the dialog's own views, not
        // the views of this inflated copy.
        return inflater.inflate(R.layout.popup_select_pickup, container, false);
    }
}
