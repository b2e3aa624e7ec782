/*
 * Drives the drop-off step of a ride booking. The rider pans a map under a fixed pin, the address
 * at the map centre is looked up, and a fare quote is requested for the pickup and that point.
 * onCreate asks for the map, and onMapReady reads the intent extras. With only a pickup it starts
 * an AsyncTask lookup whose result comes back through airportApiTaskResponse; with a drop-off too
 * it shows both points. After each camera settle, a one-second timer calls reverseGeo, which
 * stores the drop-off in pickup, latitude and longitude. The drop-off button then runs
 * checkActive, showQuote and retrofitMethod, which fills the price fields and shows
 * ChooseFareFragment, whose choice returns through onDataPass to open a summary screen.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zenrinex.darttaxi.rider.AsyncTasks.AirportMapsApiTask;
import com.zenrinex.darttaxi.rider.DialogFragments.AirportAlertDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.AlertDialogInterface;
import com.zenrinex.darttaxi.rider.Objects.AirportMapsResponseObject;
import com.zenrinex.darttaxi.rider.Objects.quotationObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.fragments.ChooseFareFragment;
import com.zenrinex.darttaxi.rider.models.ActiveTripRequest;
import com.zenrinex.darttaxi.rider.models.ActiveTripResponse;
import com.zenrinex.darttaxi.rider.models.MapContributeRequest;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.QuoteResponse;
import com.zenrinex.darttaxi.rider.models.ReverseGeocodeRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import im.delight.android.location.SimpleLocation;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Implements the map-ready callback, the fare-choice callback from ChooseFareFragment (onDataPass)
 * and AlertDialogInterface (onAirportReady). Most state lives in package-private fields that
 * callbacks fill in and later intents read, so the order in which callbacks arrive decides what
 * each outgoing intent carries.
 */
