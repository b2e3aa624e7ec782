/*
 * Shows an on-demand ride in progress to the rider: a map with pick-up, drop-off and a live driver
 * marker, a bottom sheet with trip, driver and car details, and buttons to cancel, call or chat,
 * share, or raise SOS. onCreate reads the trip details from the launching intent's extras, then
 * subscribes to the Firebase nodes "<trip_id>/location" and "<trip_id>/status", and each status
 * change goes through handleResult. Once the map is ready, two 10-second CountDownTimers drive
 * polling loops: reloadDriverLoc checks trip status over Retrofit and getTimeToPickup fetches the
 * pickup estimate, and each restarts its own timer on success. Broadcast receivers handle
 * chat-client readiness and driver cancel or arrive events. onPause stops the timers and onDestroy
 * also removes the listeners and receivers.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.AsyncTasks.LogActionApiTask;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartAlertRideCancelledByDriverDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShareToExternalMessagingAppDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DriverFoundDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.SosDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.Interface.DartShareLocationInterface;
import com.zenrinex.darttaxi.rider.Interface.SosDialogInterface;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.ActiveTripResponse;
import com.zenrinex.darttaxi.rider.models.CheckTripStatusRequest;
import com.zenrinex.darttaxi.rider.models.SwitchRequest;
import com.zenrinex.darttaxi.rider.models.SwitchResponse;
import com.zenrinex.darttaxi.rider.models.TimeToPickupResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class onDemandDetails extends CustomActivity implements OnMapReadyCallback,
        CancelDialogInterface, SosDialogInterface, DartShareLocationInterface{
    /**
     * Also serves as the broadcast action that ReceiveMessages is registered for in onResume.
     */
    final String TAG = "com.zenrinex.darttaxi";
    private GoogleMap mMap;
    private Context mContext;
    private TextView pickupTv, pickupAddress, dropOffTv, dropOffAddress, driverName, driverRating, carName,
            carColor, carLicense, dartArndTv, dartArndPrice, statusLabel, statusLabelMain, timeToPickup, bookingTime, paymentType,
            hourTv, serviceType, ridePrice, driveSince, dash, driverOnWay;
    private ImageView bookingIcon, paymentIcon, serviceIcon, sosButton, shareLocation, btnLocation, ivProfilePic;
    private ConstraintLayout statusLabel1, bottom_sheet;
    CircleImageView profilePic;
    private ImageButton btChat, btCall,  btShare;
    Button cancelBtn, btDismiss, btCancel;
    /**
     * Created in onMapReady and replaced by the Firebase location listener, which removes the
     * previous marker before adding a new one, so the map keeps a single driver marker.
     */
    private Marker driverMarker;
    private BottomSheetBehavior sheetBehavior;
    FirebaseDatabase database;
    /**
     * Firebase references under the trip id, built in collectDataFromBundle; onCreate attaches
     * listeners to them and onDestroy detaches those listeners.
     */
    DatabaseReference tripLoc, tripStatus;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * kept and remainder hold the pick-up text split at its first comma, and kept1 and remainder1
     * do the same for the drop-off. phone_no2 is the normalised driver number used for calls and
     * passed to the chat screen.
     */
    String driverProfile, price, drive_Since, phone_no2,
            remainder, remainder1, quote_id, kept, kept1;
    /**
     * Both count 10 seconds and act only in onFinish: cdt polls trip status through
     * reloadDriverLoc and cdt2 polls the pickup estimate through getTimeToPickup.
     */
    public CountDownTimer cdt, cdt2;
    Handler mHandler;
    Bundle mBundle;
    /**
     * Limits the driver-found dialog to one showing per activity instance, even when statuses 1
     * and 2 both arrive.
     */
    private boolean wasDialogShown;
    private static final int START_AFTER_SECONDS = 1;
    private TextView tvText1 ,tvEmail;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    private Toolbar mtoolbar;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Last status read by reloadDriverLoc, 0 until its first reply; getTimeToPickup keeps polling
     * only while this is below 3.
     */
    int status = 0;
    private Handler handler = new Handler();
    private Runnable refresh;
    private ImageButton ibBack;
    int selectedPayment = 0;
    /**
     * switchMethod decides what the call button does: 1 opens the phone-call popup and any other
     * value goes to startInAppChat. It stays 0 until the reply to switchContactMethod arrives.
     */
    int switchType, switchMethod;
    ReceiveMessages myReceiver = null;
    /**
     * Tracks the registration made in onResume, so it is made once and undone only if it was made.
     */
    Boolean myReceiverIsRegistered = false;
    /**
     * Kept so that onDestroy can detach exactly these listeners from the Firebase references.
     */
    private ValueEventListener tripLocListener, tripStatusListener;
    /**
     * Guards the LocalBroadcastManager registration for chatClientReady made in onStart.
     */
    private boolean chatReceiverRegistered = false;

    /**
     * Order matters here. mBundle must be set before loadDataFromIntentBundle reads the price
     * through it, and price must exist before declareViews copies it into ridePrice.
     * collectDataFromBundle must build the Firebase references and address parts before
     * setContentToViews and the listeners use them. The views must be found before the payment and
     * service switches below touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ondemand_details);
        mBundle = getIntent().getExtras();
        database = FirebaseDatabase.getInstance();
        loadDataFromIntentBundle();

        SharedPreferences resetPreferences = this.getSharedPreferences(getString(R.string.my_pref),Context.MODE_PRIVATE);
        SharedPreferences.Editor resetEditor = resetPreferences.edit();
        resetPreferences.getInt("switchMethod", switchMethod);
        resetEditor.apply();
        collectDataFromBundle();
        // Runs asynchronously. Until its reply arrives switchMethod keeps its default of 0, so an
        // early tap on the call button goes to startInAppChat.
        switchContactMethod();

        myReceiver = new ReceiveMessages();
        mContext = this;
        declareViews();
        selectedPayment = AppActivity.getInstance().getDbHelper().getPaymentMethod();
        setContentToViews();
        // Receives client_ready broadcasts. ReceiveMessages acts only on chatClientReady or on an
        // "action" extra, so these reach its else branch.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                myReceiver, new IntentFilter("client_ready")
        );
        // Normalises the driver number. A 7-character number gets "+673" in front, so "1234567"
        // becomes "+6731234567". Any other number without a leading plus gets one, so "6731234567"
        // becomes "+6731234567", and one that already starts with "+" is kept. The extra must be
        // present and non-empty, or length() or charAt(0) throws.
        String incomingNumber = mBundle.getString("phone_no");
        if (incomingNumber.length() == 7) {
            incomingNumber = "+673" + incomingNumber;
        } else if (incomingNumber.charAt(0) != '+'){
            incomingNumber = "+" + incomingNumber;
        }
        phone_no2 = incomingNumber;
        // loadDataFromIntentBundle has already set quote_id from the same extra.
        quote_id = mBundle.getString("quote_id");

        if(mBundle.containsKey("payment_id")) {
            // Codes other than 1 and 2 leave the payment views as laid out.
            @NonNull Integer payment_id = Integer.parseInt(mBundle.getString("payment_id"));
            switch (payment_id) {
                case 1:
                    paymentType.setText("Cash");
                    paymentIcon.setBackgroundResource(R.drawable.dart_cash_rec);
                    break;
                case 2:
                    paymentType.setText("Credit");
                    paymentIcon.setBackgroundResource(R.drawable.dart_credit_grey);
                    break;
            }
        }

        // All three known products show "Now" as the booking time. Only "Dart Around" shows the
        // hour count, while XL and Car hide hourTv and the dash. Any other product name leaves
        // these views as laid out.
        if (mBundle.containsKey("product_type")) {
        @NonNull String serviceType_String = mBundle.getString("product_type");
        switch (serviceType_String) {
            case "Dart XL":
                serviceType.setText("Dart XL");
                serviceIcon.setBackgroundResource(R.drawable.dart_icon_xl);
                bookingTime.setVisibility(View.VISIBLE);
                bookingTime.setText("Now");
                bookingIcon.setVisibility(View.VISIBLE);
                hourTv.setVisibility(View.GONE);
                dash.setVisibility(View.GONE);
                break;
            case "Dart Car":
                serviceType.setText("Dart Car");
                serviceIcon.setBackgroundResource(R.drawable.dart_icon_car);
                bookingTime.setVisibility(View.VISIBLE);
                bookingIcon.setVisibility(View.VISIBLE);
                bookingTime.setText("Now");
                hourTv.setVisibility(View.GONE);
                dash.setVisibility(View.GONE);
                break;
            case "Dart Around":
                serviceType.setText("Dart Around");
                serviceIcon.setBackgroundResource(R.drawable._rhdartaround);
                bookingTime.setVisibility(View.VISIBLE);
                bookingTime.setText("Now");
                bookingIcon.setVisibility(View.VISIBLE);
                hourTv.setVisibility(View.VISIBLE);
                break;
        	}
        }

        // Glide loads the driver photo URL asynchronously into the round image, bound to the
        // application context rather than this activity's lifecycle.
        Glide.with(this.getApplicationContext()).load(driverProfile).into(profilePic);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady runs later on the main thread; it creates driverMarker and starts both
            // timers.
            mapFragment.getMapAsync(this);
        }
        // The tick callback is empty, so only the 10-second finish matters. Each successful poll
        // restarts the timer, which makes a repeating 10-second loop.
        cdt = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                reloadDriverLoc();
            }
        };

        cdt2 = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                getTimeToPickup();
            }
        };

        // The location node holds a "lat,lng" string. Each change replaces the driver marker and
        // recentres at zoom 17, so "1.5,2.25" gives LatLng(1.5, 2.25).
        tripLoc.addValueEventListener(tripLocListener = new ValueEventListener() {
            @Override            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            String loc = dataSnapshot.getValue(String.class);
                // The catch also covers a null value, a string with fewer than two parts, and a
                // change that arrives before onMapReady has set mMap and driverMarker.
                try {
                    String[] pos = loc.split(",");
                    driverMarker.remove();
                    LatLng latlng = new LatLng(Float.parseFloat(pos[0]), Float.parseFloat(pos[1]));
                    driverMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable._mapdartdriver))
                            .position(latlng).title("Driver is here"));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
                }  catch (Exception e) {
                    // Missing or malformed locations are ignored
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Passes each value written to the trip's status node to handleResult; a missing node
        // yields null and is skipped.
        tripStatus.addValueEventListener(tripStatusListener = new ValueEventListener() {
            @Override            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            Integer sts = dataSnapshot.getValue(int.class);
            if(sts != null) {
                handleResult(sts);
            } }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Splits each address at its first comma: the head becomes the title and the text after ", "
     * becomes the detail line. For "Mall A, Street 1", kept is "Mall A" and remainder is "Street
     * 1". With no comma, indexOf returns -1 and substring(0, -1) throws.
     */
    private void collectDataFromBundle() {
        tripLoc = database.getReference(mBundle.getString("trip_id") + "/location");
        tripStatus = database.getReference(mBundle.getString("trip_id") + "/status");

        String pickup = mBundle.getString("pickup");
        // then we will use the indexes to extract the sub-string
        kept = pickup.substring(0, pickup.indexOf(","));
        remainder = pickup.substring(pickup.indexOf(",") + 2);
        String dropoff = mBundle.getString("dropoff");
        // then we will use the indexes to extract the sub-string
        kept1 = dropoff.substring(0, dropoff.indexOf(","));
        remainder1 = dropoff.substring(dropoff.indexOf(",") + 2);

        driverProfile = mBundle.getString("profile_pic");
    }

    /**
     * The parameter shadows the status field, so Firebase updates never change the gate used by
     * getTimeToPickup; only reloadDriverLoc writes that field. Every call, for any value, ends by
     * sending a log entry, and a value outside 1 to 6 is logged with an empty description.
     */
    public void handleResult(int status) {
        String desc = "";
        //1 - accepted
        //2 - on the way to pickup
        //3 - arrived at pickup
        //4 - inTransit
        //5 - complete
        //6 - Cancelled
        if (status == 1) {
            statusLabel.setText("Driver on the way to pickup");
            statusLabelMain.setText("Driver on the way to pickup");
            // driverOtwDialog shows the driver-found dialog only the first time status 1 or 2
            // arrives.
            driverOtwDialog();
            desc = "driver accepted ride";
        } else if (status == 2) {
            statusLabel.setText("Driver on the way to pickup");
            statusLabelMain.setText("Driver on the way to pickup");
            driverOtwDialog();
            desc = "driver on the way to pick up";
        } else if (status == 3){
            statusLabel.setText("Driver arrived at pickup");
            statusLabelMain.setText("Driver arrived at pickup");
            desc = "driver arrived at pick up";
        } else if (status == 4) {
            statusLabel.setText("In-Transit");
            statusLabelMain.setText("In-Transit");
            // Once the ride is in transit the cancel button is hidden.
            cancelBtn.setVisibility(View.GONE);
            desc = "in-transit";
        } else if (status == 5) {
            statusLabel.setText("Completed");
            statusLabelMain.setText("Completed");
            System.out.println("triggered 3");
            // Stops the regular poll and runs one poll at once. When the server also reports 5,
            // reloadDriverLoc opens FeedbackActivity and finishes this screen. That reply restarts
            // cdt before its status 5 branch cancels it again.
            cdt.cancel();
            reloadDriverLoc();
            desc = "ride completed";
            AppActivity.getInstance().getChatClientManager().destroyChannel();
        } else if (status == 6) {
            AppActivity.getInstance().getChatClientManager().destroyChannel();
            // Waits 10 seconds before returning to PickupActivity. This timer is not kept in a
            // field, so onPause and onDestroy do not cancel it.
            new CountDownTimer(10000, 1000) {

                public void onTick(long millisUntilFinished) {}

                public void onFinish() {
                    Intent intent = new Intent(mContext, PickupActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    finish();
                }
            }.start();

            cdt.cancel();
            desc = "ride cancelled";
        }
        // Log the status change
        String token2 = FirebaseInstanceId.getInstance().getToken();
        // For status 3 this builds "status: 3 | driver arrived at pick up". It is sent on a pool
        // thread with the API key, the Firebase instance token and the content from getLogContent.
        String log_description = "status: ".concat(String.valueOf(status).concat(" | ").concat(desc));
        // The trip_id extra must be present, because concat throws on null.
        String tripId  = "Trip Id: ".concat(mBundle.getString("trip_id"));
        String api_key = getString(R.string.api_key);
        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, api_key, token2, AppActivity.getInstance().getLogContent(tripId,log_description));
    }

    /**
     * Fills the fixed trip details from the fields set by collectDataFromBundle and from the
     * extras, then applies fonts.
     */
    private void setContentToViews() {
        pickupTv.setText(kept);
        pickupAddress.setText(remainder);
        dropOffTv.setText(kept1);
        dropOffAddress.setText(remainder1);
        driverName.setText(mBundle.getString("driver"));

        // The duration is a whole number of hours. A value of 3 gives "3 Hours".
        hourTv.setText(mBundle.getString("around_duration").concat(" Hours"));
        // Formats the rating to one decimal in the device locale: "4.75" shows as "4.8", and in a
        // locale with a decimal comma as "4,8". A missing or non-numeric extra throws here.
        driverRating.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(mBundle.getString("driver_rating"))));
        carName.setText(mBundle.getString("car_model"));
        carColor.setText(mBundle.getString("car_color"));
        carLicense.setText(mBundle.getString("license_plate"));

        driverName.setTypeface(DartTextUtils.setFontMuliSemiBold());
        pickupTv.setTypeface(DartTextUtils.setFontMuliSemiBold());
        pickupAddress.setTypeface(DartTextUtils.setFontMuliLight());
        dropOffTv.setTypeface(DartTextUtils.setFontMuliSemiBold());
        dropOffAddress.setTypeface(DartTextUtils.setFontMuliLight());
        statusLabel.setTypeface(DartTextUtils.setFontMuliSemiBold());
        statusLabelMain.setTypeface(DartTextUtils.setFontMuliSemiBold());
        bookingTime.setTypeface(DartTextUtils.setFontMuliRegular());
        hourTv.setTypeface(DartTextUtils.setFontMuliRegular());
        driverRating.setTypeface(DartTextUtils.setFontMuliRegular());
        carName.setTypeface(DartTextUtils.setFontMuliRegular());
        carColor.setTypeface(DartTextUtils.setFontMuliRegular());
        carLicense.setTypeface(DartTextUtils.setFontMuliSemiBold());
        serviceType.setTypeface(DartTextUtils.setFontMuliRegular());
        paymentType.setTypeface(DartTextUtils.setFontMuliRegular());
        ridePrice.setTypeface(DartTextUtils.setFontMuliRegular());
        driveSince.setTypeface(DartTextUtils.setFontMuliRegular());
    }

    /**
     * Checks fine-location permission through Dexter. The result only decides whether the location
     * button and my-location layer are enabled. The markers and timers below are set up whether or
     * not permission is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Dexter.withActivity((Activity) mContext)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The location client is created only on grant, so the location button
                        // works only then; on denial it is hidden.
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
                        btnLocation.setOnClickListener(view -> {
                            centerMap();
                        });
                        mMap.setMyLocationEnabled(true);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        btnLocation.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

        // Places the pick-up and drop-off pins and the driver's starting position from the extras.
        // This first driverMarker is the one the Firebase location listener later removes.
        LatLng pick_up = new LatLng(Double.parseDouble(mBundle.getString("p_lat")), Double.parseDouble(mBundle.getString("p_long")));
        LatLng drop_off = new LatLng(Double.parseDouble(mBundle.getString("d_lat")), Double.parseDouble(mBundle.getString("d_long")));
        mMap.addMarker(new MarkerOptions().position(pick_up).title("Pick-up").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));
        mMap.addMarker(new MarkerOptions().position(drop_off).title("Drop-off").icon(BitmapDescriptorFactory.fromResource(R.drawable._lpdopin)));
        LatLng latlng = new LatLng(Double.parseDouble(mBundle.getString("driver_lat")), Double.parseDouble(mBundle.getString("driver_long")));
        driverMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable._mapdartdriver))
                .position(latlng).title("Driver is here"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
        // Polling starts here, once mMap exists, and again in onResume after a pause.
        cdt.start();
        cdt2.start();
    }

    /**
     * Formats the price extra to two decimals behind a dollar sign, so "12.5" gives "$12.50". It
     * reads through mBundle, which holds the same extras, so onCreate must assign mBundle first. A
     * missing or non-numeric price throws.
     */
    private void loadDataFromIntentBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        } else {
            quote_id = extras.getString("quote_id");
            price = ("$" + String.format(Locale.getDefault(), "%.2f", Double.parseDouble(mBundle.getString("price"))));
        }
    }

    /**
     * Polls the trip through a new Retrofit client on each call. On HTTP 200 or 202 it stores the
     * status for getTimeToPickup, restarts cdt so the next poll comes 10 seconds later, and
     * refreshes the price and hours. Statuses 6 and 7 stop the loop without leaving the screen.
     */
    public void reloadDriverLoc() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client client = retrofit.create(Client.class);
        Call<ActiveTripResponse> call = client.checkTripStatus(new CheckTripStatusRequest(
                getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),
                Integer.parseInt(mBundle.getString("trip_id"))
        ));
        call.enqueue(new Callback<ActiveTripResponse>() {
            @Override
            public void onResponse(Call<ActiveTripResponse> call, Response<ActiveTripResponse> response) {
                ActiveTripResponse response1 = response.body();

                // Only this branch restarts cdt, so any other code or a network failure ends the
                // loop until onResume starts it again.
                if (response.code() == 200 || response.code() == 202) {
                    status = response1.getStatus();
                    cdt.cancel();
                    cdt.start();
                    // Formatted like the initial price, so a price of 12.5 shows "$12.50"; the
                    // hours text is refreshed from the server's around duration.
                    ridePrice.setText("$".concat(String.format(Locale.getDefault(), "%.2f", response1.getPrice())));
                    hourTv.setText(response1.getAround_Duration() + " Hours");
                    System.out.println("Check this shit: " + "$".concat(String.format(Locale.getDefault(), "%.2f", response1.getPrice())));

                    if (response1.getStatus() == 3) {
                        statusLabel.setText("Driver arrived at pickup");
                        statusLabelMain.setText("Driver arrived at pickup");
                    } else if (response1.getStatus() == 4){
                        statusLabel.setText("In-Transit");
                        statusLabelMain.setText("In-Transit");
                    } else if (response1.getStatus() == 5) {
                        statusLabel.setText("Completed");
                        statusLabelMain.setText("Completed");
                        System.out.println("triggered 3");
                        cdt.cancel();
                        // Passes the server's price, payment, driver, photo, trip id and product
                        // type to the feedback screen, then finishes this one so it does not stay
                        // behind it.
                        Intent intent = new Intent(onDemandDetails.this, FeedbackActivity.class);
                        intent.putExtra("price", response1.getPrice());
                        intent.putExtra("payment_id", response1.getPayment());
                        intent.putExtra("driver", response1.getDriver());
                        intent.putExtra("profile_pic", response1.getDriverPic());
                        intent.putExtra("trip_id", response1.getTripId());
                        intent.putExtra("product_type", response1.getType());
                        startActivity(intent);
                        Bungee.slideLeft(mContext);
                        finish();
                    } else if (response1.getStatus() == 6) {
                        cdt.cancel();
                    } else if (response1.getStatus() == 7 ) {
                        cdt.cancel();
                    }
                } else {
                    // Any other HTTP code opens FeedbackActivity with no extras, and this activity
                    // stays open with polling stopped.
                    System.out.println("triggered 1");
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                }
            }

            @Override
            public void onFailure(Call<ActiveTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(onDemandDetails.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the pickup estimate while status is below 3, that is, before reloadDriverLoc has
     * seen the driver arrive. A 200 reply shows "7" as "7 mins" and restarts cdt2. An empty body
     * returns without restarting the timer, and an error code or a failure shows a toast, so in
     * those cases the loop stops until onResume.
     */
    public void getTimeToPickup() {
        if (status < 3) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.base_url_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Client client = retrofit.create(Client.class);
            Call<TimeToPickupResponse> call = client.timeToPickup(new CheckTripStatusRequest(
                    getString(R.string.api_key),
                    Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),
                    Integer.parseInt(mBundle.getString("trip_id"))
            ));
            call.enqueue(new Callback<TimeToPickupResponse>() {
                @Override
                public void onResponse(Call<TimeToPickupResponse> call, Response<TimeToPickupResponse> response) {
                    TimeToPickupResponse response1 = response.body();
                    if (response1 == null) return;
                    if (response.code() == 200) {
                        cdt2.cancel();
                        cdt2.start();
                        timeToPickup.setText(response1.getTimeToPickup().concat(" mins"));
                    } else {
                        Toast.makeText(onDemandDetails.this, "Error getting time estimate to pickup.", Toast.LENGTH_SHORT).show();
                        cdt2.cancel();
                    }
                }

                @Override
                public void onFailure(Call<TimeToPickupResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(onDemandDetails.this, "Error getting time estimate to pickup.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // From arrival on, this loop stops at each finish; onResume can start the timer again,
            // but the next finish lands here once more.
            cdt2.cancel();
        }
    }

    /**
     * Registers for chatClientReady once; the flag keeps repeated onStart calls from adding a
     * second registration. With the client_ready registration in onCreate, the same receiver
     * listens to both actions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!chatReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    myReceiver, new IntentFilter("chatClientReady")
            );
            chatReceiverRegistered = true;
        }
    }

    /**
     * Restarts both loops stopped by onPause and registers the receiver for the TAG action as not
     * exported, so other apps' broadcasts do not reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        cdt.start();
        cdt2.start();
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter(TAG),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }
    }

    /**
     * Detaches the Firebase listeners so later updates no longer reach this activity's views. One
     * LocalBroadcastManager unregister removes both local registrations of myReceiver.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        cdt.cancel();
        cdt2.cancel();
        tripLoc.removeEventListener(tripLocListener);
        tripStatus.removeEventListener(tripStatusListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        chatReceiverRegistered = false;
        if (myReceiverIsRegistered){
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    /**
     * Stops both polling loops while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cdt.cancel();
        cdt2.cancel();
    }

    /**
     * Re-checks location permission, then after a successful last-location lookup centres the
     * camera at zoom 20 on the driver coordinates from the extras, not on the device location.
     */
    private void centerMap() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Location mLastKnownLocation = task.getResult();
                                Double lat = Double.parseDouble(mBundle.getString("driver_lat"));
                                Double lng = Double.parseDouble(mBundle.getString("driver_long"));
                                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        lat, lng), 20);
                                mMap.moveCamera(center);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        System.exit(1);
                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Called by the share dialog. It builds an intent from the given action, MIME type and text;
     * with a null package name Android resolves the target, otherwise the named app is targeted.
     */
    @Override
    public void onMessagingAppClicked(String action, String text, String intentType, String packageName) {
        Intent intent;
        intent = new Intent(action);
        intent.setType(intentType);
        if (packageName != null)
            intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
        Bungee.slideLeft(mContext);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Serves the three registrations made in onCreate, onStart and onResume and branches on the
     * intent action.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The chat channel name is "<quoteId>_<first>_<last>_<driver>", all in lower case. Only
            // spaces in the driver name become underscores, so first "Aa", last "Bb" and driver
            // "Cc Dd" give "<quoteId>_aa_bb_cc_dd".
            if(action.equals("chatClientReady")) {
                Log.i("TwilioTag", "intent action: " + action);
                // get current user name and driver name
                String userName_1 = AppActivity.getInstance().getDbHelper().getUserData().getFirstName().toLowerCase();
                String userName_2 = AppActivity.getInstance().getDbHelper().getUserData().getLastName().toLowerCase();
                String userName = userName_1 + "_" + userName_2;

                String driverName = mBundle.getString("driver");
                assert driverName != null;
                driverName = driverName.toLowerCase();
                // The channel prefix comes from the quote_id extra; String.valueOf turns a missing
                // extra into "null".
                String tripId = String.valueOf(mBundle.getString("quote_id"));
                if (driverName.contains(" ")) {
                    driverName = driverName.replace(" ", "_");
                }
                String channelUniqueName = tripId + "_" + userName + "_" + driverName;
                AppActivity.getInstance().getChatClientManager().loadChannel(channelUniqueName);
            } else {
                // Other broadcasts only act on an "action" extra. "cancel" closes the chat and shows
                // the driver-cancelled dialog, or returns to pickup directly if the state is already
                // saved. "arrive" closes the chat only
                // if a channel is open.
                if (intent.hasExtra("action")) {
                    if (intent.getStringExtra("action").equals("cancel")) {
                        AppActivity.getInstance().getChatClientManager().destroyChannel();
                        // isStateSaved is true after onSaveInstanceState, when showing a
                        // DialogFragment would throw, so the screen goes straight to
                        // PickupActivity instead.
                        if (getSupportFragmentManager().isStateSaved()) {
                            Intent intent2 = new Intent(mContext, PickupActivity.class);
                            startActivity(intent2);
                            finish();
                        } else {
                            fireDialogFragment(61);
                        }
                    } else if (intent.getStringExtra("action").equals("arrive")) {
                        if (AppActivity.getInstance().getChatClientManager().getChannel() != null) {
                            AppActivity.getInstance().getChatClientManager().destroyChannel();
                        }
                    }
                }
            }
        };
    }

    /**
     * Reports whether a package is installed: getPackageInfo throws NameNotFoundException when it
     * is not, which yields false.
     */
    public boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Binds views and wires the buttons. It must run after loadDataFromIntentBundle, because it
     * copies price into ridePrice, and before setContentToViews, which uses these references.
     */
    private void declareViews() {
        timeToPickup = findViewById(R.id.timeToPickup);
        btnLocation = findViewById(R.id.findLocationIndi);
        pickupTv = findViewById(R.id.pickupTv);
        pickupAddress = findViewById(R.id.pickupAddress);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        driverName = findViewById(R.id.driverName);
        statusLabel = findViewById(R.id.statusLabel);
        statusLabel1 = findViewById(R.id.statusLabel1);
        statusLabelMain = findViewById(R.id.statusLabelMain);
        hourTv = findViewById(R.id.hourTv);
        driverRating = findViewById(R.id.driverRating);
        carName = findViewById(R.id.carName);
        carColor = findViewById(R.id.carColor);
        carLicense = findViewById(R.id.carLicense);
        profilePic = findViewById(R.id.profilePic);
        btDismiss = findViewById(R.id.btDismiss);
        cancelBtn = findViewById(R.id.cancelBtn);
        sosButton = findViewById(R.id.sosButton);
        btShare = findViewById(R.id.btShare);
        btCall = findViewById(R.id.btCall);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        serviceType = findViewById(R.id.serviceType);
        paymentType = findViewById(R.id.paymentType);
        paymentIcon = findViewById(R.id.paymentIcon);
        serviceIcon = findViewById(R.id.serviceIcon);
        ridePrice = findViewById(R.id.ridePrice);
        ridePrice.setText(price);
        bookingIcon = findViewById(R.id.bookingIcon);
        bookingTime = findViewById(R.id.bookingTime);
        driveSince = findViewById(R.id.driveSince);
        dash = findViewById(R.id.dash);
        // 51: cancel ride, 52: SOS, 53: share to messaging app
        cancelBtn.setOnClickListener(view -> fireDialogFragment(51));
        sosButton.setOnClickListener(view -> fireDialogFragment(52));
        btShare.setOnClickListener(view -> fireDialogFragment(53));
        // switchMethod is read at tap time, so the reply from switchContactMethod takes effect as
        // soon as it arrives.
        btCall.setOnClickListener(view -> { if (switchMethod == 1) startInAppCall(); else startInAppChat(); });

        // Reformats the yyyy-MM-dd joined date as a two-digit day, a short stand-alone month name
        // and a four-digit year in the default locale. On a ParseException the raw extra is shown
        // instead.
        SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date drive_since = strFormat.parse(mBundle.getString("joined_since"));
            SimpleDateFormat spf = new SimpleDateFormat("dd LLL yyyy");
            String formattedDate = spf.format(drive_since);
            driveSince.setText("Drive since: ".concat(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
            driveSince.setText("Drive since: ".concat(mBundle.getString("joined_since")));
        }

        // The small status strip is visible only while the sheet is collapsed. Half-expanded,
        // dragging and settling hide it, and the expanded and hidden states leave it as it was.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                        statusLabel1.setVisibility(View.VISIBLE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    {
                        statusLabel1.setVisibility(View.INVISIBLE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        statusLabel1.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        statusLabel1.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
    }

    /*CUSTOM DIALOGS */
    private void driverOtwDialog() {
        // Shows nothing on a screen that is already closing.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (wasDialogShown) return;
        wasDialogShown = true;
        fireDialogFragment(50);
    }

    /**
     * After CALL_PHONE is granted, opens the dialer with tel:<number>; on denial nothing happens.
     * ACTION_VIEW with a tel URI shows the dialer rather than placing the call.
     */
    private void dialNumber(final String mobile_no) {
        Dexter.withActivity((Activity) mContext)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mobile_no));
                        intent.setData(Uri.parse("tel:" + mobile_no));
                        startActivity(intent);
                        Bungee.slideLeft(mContext);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Result of the cancel-ride dialog. Code 200 closes the chat channel, returns to
     * PickupActivity and finishes this screen; any other code is shown as a toast and the screen
     * stays.
     */
    @Override
    public void onCancelSuccess(int statusCode) {
        if(statusCode == 200) {
            AppActivity.getInstance().getChatClientManager().destroyChannel();
            startActivity(new Intent(this, PickupActivity.class));
            Toast.makeText(this, "Ride Succesfully Cancelled", Toast.LENGTH_SHORT).show();
            Bungee.slideLeft(mContext);
            finish();
        } else {
            Toast.makeText(this, String.valueOf(statusCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRideCancelledByDriverAlert() {
        startActivity(new Intent(mContext, PickupActivity.class));
        if (cdt != null) {
            cdt.cancel();
        }
        finish();
    }

    @Override
    public void onSosDialNumber(String callNumber) {
        dialNumber(callNumber);
    }

    /**
     * Finishes this screen once the emergency-contact screen has started.
     */
    @Override
    public void onSosEditNumber() {
        startActivity(new Intent(mContext, EmergencyContactActivity.class));
        Bungee.slideLeft(mContext);
        finish();
    }

    /* DIALOGS */
    private void fireDialogFragment(int dialogId) {
        DialogFragment dialogFragment = null;

        switch (dialogId) {
            case 61: // ride cancelled by driver
                dialogFragment = DartAlertRideCancelledByDriverDialogFragment.newInstance();
                break;
            case 52: // SOS
                dialogFragment = SosDialogFragment.newInstance();
                break;
            case 53: // share to external messaging app
                // The share dialog gets the trip id, the driver name and the full drop-off string.
                dialogFragment = DartShareToExternalMessagingAppDialogFragment.newInstance(
                        mBundle.getString("trip_id"),
                        mBundle.getString("driver"),
                        mBundle.getString("dropoff"));
                break;
            case 50: // driver on the way
                dialogFragment = DriverFoundDialogFragment.newInstance(driverProfile);
                break;
            case 51: // cancel ride
                @NonNull String passenger_id = AppActivity.getInstance().getDbHelper().getUserId();
                @NonNull String quote_id = mBundle.getString("quote_id");
                // The cancel dialog reports its result back through onCancelSuccess.
                dialogFragment = CancelRideDialogFragment.newInstance(passenger_id, quote_id, false);
                break;
        }

        if (dialogFragment == null) {
            return;
        }

        String tag = dialogFragment.getClass().getName();
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /*CUSTOM DIALOGS */
    private void startInAppChat(){
        if (switchMethod == 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View layout_pop = inflater.inflate(R.layout.popup_chat_deactivate, null);
            dialogBuilder.setView(layout_pop);
            Button btGoBack = layout_pop.findViewById(R.id.btGoBack);
            Button btProceed = layout_pop.findViewById(R.id.btProceed);
            btProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startInAppCall();
                }
            });
            btGoBack.setOnClickListener(v -> alertDialog.dismiss());
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            System.out.println("Deactivate Chat");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                return;
            } else {
                // quote_id is read again from the launching extras before it is passed on.
                quote_id = extras.getString("quote_id");
                Intent intent = new Intent(this, DartInAppChat.class);
                intent.putExtra("name", AppActivity.getInstance().getDbHelper().getUserData().getFirstName());
                intent.putExtra("lname", AppActivity.getInstance().getDbHelper().getUserData().getLastName());
                intent.putExtra("quote_id", String.valueOf(quote_id));
                intent.putExtra("phone_no", String.valueOf(phone_no2));
                intent.putExtra("driver_name", mBundle.getString("driver"));
                startActivity(intent);
            }
        }
    }
    /**
     * Shows a confirmation popup. If CALL_PHONE is already granted, proceeding calls phone_no2
     * through a tel ACTION_VIEW intent. Otherwise it only asks for the permission, and the user
     * must tap again to call.
     */
    private void startInAppCall(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View layout_pop = inflater.inflate(R.layout.popup_use_phone, null);
        dialogBuilder.setView(layout_pop);
        Button btGoBack = layout_pop.findViewById(R.id.btGoBack);
        Button btProceed = layout_pop.findViewById(R.id.btProceed);
        btProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_no2));
                intent.setData(Uri.parse("tel:" + phone_no2));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Ask for the call permission; the call is not placed this time
                    Dexter.withActivity((Activity) mContext).withPermission(Manifest.permission.CALL_PHONE)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).check();
                } else {
                    startActivity(intent);
                }
            }
        });
        btGoBack.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();
    }

    /**
     * Asks the server which contact method to use. On HTTP 200 it stores the answer in
     * switchMethod and in shared preferences under "switchMethod". A failure shows a toast and
     * leaves the field as it was.
     */
    public void switchContactMethod() {
        System.out.println("RUN THIS API");
        RetrofitUtils retro = new RetrofitUtils();
        Client client = retro.getClient();
        Call<SwitchResponse> call = client.checkSwitchMethod(new SwitchRequest(
                getString(R.string.api_key), 1, 2, "token"));
        call.enqueue(new Callback<SwitchResponse>() {
            @Override
            public void onResponse(Call<SwitchResponse> call, Response<SwitchResponse> response) {
                SwitchResponse switchResponse = response.body();
                if (response.code() == 200) {
                    // success
                    switchMethod = switchResponse.getSwitchMethod();
                    System.out.println("Switch ID: " + switchMethod);
                    // save switch method
                    SharedPreferences saveItems = onDemandDetails.this.getSharedPreferences(getString(R.string.my_pref),Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = saveItems.edit();
                    editor.putInt("switchMethod", switchMethod);
                    editor.apply();
                }
            }
            @Override
            public void onFailure(Call<SwitchResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(onDemandDetails.this, "error :(", Toast.LENGTH_LONG).show();
            }
        });
    }
}