public class DropoffActivity extends AppCompatActivity implements OnMapReadyCallback, ChooseFareFragment.OnDataPass,
        AlertDialogInterface {

    /**
     * Null until onMapReady. airportApiTaskResponse, drawMarkers, reverseGeo and centerMap all
     * dereference it, so they must run after the map is ready.
     */
    private GoogleMap mMap;
    /**
     * Fare dialog, replaced by a new instance on every successful quote.
     */
    ChooseFareFragment alert;
    private Context mContext;
    /**
     * Holds the drop-off address text, not the pickup. It is set from the dName extra or by a
     * successful reverse-geocode, sent as dName by onDataPass, and sent as the drop-off name in
     * the quote request.
     */
    String pickup;
    Button btDropoff;
    Bundle bundleFromPickup;
    SimpleLocation location;
    /**
     * Rider balance copied from the last quote response. It starts at 0.0 and is forwarded to the
     * summary screen.
     */
    Double balance=0.0;

    /**
     * Drop-off coordinates, always set together with pickup. drawMarkers sets them to 0.0 when
     * only a pickup is known, and showQuote treats 0.0 as no drop-off chosen.
     */
    Double latitude;
    Double longitude;
    /**
     * Only assigned here, so summary screens always receive 0 for free from this activity.
     */
    int free = 0;
    int stl_dist;
    int kb_lock;
    int bsp;

    /**
     * Fare fields copied from the latest quote. All stay null until a quote succeeds, and
     * onBackPressed and onDataPass forward whatever they hold at that moment.
     */
    Double taxi;
    Double xl;
    Double around;
    Double car;

    Double car_disc;
    Double xl_disc;
    Double stl_disc;

    Double discount;
    Double stl;

    Integer dist_stat;
    /**
     * Quote id from the last successful quote, forwarded as quote_id.
     */
    Integer quote_id;

    private Handler mTimerHandler = new Handler();
    private Timer mTimer1;
    private TimerTask mTt1;
    String type;

    SpinKitView spinKitView;

    /**
     * Time strings from the quote, forwarded unchanged to the summary screen.
     */
    String timeToTaxi;
    String timeToCar;
    long min_time;

    double km;

    TextView tvEmail;
    /**
     * Set by the first reverseGeo call, so the camera-move listener is installed only once.
     */
    Boolean checkFirst = false;

    TextView tvDropoff2,tvPickup2;
    Button locButton;
    AlertDialog.Builder builder;

    EditText locName, locDesc, locAdd;
    AlertDialog alertDialog;

    ImageView ivProfilePic;
    TextView cancelBtn;

    TextView creditNumberNav;
    /**
     * Held so stopAllTasks can cancel a lookup that is still running when the rider goes back.
     */
    private AirportMapsApiTask airportTask;

    ImageView dropPin;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Pickup replacement from a 200 airport response. The intent builders other than the tvPickup2
     * click, and the quote request, test p2Lat for null to decide whether to prefer these over the
     * intent extras.
     */
    private String newPickupLocation;
    private Double p2Lat;
    private Double p2Lng;
    /**
     * Both are set only by a 200 airport response, and moveDropOffMarker needs both before it
     * runs.
     */
    LatLng newPickUpPosition;
    LatLng dropOffPosition;
    Marker pickupMarker;

    private ActionBarDrawerToggle mToggle;

    Button btCloseMap;

    /**
     * Pending one-second timer from the camera-idle listener. It is cancelled whenever the camera
     * settles again.
     */
    Timer t;
    /**
     * Visible-region corners from the latest camera-idle event. The timer reads these fields when
     * it fires, not the values they had when it was scheduled.
     */
    LatLng ne;
    LatLng sw;
    /**
     * Corner coordinates as last recorded. ne1 being null marks the first idle event, which only
     * records the corners and never looks up an address.
     */
    Double ne1;
    Double ne2;
    Double sw1;
    Double sw2;

    Button add_mapper;
    Button cancelButton, mapButtonSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropoff);
        // The spinner starts hidden. The drop-off button shows it, and it is hidden again when a
        // check or quote fails or a quote arrives.
        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);

        bundleFromPickup = getIntent().getExtras(); //Get data from previous activity

        // Kept as a field because the network and permission callbacks use it both as a Context
        // and, cast, as the Activity.
        mContext = this;

        btDropoff = findViewById(R.id.btDropoff);
        tvDropoff2 = findViewById(R.id.tvDropoff2);
        tvPickup2 = findViewById(R.id.tvPickup2);
        cancelBtn = findViewById(R.id.cancelBtn);
        locButton = findViewById(R.id.locButton);
        dropPin = findViewById(R.id.dropPin);
        locName = findViewById(R.id.locName);
        locDesc =  findViewById(R.id.locDesc);
        locAdd =  findViewById(R.id.locAdd);
        btCloseMap = findViewById(R.id.btCloseMap);
        cancelButton = findViewById(R.id.cancelButton);
        mapButtonSubmit = findViewById(R.id.mapButtonSubmit);
        add_mapper = findViewById(R.id.add_mapper);

        // The drop-off button is shown only when an address is already displayed; otherwise it
        // stays hidden until onMapReady shows a chosen drop-off or reverseGeo succeeds.
        if (tvDropoff2.getText().toString().isEmpty()){
            btDropoff.setVisibility(View.INVISIBLE);
        }
        else
            btDropoff.setVisibility(View.VISIBLE);

        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), 0);
        SharedPreferences.Editor editor = sp.edit();
        sp.getString("type",type);
        editor.apply();


        // getMapAsync calls onMapReady on the main thread, so all map setup waits for that call.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null){
            mapFragment.getMapAsync(this);
        }
    }



    private void hideItem()
    {
        NavigationView navigationView = findViewById(R.id.navigation_menu);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_action).setVisible(false);
    }


    /**
     * Handles the result of the lookup started in onMapReady. On 200, the response address and
     * coordinates replace the pickup, a dialog shows the response title, details and image, and
     * the camera centres on the new pickup at zoom 17. On 202, drawMarkers sets up the normal
     * pickup view instead. Any other code leaves the map untouched.
     */
    public void airportApiTaskResponse(AirportMapsResponseObject airportResponse, int responseCode) {
        if (responseCode == 200) {
            tvPickup2.setText(airportResponse.getpAddress());
            newPickupLocation = airportResponse.getpAddress();
            p2Lat = airportResponse.getpLat();
            p2Lng = airportResponse.getpLong();
            FragmentManager fm = getSupportFragmentManager();
            AirportAlertDialogFragment airportAlertDialogFragment = AirportAlertDialogFragment.newInstance(
                    airportResponse.getTitle(), airportResponse.getDetails(), airportResponse.getImgUrl());

            airportAlertDialogFragment.show(fm, "Airport dialog fragment");

            newPickUpPosition = new LatLng(p2Lat, p2Lng);

            // Needs mMap. That is available here because the task is only started from onMapReady.
            pickupMarker =  mMap.addMarker(new MarkerOptions().position(newPickUpPosition)
                    .title("Pick-up here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newPickUpPosition, 17));

            // Provisional drop-off 0.001 degrees north and east of the new pickup, about 111 m
            // north, used later by moveDropOffMarker. For a pickup at 10.0, 20.0 it is 10.001,
            // 20.001.
            dropOffPosition = new LatLng(p2Lat + 0.001, p2Lng + 0.001);
        } else if (responseCode == 202){
            drawMarkers();
        }

    }

    /**
     * Sets up the map for the non-airport case. It lifts the pin and map padding above the
     * drop-off button, requests location permission, and places the pickup marker and camera from
     * the intent extras.
     */
    private void drawMarkers(){
        //Move map location up
        btDropoff.measure( 0, 0 );       //must call measure!
        // measure(0, 0) uses unspecified size specs, so the button reports its natural height even
        // before layout; otherwise the measured height would still be 0 here. With a 150 px button
        // the offset is 200 px.
        int height = btDropoff.getMeasuredHeight() + 50;
        ImageView pin = findViewById(R.id.dropPin);

        ConstraintLayout.LayoutParams mapControlPosition = (ConstraintLayout.LayoutParams)pin.getLayoutParams();
        mapControlPosition.setMargins(0, 0, 0, height);
        pin.setLayoutParams(mapControlPosition);

        // Uses the same bottom offset as the pin, so the map's centre area and the pin both sit
        // clear of the button.
        mMap.setPadding(0,0,0,height);


        // Dexter shows the system prompt if needed and calls one of the listener methods with the
        // outcome.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        // The client is created only here. centerMap is reachable only through
                        // locButton, which is wired just below, so it never sees the client null.
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);

                        locButton.setOnClickListener(v -> {
                            centerMap();
                        });

                        // Called only after the grant, because setMyLocationEnabled throws a
                        // SecurityException without the permission.
                        mMap.setMyLocationEnabled(true);

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // Without permission the recenter button is hidden, since centerMap would
                        // have no client.
                        locButton.setVisibility(View.INVISIBLE);
                        permissionDeniedResponse.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest,
                                                                   PermissionToken permissionToken) {
                        // Skips any rationale UI and lets the system prompt proceed.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

        // Pickup only: the drop-off fields are cleared to an empty name and 0.0 coordinates, and
        // the camera opens 0.001 degrees north and west of the pickup.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && !getIntent().hasExtra("dName")) {
            pickup="";
            latitude=0.0;
            longitude=0.0;
            tvPickup2.setText(bundleFromPickup.getString("name"));
            LatLng pickupLatLng = new LatLng(bundleFromPickup.getDouble("latitude",0),
                    bundleFromPickup.getDouble("longitude",0));
            LatLng pickupLatLngZoom = new LatLng(bundleFromPickup.getDouble("latitude",0) + 0.001,
                    bundleFromPickup.getDouble("longitude",0) - 0.001);


            pickupMarker =  mMap.addMarker(new MarkerOptions().position(pickupLatLng)
                    .title("Pick-up here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLngZoom, 17));

        }else if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && getIntent().hasExtra("dName") && getIntent().hasExtra("dLongitude") && getIntent().hasExtra("dLatitude")){
            // Pickup and drop-off both supplied: the drop-off fields come from the extras, both
            // addresses are shown, and the camera centres on the drop-off at zoom 17.
            pickup = bundleFromPickup.getString("dName");
            latitude = bundleFromPickup.getDouble("dLatitude");
            longitude = bundleFromPickup.getDouble("dLongitude");
            tvPickup2.setText(bundleFromPickup.getString("name"));
            tvDropoff2.setText(bundleFromPickup.getString("dName"));

            LatLng pickupLatLng = new LatLng(bundleFromPickup.getDouble("latitude",0),
                    bundleFromPickup.getDouble("longitude",0));

            pickupMarker =  mMap.addMarker(new MarkerOptions().position(pickupLatLng)
                    .title("Pick-up here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));

            LatLng dropOffLatLng = new LatLng(bundleFromPickup.getDouble("dLatitude",0),
                    bundleFromPickup.getDouble("dLongitude",0));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pickupLatLng);
            builder.include(dropOffLatLng);

            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height1 = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (Math.min(width, height1) * 0.20);
            CameraUpdateFactory.newLatLngBounds(bounds, width, height1, padding);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dropOffLatLng, 17));
        }else {
            // Without the required extras the rider is sent back to pickup selection; this
            // activity is not finished here.
            Intent intent = new Intent(mContext, PickupActivity.class);
            startActivity(intent);
        }

        // Reopens pickup selection with the pickup from the original intent, not the airport
        // replacement.
        tvPickup2.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PickupActivity.class);
            intent.putExtra("name", bundleFromPickup.getString("name"));
            intent.putExtra("latitude", bundleFromPickup.getDouble("latitude",0));
            intent.putExtra("longitude", bundleFromPickup.getDouble("longitude",0));
            startActivity(intent);
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because every later map call goes through the field.
        mMap = googleMap;

        bundleFromPickup = getIntent().getExtras(); //Get data from previous activity

        // Pickup only: the map is left for airportApiTaskResponse to fill in. It adds the new
        // pickup on 200 or calls drawMarkers on 202.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && !getIntent().hasExtra("dName")) {
            Double params[] = {bundleFromPickup.getDouble("latitude"), bundleFromPickup.getDouble("longitude")};
            // The task holds the activity only weakly, so a pending lookup does not keep a closed
            // activity in memory. Results arrive through airportApiTaskResponse.
            airportTask = new AirportMapsApiTask(new WeakReference<>(DropoffActivity.this));
            airportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        } else if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && getIntent().hasExtra("dName") && getIntent().hasExtra("dLongitude") && getIntent().hasExtra("dLatitude")) {

            // Same extras case as in drawMarkers, except that a pickup already replaced by an
            // airport response takes precedence. The drop-off button is shown at once, since a
            // drop-off is known.
            pickup = bundleFromPickup.getString("dName");
            latitude = bundleFromPickup.getDouble("dLatitude");
            longitude = bundleFromPickup.getDouble("dLongitude");
            if (newPickupLocation != null) {
                tvPickup2.setText(newPickupLocation);
            } else {
                tvPickup2.setText(bundleFromPickup.getString("name"));
            }

            tvDropoff2.setText(bundleFromPickup.getString("dName"));
            btDropoff.setVisibility(View.VISIBLE);

            LatLng pickupLatLng;
            if (p2Lat != null) {
                pickupLatLng = new LatLng(p2Lat, p2Lng);
            } else {
                pickupLatLng = new LatLng(bundleFromPickup.getDouble("latitude", 0),
                        bundleFromPickup.getDouble("longitude", 0));
            }


            pickupMarker = mMap.addMarker(new MarkerOptions().position(pickupLatLng)
                    .title("Pick-up here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));

            LatLng dropOffLatLng = new LatLng(bundleFromPickup.getDouble("dLatitude", 0),
                    bundleFromPickup.getDouble("dLongitude", 0));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pickupLatLng);
            builder.include(dropOffLatLng);

            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (Math.min(width, height) * 0.20);
            CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dropOffLatLng, 17));

        } else {
            // Missing extras: back to pickup selection, as in drawMarkers.
            Intent intent = new Intent(mContext, PickupActivity.class);
            startActivity(intent);
        }

        // A local lookup of the same spinner the field holds, captured by the click listener
        // below.
        SpinKitView spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);

        // Each press first checks for an active trip; only if none is found does the quote request
        // follow.
        btDropoff.setOnClickListener(view -> {
            spinKitView.setVisibility(View.VISIBLE);
            checkActive();
        });


        // Wait a second after the camera settles before looking up the address at its centre
        mMap.setOnCameraIdleListener(() -> {

            // Read on the main thread inside the idle callback. The timer thread later reads ne
            // and sw from the fields.
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            ne = bounds.northeast;
            sw = bounds.southwest;

            // Cancelling the previous timer drops its pending check and ends its thread. Quick
            // successive settles therefore produce at most one lookup, one second after the last
            // settle.
            if ( t != null ) {
                t.purge();
                t.cancel();
            }

            // The first settle only records the corners and runs no lookup.
            if ( ne1 == null ) {
                ne1 = ne.latitude;
                ne2 = ne.longitude;
                sw1 = sw.latitude;
                sw2 = sw.longitude;
            } else {

                // java.util.Timer runs the task on its own background thread, which is why the
                // lookup is posted back to the UI thread.
                final Timer timer = new Timer();
                t = timer;
                timer.schedule( new TimerTask() {
                    @Override
                    public void run() {
                        // A lookup happens only when every one of the four corner values differs
                        // from the recorded ones; either way the latest corners become the new
                        // reference. Example: recorded north-east latitude 10.0, then a settle at
                        // 10.2 with the other three values also changed, triggers reverseGeo.
                        if ((ne1.doubleValue() != ne.latitude)
                                && (ne2.doubleValue() != ne.longitude)
                                && (sw1.doubleValue() != sw.latitude)
                                && (sw2.doubleValue() != sw.longitude)
                        ) {

                            ne1 = ne.latitude;
                            ne2 = ne.longitude;
                            sw1 = sw.latitude;
                            sw2 = sw.longitude;

                            ((Activity)mContext).runOnUiThread(() -> {

                                // Uses the camera target at fire time, which is the point under
                                // the centre pin.
                                reverseGeo(mMap.getCameraPosition().target);

                            });

                            timer.cancel();

                        } else {
                            ne1 = ne.latitude;
                            ne2 = ne.longitude;
                            sw1 = sw.latitude;
                            sw2 = sw.longitude;
                        }
                        // Each timer runs its task once and is then cancelled, so its thread ends.
                        timer.cancel();
                    }
                }, 1000 );
            }

        });
    }

    /**
     * Runs after the airport dialog reports ready through onAirportReady. It needs
     * newPickUpPosition and dropOffPosition from a 200 airport response, and moves the camera
     * straight to the provisional drop-off at zoom 17 so the rider pans from there.
     */
    public void moveDropOffMarker(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(newPickUpPosition);
        builder.include(dropOffPosition);

        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (Math.min(width, height) * 0.20);
        CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dropOffPosition, 17));

        Toast.makeText(this, "Please select your drop off location",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:"+item.getItemId());

        // Gives the drawer toggle the first chance at the selected item; anything it does not
        // consume goes to the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the drop-off search screen with the current pickup, preferring the airport replacement
     * when p2Lat is set.
     */
    public void gotoDropoff(View view) {
        Intent intent = new Intent(this, DropOffSelectionActivity.class);
        if (p2Lat != null) {
            intent.putExtra("name", newPickupLocation);
            intent.putExtra("latitude", p2Lat);
            intent.putExtra("longitude", p2Lng);
        } else {

            intent.putExtra("name", bundleFromPickup.getString("name"));
            intent.putExtra("latitude", bundleFromPickup.getDouble("latitude"));
            intent.putExtra("longitude", bundleFromPickup.getDouble("longitude"));
        }

        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), 0);
        SharedPreferences.Editor editor = sp.edit();
        // Rewrites the stored type with its own value, or with the type field when nothing is
        // stored yet.
        editor.putString("type", sp.getString("type", type));

        editor.apply();
        startActivity(intent);
        Bungee.slideLeft(mContext);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and normally finishes this activity. The pickup screen is
        // then started explicitly with the current pickup, the drop-off from the original extras,
        // and any quote fields.
        super.onBackPressed();
        Intent intent = new Intent(this, PickupActivity.class);
        if (p2Lat != null) {
            intent.putExtra("name", newPickupLocation);
            intent.putExtra("latitude", p2Lat);
            intent.putExtra("longitude", p2Lng);
        } else {
            intent.putExtra("name", bundleFromPickup.getString("name"));
            intent.putExtra("latitude", bundleFromPickup.getDouble("latitude"));
            intent.putExtra("longitude", bundleFromPickup.getDouble("longitude"));
        }
        // The drop-off comes from the starting intent, not from a later reverse-geocode. A missing
        // dName gives null and missing coordinates give 0.0.
        intent.putExtra("dName", bundleFromPickup.getString("dName"));
        intent.putExtra("dLatitude", bundleFromPickup.getDouble("dLatitude"));
        intent.putExtra("dLongitude", bundleFromPickup.getDouble("dLongitude"));

        // Boxed Double and Integer fields travel as Serializable extras and are null if no quote
        // has arrived.
        intent.putExtra("car", car);
        intent.putExtra("taxi", taxi);
        intent.putExtra("xl", xl);
        intent.putExtra("stl", stl);

        intent.putExtra("quote_id",quote_id);
        intent.putExtra("discount",discount);

        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("type", sp.getString("type", type));

        editor.apply();

        // Cancels a still-running airport lookup.
        stopAllTasks();

        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    /**
     * Same payload as onBackPressed, but this screen stays open and no task is cancelled.
     */
    public void gotoPickupSelection(View view) {
        Intent intent = new Intent(this, PickupActivity.class);


        if (p2Lat != null) {
            intent.putExtra("name", newPickupLocation);
            intent.putExtra("latitude", p2Lat);
            intent.putExtra("longitude", p2Lng);
        } else {
            intent.putExtra("name", bundleFromPickup.getString("name"));
            intent.putExtra("latitude", bundleFromPickup.getDouble("latitude"));
            intent.putExtra("longitude", bundleFromPickup.getDouble("longitude"));
        }

        intent.putExtra("dName", bundleFromPickup.getString("dName"));
        intent.putExtra("dLatitude", bundleFromPickup.getDouble("dLatitude"));
        intent.putExtra("dLongitude", bundleFromPickup.getDouble("dLongitude"));

        intent.putExtra("car", car);
        intent.putExtra("taxi", taxi);
        intent.putExtra("xl", xl);
        intent.putExtra("stl", stl);

        intent.putExtra("quote_id",quote_id);
        intent.putExtra("discount",discount);

        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("type", sp.getString("type", type));

        editor.apply();


        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    //go to profile page
    public void gotoProfile(View view) {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDataPass(String data) {
        Intent intent;
        // Maps the fare type chosen in ChooseFareFragment to a summary screen. dart, meter, dartXL
        // and dartAround each have their own; for example, dartXL opens SummaryXLActivity, and any
        // other string opens the car-plus summary.
        switch(data){
            case "dart":
                intent = new Intent(this, SummaryCarActivity.class);
                break;
            case "meter":
                intent = new Intent(this, SummaryTaxiActivity.class);
                break;
            case "dartXL":
                intent = new Intent(this, SummaryXLActivity.class);
                break;
            case "dartAround":
                intent = new Intent(this, SummaryAroundActivity.class);
                break;
            default:
                intent = new Intent(mContext, SummaryDartCarPlusActivity.class);
        }


        // Stores the XL price as text in preferences; for example, 12.5 becomes "12.5". xl must
        // already hold a quote price.
        String xlSP = Double.toString(xl);
        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("xl", xlSP);
        editor.apply();

        // type carries the raw choice string, so the summary screen sees the same value that
        // selected it.
        intent.putExtra("type", data);
        if (p2Lat != null) {
            intent.putExtra("name", newPickupLocation);
            intent.putExtra("latitude", p2Lat);
            intent.putExtra("longitude", p2Lng);
        } else {
            intent.putExtra("name", bundleFromPickup.getString("name"));
            intent.putExtra("latitude", bundleFromPickup.getDouble("latitude"));
            intent.putExtra("longitude", bundleFromPickup.getDouble("longitude"));
        }

        // dName is the displayed address text, and the coordinates are those of that address.
        intent.putExtra("dName", pickup);
        intent.putExtra("dLatitude", latitude);
        intent.putExtra("dLongitude", longitude);

        // Everything from the last quote response, so this must follow a successful retrofitMethod
        // or generateQuoteResponse.
        intent.putExtra("car", car);
        intent.putExtra("taxi", taxi);
        intent.putExtra("xl", xl);
        intent.putExtra("around", around);
        intent.putExtra("stl", stl);

        intent.putExtra("car_disc", car_disc);
        intent.putExtra("xl_disc", xl_disc);
        intent.putExtra("dist_stat", dist_stat);

        intent.putExtra("quote_id",quote_id);
        intent.putExtra("discount",discount);

        intent.putExtra("timeToTaxi", timeToTaxi);
        intent.putExtra("timeToCar", timeToCar);

        intent.putExtra("free", free);
        intent.putExtra("balance", balance);
        intent.putExtra("min_time", min_time);
        intent.putExtra("km", km);

        startActivity(intent);
        Bungee.slideLeft(mContext);

    }


    //Find location address
    private void reverseGeo(final LatLng loc){

    // On the first lookup a camera-move listener is installed. From then on, any pan blanks the
    // address and hides both buttons until the next lookup succeeds, so the rider cannot book an
    // address that no longer matches the pin.
    if(!checkFirst){
        checkFirst = true;

        mMap.setOnCameraMoveListener(() -> {
            tvDropoff2.setText("Looking up address");
            btDropoff.setVisibility(View.INVISIBLE);
            add_mapper.setVisibility(View.INVISIBLE);
        });
    }

        // A new Retrofit client is built on every call; the API key and coordinates go into the
        // request object.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client userService = retrofit.create(Client.class);
        Call<Message> call = userService.reverseGeocode(new ReverseGeocodeRequest( getString(R.string.api_key), loc.latitude, loc.longitude));
        // Retrofit delivers these callbacks on the Android main thread, so views are updated
        // directly.
        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                // Codes up to 400 count as answered. 200 stores the address and coordinates as the
                // drop-off and shows both buttons; other codes only toast the code. For example,
                // 204 shows CODE = 204 and 400 shows CODE = 400, while 500 shows Server error.
                if(response.code() <=400){
                    Message unameResponse = response.body();
                    if (response.code() == 200){
                        // These three fields are the drop-off that showQuote checks and that the
                        // quote request and onDataPass send.
                        pickup = unameResponse.getMessage();
                        latitude = loc.latitude;
                        longitude = loc.longitude;

                        tvDropoff2.setText(unameResponse.getMessage());
                        btDropoff.setVisibility(View.VISIBLE);
                        add_mapper.setVisibility(View.VISIBLE);

                    }
                    else{
                        Toast.makeText(DropoffActivity.this, "CODE = "+response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                else{
                    Toast.makeText(DropoffActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                }
            }

                @Override
                public void onFailure (Call < Message > call, Throwable t){
                    // On a network failure the displayed text and buttons are left as the move
                    // listener set them.
                    System.out.println(t.toString());
                    Toast.makeText(DropoffActivity.this, "error :(", Toast.LENGTH_SHORT).show();

                }
        });

        // Re-registered on every lookup, so the contribution form always captures loc from the
        // most recent lookup, whether or not it succeeded.
        add_mapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                EditText etPhoneNumber = new EditText(mContext);
                etPhoneNumber.setKeyListener(DigitsKeyListener.getInstance(false,true));

                // Inflated fresh on each click, so each form opens empty.
                View layout = inflater.inflate(R.layout.pop_up_new_address, null);
                // These locals shadow the fields of the same names and refer to the form's own
                // views.
                EditText locName = layout.findViewById(R.id.locName);
                EditText locDesc = layout.findViewById(R.id.locDesc);
                EditText locAdd = layout.findViewById(R.id.locAdd);

                builder = new AlertDialog.Builder(mContext);
                builder.setView(layout);

                Button mapButtonSubmit = layout.findViewById(R.id.mapButtonSubmit);

                mapButtonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText locName = layout.findViewById(R.id.locName);
                        EditText locDesc = layout.findViewById(R.id.locDesc);
                        EditText locAdd = layout.findViewById(R.id.locAdd);

                        // Disabled at once, so a second press cannot send a duplicate. Only the
                        // text watchers added on a 201 or 202 response enable it again.
                        mapButtonSubmit.setEnabled(false);

                        Retrofit retrofit = new Retrofit.Builder()
                                                .baseUrl(getString(R.string.base_url_api))
                                                .addConverterFactory(GsonConverterFactory.create())
                                                .build();

                                        Client userService = retrofit.create(Client.class);

                                        // Sends the user id, the three form texts and the
                                        // looked-up coordinates.
                                        Call<Message> call = userService.mapContribute(new
                                                MapContributeRequest(getString(R.string.api_key),
                                                                    AppActivity.getInstance().getDbHelper().getUserId(),
                                                                    locName.getText().toString(),
                                                                    locDesc.getText().toString(),
                                                                    locAdd.getText().toString(),
                                                                    loc.latitude,
                                                                    loc.longitude));



                        call.enqueue(new Callback<Message>() {


                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message unameResponse = response.body();


                                // On 200 the form closes and a confirmation popup replaces it in
                                // the alertDialog field.
                                if (response.code() == 200) {
                                    alertDialog.dismiss();
                                    AlertDialog.Builder builder;
                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    View layout = inflater.inflate(R.layout.popup_map_contribution, null);

                                    builder = new AlertDialog.Builder(mContext);
                                    builder.setView(layout);

                                    Button btDismissMap = layout.findViewById(R.id.btDismissMap);

                                    // Reads alertDialog when pressed, by which time the field
                                    // holds this confirmation popup, not the closed form.
                                    btDismissMap.setOnClickListener( v -> {
                                        alertDialog.dismiss();
                                    });

                                    alertDialog = builder.create();
                                    alertDialog.setCancelable(true);
                                    alertDialog.setCanceledOnTouchOutside(true);
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    alertDialog.show();

                                } else if( response.code() == 201){

                                    // On 201 the form stays open with the button disabled. These
                                    // watchers re-enable it once all three fields are non-empty
                                    // and flag the empty ones.
                                    locName.addTextChangedListener(new TextWatcher() {



                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            // beforeTextChanged sees the text before the edit, so
                                            // this shows the error state the field had until now.
                                            if (locName.getText().toString().isEmpty()) {
                                                locName.setError("Please enter location name.");
                                            } else {
                                                locName.setError(null);
                                            }
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // The same rule holds in every watcher: the button is
                                            // enabled only when name, address and description are
                                            // all non-empty.
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);
                                                locName.setError("Please enter location name.");

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locName.getText().toString().isEmpty()) {
                                                locName.setError("Please enter location name.");
                                            } else {
                                                locName.setError(null);
                                            }
                                        }
                                    });

                                    locAdd.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            if (locAdd.getText().toString().isEmpty()) {
                                                locAdd.setError("Please enter location address.");
                                            } else {
                                                locAdd.setError(null);
                                            }
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locAdd.getText().toString().isEmpty()) {
                                                locAdd.setError("Please enter location address.");
                                            } else {
                                                locAdd.setError(null);
                                            }
                                        }
                                    });

                                    locDesc.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            if (locDesc.getText().toString().isEmpty()) {
                                                locDesc.setError("Please enter location decription.");
                                            } else {
                                                locDesc.setError(null);
                                            }
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locDesc.getText().toString().isEmpty()) {
                                                locDesc.setError("Please enter location decription.");
                                            } else {
                                                locDesc.setError(null);
                                            }
                                        }
                                    });



                                } else if (response.code() == 202){

                                    // On 202 the same button rule applies, but errors appear only
                                    // after an edit, since beforeTextChanged does nothing here.
                                    locName.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locName.getText().toString().isEmpty()) {
                                                locName.setError("Please enter location name.");
                                            } else {
                                                locName.setError(null);
                                            }
                                        }
                                    });

                                    locAdd.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locAdd.getText().toString().isEmpty()) {
                                                locAdd.setError("Please enter location address.");
                                            } else {
                                                locAdd.setError(null);
                                            }
                                        }
                                    });

                                    locDesc.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (locName.getText().toString().length() != 0 && locAdd.getText().toString().length() != 0 && locDesc.getText().toString().length() != 0) {
                                                mapButtonSubmit.setEnabled(true);

                                            } else {
                                                mapButtonSubmit.setEnabled(false);

                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (locDesc.getText().toString().isEmpty()) {
                                                locDesc.setError("Please enter location decription.");
                                            } else {
                                                locDesc.setError(null);
                                            }
                                        }
                                    });



                                } else {
                                    // Other codes leave the form open with the submit button
                                    // disabled.
                                    Toast.makeText(DropoffActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                }


                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                System.out.println(t.toString());
                                Toast.makeText(DropoffActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });

                Button cancelButton = layout.findViewById(R.id.cancelButton);
                // Cancel dismisses whatever alertDialog holds when pressed, which here is this
                // form.
                cancelButton.setOnClickListener( view -> alertDialog.dismiss());

                // Assigned before show, so the submit and cancel handlers can reach the form
                // through the field.
                alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                // Transparent window background, so the layout's own shape shows through.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialog.show();
            }
        });



    }

    /**
     * Animates to the last known device location at zoom 20. If the lookup fails or no location is
     * cached yet, the camera does not move.
     */
    private void centerMap() {
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                Location location = task.getResult();
                LatLng myLocLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(myLocLatLng, 20);

                mMap.animateCamera(update);
            }
        });
    }

    /**
     * A 200 means the rider already has an active trip. The trip screen opens with that trip's
     * details, and no quote is requested. Any other code continues to showQuote. A network failure
     * is logged and reported, and the spinner is hidden.
     */
    public void checkActive(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client userService = retrofit.create(Client.class);
        Call<ActiveTripResponse> call = userService.checkActive(
                new ActiveTripRequest(
                        getString(R.string.api_key),
                        AppActivity.getInstance().getDbHelper().getUserId()));

        // The spinner is hidden here only on failure; on any non-200 answer, showQuote decides
        // what happens to it.
        call.enqueue(new Callback<ActiveTripResponse>() {
            @Override
            public void onResponse(Call<ActiveTripResponse> call, Response<ActiveTripResponse> response) {
                ActiveTripResponse stlResponse = response.body();
                if (response.code() == 200){
                    Toast.makeText(mContext, "You are already in an active ride.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, DriverOnWayActivity.class);
                    intent.putExtra("quote_id", stlResponse.getQuoteId());
                    // Numeric trip values are passed as strings through String.valueOf, while
                    // quote_id, payment_id and the text fields keep their returned types.
                    intent.putExtra("status", String.valueOf(stlResponse.getStatus()));
                    intent.putExtra("trip_id", String.valueOf(stlResponse.getTripId()));
                    intent.putExtra("type_id", String.valueOf(stlResponse.getType_id()));
                    intent.putExtra("payment_id", stlResponse.getPayment_id());
                    intent.putExtra("price", String.valueOf(stlResponse.getPrice()));
                    intent.putExtra("p_lat", String.valueOf(stlResponse.getP_lat()));
                    intent.putExtra("p_long", String.valueOf(stlResponse.getP_long()));
                    intent.putExtra("d_lat", String.valueOf(stlResponse.getD_lat()));
                    intent.putExtra("d_long", String.valueOf(stlResponse.getD_long()));
                    intent.putExtra("pickup", stlResponse.getPickup());
                    intent.putExtra("dropoff", stlResponse.getDropoff());
                    intent.putExtra("notes", stlResponse.getNotes());
                    intent.putExtra("car_model", stlResponse.getCar_model());
                    intent.putExtra("car_color", stlResponse.getCar_color());
                    intent.putExtra("license_plate", stlResponse.getLicense_plate());
                    intent.putExtra("driver_lat", String.valueOf(stlResponse.getDriver_lat()));
                    intent.putExtra("driver_long", String.valueOf(stlResponse.getDriver_long()));
                    intent.putExtra("driver", stlResponse.getDriver());
                    intent.putExtra("phone_no", stlResponse.getDriver_phone());
                    intent.putExtra("profile_pic", stlResponse.getDriverPic());
                    intent.putExtra("driver_rating", String.valueOf(stlResponse.getDriver_rating()));
                    intent.putExtra("around_duration", String.valueOf(stlResponse.getAround_Duration()));
                    intent.putExtra("product_type", stlResponse.getType());
                    startActivity(intent);
                }
                else{
                    showQuote();
                }
            }

            @Override
            public void onFailure(Call<ActiveTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                spinKitView.setVisibility(View.INVISIBLE);
                Toast.makeText(DropoffActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void showQuote() {
        // Quotes only when a drop-off is known. Latitude and longitude of 0.0 mean none was
        // chosen, which is what drawMarkers sets for a pickup-only start, so such a start with no
        // finished lookup gets the destination toast.
        if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && latitude!=0.0 && longitude!=0.0) {

            spinKitView.setVisibility(View.VISIBLE);
            btDropoff.setEnabled(true);
            retrofitMethod();


        }
        else {
            spinKitView.setVisibility(View.INVISIBLE);
            Toast.makeText(mContext, "Please select a destination first.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests prices for the current pickup and drop-off. Pickup coordinates come from the
     * airport replacement when p2Lat is set, otherwise from the intent. The pickup name is
     * whatever tvPickup2 shows, and the drop-off name is the pickup field.
     */
    private void retrofitMethod(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client userService = retrofit.create(Client.class);



        Call<QuoteResponse> call = userService.quote(new QuoteRequest(
                        getString(R.string.api_key),
                        Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),
                        p2Lat != null ? p2Lat : bundleFromPickup.getDouble("latitude", 0),
                        p2Lat != null ? p2Lng : bundleFromPickup.getDouble("longitude", 0),
                        latitude,
                        longitude,
                        tvPickup2.getText().toString(),
                        pickup
                ));

        call.enqueue(new Callback<QuoteResponse>() {
            @Override
            public void onResponse(Call<QuoteResponse> call, Response<QuoteResponse> response) {
                QuoteResponse quoteResponse = response.body();

                if (response.code() == 200){
                    spinKitView.setVisibility(View.INVISIBLE);


                    // quote_id is kept for the summary screen and for onBackPressed.
                    quote_id = quoteResponse.getQuote_id();
                    // A new fare dialog is created for each quote and tagged with source dropoff.
                    alert = new ChooseFareFragment();

                    Bundle bundles = new Bundle();
                    bundles.putString("source", "dropoff");
                    alert.setArguments(bundles);

                    alert.showDialog((Activity)mContext, quoteResponse.getTaxi(),
                            quoteResponse.getCar(), quoteResponse.getXL(), quoteResponse.getAround(), quoteResponse.getCarDisc(), quoteResponse.getXLDisc(),
                            quoteResponse.getDistStat(), quoteResponse.getDisc(), quoteResponse.getBeta(),quoteResponse.getBetaErr(), quoteResponse.getTimeToTaxi(), quoteResponse.getTimeToCar(),
                            quoteResponse.getBSP(), quoteResponse.getKBLock(), quoteResponse.getKM());

                    // Copied after the dialog is shown. A tap in the dialog is handled only after
                    // this main-thread callback returns, so onDataPass finds these fields filled.
                    taxi = quoteResponse.getTaxi();
                    car = quoteResponse.getCar();
                    xl = quoteResponse.getXL();
                    around = quoteResponse.getAround();
                    stl = quoteResponse.getSTL();
                    car_disc = quoteResponse.getCarDisc();
                    xl_disc = quoteResponse.getXLDisc();
                    dist_stat = quoteResponse.getDistStat();
                    bsp = quoteResponse.getBSP();
                    kb_lock = quoteResponse.getKBLock();
                    discount = quoteResponse.getDisc();
                    timeToTaxi = quoteResponse.getTimeToTaxi();
                    timeToCar = quoteResponse.getTimeToCar();
                    timeToCar = quoteResponse.getTimeToCar();
                    balance = quoteResponse.getBalance();
                    min_time = quoteResponse.getMin_time();
                    km = quoteResponse.getKM();

                    String token;
                    token = getString(R.string.api_key);
                    token = FirebaseInstanceId.getInstance().getToken();

                    // Records the new quote id through the app-wide logger.
                    AppActivity.getInstance().getLogContent("quote id: "+String.valueOf(quoteResponse.getQuote_id()), "Generate Quote");

                }


                else {
                    // Any code other than 200 hides the spinner and leaves the prices and quote_id
                    // as an earlier quote left them.
                    spinKitView.setVisibility(View.INVISIBLE);
                    Toast.makeText(DropoffActivity.this, "Error getting prices..", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<QuoteResponse> call, Throwable t) {
                System.out.println(t.toString());
                spinKitView.setVisibility(View.INVISIBLE);
                Toast.makeText(DropoffActivity.this, "error :(", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Same result handling as the success path of retrofitMethod, but fed from a quotationObject.
     * The dialog gets 0.0 as its last argument, and the km and stl fields keep their previous
     * values. Any code other than 200 changes nothing, leaving the spinner as it was.
     */
    public void generateQuoteResponse(int responseCode, quotationObject result){
        if (responseCode == 200){

//Found quote
            spinKitView.setVisibility(View.INVISIBLE);


            quote_id = result.getQuoteId();

            alert = new ChooseFareFragment();

            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.my_pref), 0).edit();
            editor.apply();

            Bundle bundles = new Bundle();
            bundles.putString("source", "dropoff");
            alert.setArguments(bundles);



            alert.showDialog((Activity)mContext, result.getTaxi(),
                    result.getCar(), result.getXl(), result.getAround(), result.getCar_disc(), result.getXl_disc(),
                    result.getDist_stat(), result.getDisc(), result.getBeta(),result.getBetaErr(), result.getTimeToTaxi(), result.getTimeToCar(),
                    result.getBsp(), result.getKbLock(), 0.0);

            taxi = result.getTaxi();
            car = result.getCar();
            xl = result.getXl();
            around = result.getAround();
            car_disc = result.getCar_disc();
            xl_disc = result.getXl_disc();
            dist_stat = result.getDist_stat();
            bsp = result.getBsp();
            kb_lock = result.getKbLock();
            discount = result.getDisc();
            timeToTaxi = result.getTimeToTaxi();
            timeToCar = result.getTimeToCar();
            timeToCar = result.getTimeToCar();
            balance = result.getBalance();
            min_time = result.getMin_time();

        }
    }

    private void stopTimer(){
        if(mTimer1 != null){
            mTimer1.cancel();
            mTimer1.purge();
        }

    }

    private void stopAllTasks(){
        // Cancels the airport lookup if one was started. cancel(true) also interrupts its worker
        // thread if it is still running.
        if(airportTask != null){
            airportTask.cancel(true);
        }
    }

    @Override
    public void onAirportReady() {
        // Called through AlertDialogInterface; moves the camera to the provisional drop-off set by
        // airportApiTaskResponse.
        moveDropOffMarker();
    }
}
