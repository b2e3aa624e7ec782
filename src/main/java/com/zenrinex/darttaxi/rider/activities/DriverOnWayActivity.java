/*
 * Shows a booked trip while the driver travels to the rider and during the ride, using the
 * launching intent's extras as its data source. onCreate reads those extras, fills the views, and
 * attaches Firebase listeners to the trip's location and status nodes. Status changes go through
 * handleResult, and location changes redraw the driver marker. Two ten-second timers poll the
 * trip-status endpoint (reloadDriverLoc) and the pickup-estimate endpoint (getTimeToPickup); they
 * start when the map is ready and on resume, stop on pause, and restart only after a good reply.
 * The inner receiver opens or closes a chat channel, a separate request decides whether the
 * contact button calls or chats, and every dialog is opened through fireDialogFragment.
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
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.AsyncTasks.LogActionApiTask;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartAlertRideCancelledByDriverDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShareToExternalMessagingAppDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DriverFoundDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.SosDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.Interface.DartShareLocationInterface;
import com.zenrinex.darttaxi.rider.Interface.SosDialogInterface;
import com.zenrinex.darttaxi.rider.R;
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

import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class DriverOnWayActivity extends AppCompatActivity implements OnMapReadyCallback, CancelDialogInterface, SosDialogInterface, DartShareLocationInterface {
    private static final int START_AFTER_SECONDS = 1;
    /**
     * Intent extras read throughout the class; most methods assume it is non-null and holds
     * trip_id, pickup, dropoff, phone_no and the coordinate strings.
     */
    Bundle mBundle;
    ImageView ivProfilePic, btnLocation, buttonCall, buttonChat;
    TextView pickupTv, pickupAddress, dropOffTv, dropOffAddress, driverOnWay, driverName, hourTv, dartArndTv,
            driverRating, carName, carColor, carLicense, timeToPickup, dartArndPrice, tvEmail;
    ImageView sosButton;
    ImageView shareLocation;
    CircleImageView profilePic;
    /**
     * Points at the "<trip_id>/location" node; tripStatus points at "<trip_id>/status". Both are
     * built in collectDataFromBundle, get listeners in onCreate and lose them in onDestroy.
     */
    DatabaseReference tripLoc;
    DatabaseReference tripStatus;
    /**
     * Held so that onDestroy can detach exactly the listener objects added in onCreate.
     */
    private ValueEventListener tripLocListener;
    private ValueEventListener tripStatusListener;
    FirebaseDatabase database;
    /**
     * One-shot ten-second timer whose finish calls reloadDriverLoc. It repeats only because a 200
     * or 202 status reply restarts it.
     */
    public CountDownTimer cdt;
    /**
     * One-shot ten-second timer whose finish calls getTimeToPickup. It repeats only because a 200
     * estimate reply restarts it.
     */
    public CountDownTimer cdt2;
    /**
     * Placed first in onMapReady and swapped on each location update, so only one driver pin is
     * shown.
     */
    private Marker driverMarker;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    String driverProfile;
    private Context mContext;
    final String TAG = "com.zenrinex.darttaxi";
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    private Toolbar mtoolbar;
    /**
     * Phone number from the extras, normalised in onCreate to start with '+'. startInAppCall uses
     * it, and startInAppChat passes it on.
     */
    String phone_no2;
    Button btCancel, btDismiss;
    String quote_id;
    /**
     * Last status returned by reloadDriverLoc, starting at 0. getTimeToPickup keeps polling only
     * while it is below 3.
     */
    int status =0;
    private Handler handler = new Handler();
    private Runnable refresh;
    ReceiveMessages myReceiver = null;
    /**
     * Covers only the global registration made in onResume. It keeps that registration to once,
     * and onDestroy unregisters only when it happened.
     */
    Boolean myReceiverIsRegistered = false;
    Handler mHandler;
    int selectedPayment = 0;
    int switchType;
    /**
     * Set from the switch endpoint reply. A value of 1 makes the contact button place a call; any
     * other value opens chat.
     */
    int switchMethod;
    /**
     * Split from the pickup string: kept is the text before the first comma, and remainder starts
     * two characters after it. "Home, Main Road" gives "Home" and "Main Road". kept1 and
     * remainder1 are split the same way from the drop-off string.
     */
    String remainder;
    String kept;
    String remainder1;
    String kept1;
    /**
     * Keeps the driver-found dialog to one showing, although statuses 1 and 2 both ask for it.
     */
    private boolean wasDialogShown = false;
    Button testingBtn;

    public DriverOnWayActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_driver_on_way);
        mBundle = getIntent().getExtras();  //Store the bundle passed in with the intent
        database = FirebaseDatabase.getInstance();
        loadDataFromIntentBundle();

        // Reads the method saved by an earlier switchContactMethod reply, defaulting to the field
        // (0 on a new instance). The value is only printed, and the editor has nothing pending.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int sid = prefs.getInt("switchMethod",this.switchMethod);
        System.out.println("Switch ID Pref: "+ sid);
        editor.apply();


        // Must run before setContentToViews, which shows the split address parts, and before the
        // listeners at the end of onCreate, which need tripLoc and tripStatus.
        collectDataFromBundle();

        // Asynchronous. Its reply looks up buttonCall itself, so it does not depend on
        // declareViews having run yet.
        switchContactMethod();



        myReceiver = new ReceiveMessages();
        mContext = DriverOnWayActivity.this;





        testingBtn = findViewById(R.id.testingBtn);
        testingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, onDemandDetails.class).putExtras(mBundle));
            }
        });

        declareViews();
        selectedPayment = AppActivity.getInstance().getDbHelper().getPaymentMethod();
        setContentToViews();
        // First local registration. onStart clears it and registers both local actions again.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("client_ready"));


        String phone_no = mBundle.getString("phone_no");
        // A seven-digit number gets "+673" in front, so "1234567" becomes "+6731234567". Any other
        // number without a leading '+' just gains one, so "6731234567" becomes "+6731234567". An
        // empty number throws at charAt(0).
        if (phone_no.length() == 7) {
            phone_no = "+673" + phone_no;
        } else if (phone_no.charAt(0) != '+') {
            phone_no = "+" + phone_no;
        }
        phone_no2 = phone_no;

        // Reads the same key that loadDataFromIntentBundle already read, so the value is
        // unchanged.
        quote_id = mBundle.getString("quote_id");
        System.out.println("CONSTANT QUOTE: " + quote_id);


        if (mBundle.containsKey("product_type")) {
            // requireNonNull throws if the key is present with a null value. Any product type not
            // listed below leaves both views as the layout sets them.
            String productType = Objects.requireNonNull(mBundle.getString("product_type"));
            switch (productType) {
                // The four car types fall through to one branch that hides the hour and price
                // views. Only the around type shows them.
                case "Dart XL":

                case "Dart Car +":

                case "Dart Car":

                case "Dart Taxi":
                    hourTv.setVisibility(View.GONE);
                    dartArndPrice.setVisibility(View.GONE);


                    break;

                case "Dart Around":
                    hourTv.setVisibility(View.VISIBLE);
                    dartArndPrice.setVisibility(View.VISIBLE);


                    break;
            }
        }




        Glide.with(getApplicationContext()).load(driverProfile).into(profilePic);
        // Request ids 51, 52 and 53 map in fireDialogFragment to the cancel, SOS and share
        // dialogs.
        btCancel.setOnClickListener(v -> fireDialogFragment(51));
        sosButton.setOnClickListener(view -> fireDialogFragment(52));
        shareLocation.setOnClickListener(view -> fireDialogFragment(53));

        // The map arrives later in onMapReady, which places the markers and starts both timers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Ticks are ignored and only the finish matters. Nothing starts the timer here; onMapReady
        // and onResume do.
        cdt = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                reloadDriverLoc();
            }
        };

        cdt2 = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getTimeToPickup();
            }
        };

        //Changes in the LatLong marker on the map
        tripLocListener = tripLoc.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node holds "lat,lng" text, so "4.9,114.9" moves the pin there and centres
                // the camera at zoom 17. A null value, a missing comma, bad numbers or a map that
                // is not ready yet throws, and the catch drops that update silently.
                String temp = snapshot.getValue(String.class);
                try {
                    String temp2[] = temp.split(",");
                    // Removes the old pin before adding the new one, so pins do not pile up.
                    driverMarker.remove();
                    LatLng driverLocation = new LatLng(Float.parseFloat(temp2[0]), Float.parseFloat(temp2[1]));
                    driverMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable._mapdartdriver)).position(driverLocation).title("Driver is here"));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLocation, 17));
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        //Changes in the trip status
        tripStatusListener = tripStatus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only a non-null status reaches handleResult, so an empty node changes nothing.
                Integer res = snapshot.getValue(int.class);
                if (res != null) {
                    handleResult(res);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Builds the Firebase references and splits the address strings. A pickup or drop-off string
     * with no comma makes indexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private void collectDataFromBundle() {
        //Get database reference from bundle trip id
        tripLoc = database.getReference(mBundle.getString("trip_id") + "/location");
        tripStatus = database.getReference(mBundle.getString("trip_id") + "/status");


        String pickupString = mBundle.getString("pickup");
        kept = pickupString.substring(0, pickupString.indexOf(","));
        remainder = pickupString.substring(pickupString.indexOf(",") + 2);
        String dropOffString = mBundle.getString("dropoff");
        kept1 = dropOffString.substring(0, dropOffString.indexOf(","));
        remainder1 = dropOffString.substring(dropOffString.indexOf(",") + 2);

        driverProfile = mBundle.getString("profile_pic");
    }

    /**
     * Maps a Firebase status code to the header text and view visibility, then logs the code with
     * a label. Codes 1 and 2 share a header and ask for the driver-found dialog. Code 3 hides the
     * estimate. Code 4 hides cancel and shows share. Code 5 stops the poll timer and polls once
     * directly. Code 6 returns to pickup after ten seconds. Any other code is only logged with an
     * empty label, for example "status: 7 | ".
     */
    public void handleResult(int res) {
        String msg = "";
        if (res == 1) {
            driverOnWay.setText("DRIVER ON THE WAY TO PICKUP");
            shareLocation.setVisibility(View.INVISIBLE);
            driverOtwDialog();
            msg += "driver accepted ride";
        } else if (res == 2) {
            driverOnWay.setText("DRIVER ON THE WAY TO PICKUP");
            shareLocation.setVisibility(View.INVISIBLE);
            driverOtwDialog();
            msg += "driver on the way to pick up";
        } else if (res == 3) {
            driverOnWay.setText("DRIVER ARRIVED AT PICKUP");
            timeToPickup.setVisibility(View.INVISIBLE);
            shareLocation.setVisibility(View.INVISIBLE);
            msg += "driver arrived at pick up";
        } else if (res == 4) {
            driverOnWay.setText("IN-TRANSIT");
            btCancel.setVisibility(View.GONE);
            shareLocation.setVisibility(View.VISIBLE);
            msg += "in-transit";


        } else if (res == 5) {
            driverOnWay.setText("COMPLETED");
            System.out.println("triggered 3");
            // Cancels the pending poll and asks straight away, so the status-5 branch of
            // reloadDriverLoc can open the feedback screen without waiting ten seconds.
            cdt.cancel();
            reloadDriverLoc();

            msg += "ride completed";
        } else if (res == 6) {
            //return to pickup after a delay
            CountDownTimer timer = new CountDownTimer(10000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(mContext, PickupActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    finish();
                }
            };
            timer.start();

            // Stops status polling during the delay, so a later status reply cannot act on a
            // cancelled trip.
            cdt.cancel();

            msg += "ride cancelled";
        }
        msg = "status: " + res + " | " + msg;

        // Sends the API key, the Firebase instance token and the formatted log text to
        // LogActionApiTask on the shared thread pool, so logging does not block the UI.
        String[] params = {getString(R.string.api_key), FirebaseInstanceId.getInstance().getToken(), AppActivity.getInstance().getLogContent("Trip Id: " + mBundle.getString("trip_id"), msg)};
        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Asks for fine location, then places pickup, drop-off and driver markers from the coordinate
     * extras. Double.parseDouble throws if any of them is missing or not a number. The first polls
     * fire ten seconds after this method.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // The location client exists only after a grant. centerMap depends on it,
                    // which is why the locate button gets its listener only here and is hidden on
                    // denial.
                    mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
                    btnLocation.setOnClickListener(view -> centerMap());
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

        LatLng pickup = new LatLng(Double.parseDouble(mBundle.getString("p_lat")), Double.parseDouble(mBundle.getString("p_long")));
        LatLng dropoff = new LatLng(Double.parseDouble(mBundle.getString("d_lat")), Double.parseDouble(mBundle.getString("d_long")));
        mMap.addMarker(new MarkerOptions().position(pickup).title("Pick-up").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));
        mMap.addMarker(new MarkerOptions().position(dropoff).title("Drop-off").icon(BitmapDescriptorFactory.fromResource(R.drawable._lpdopin)));
        LatLng driverLocation = new LatLng(Double.parseDouble(mBundle.getString("driver_lat")), Double.parseDouble(mBundle.getString("driver_long")));
        driverMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable._mapdartdriver)).position(driverLocation).title("Driver is here"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLocation, 17));
        cdt.start();
        cdt2.start();
    }

    /**
     * Does nothing when the intent has no extras; otherwise it copies quote_id.
     */
    private void loadDataFromIntentBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        quote_id = bundle.getString("quote_id");
        System.out.println("CONSTANT INBOUND: " + quote_id);
    }

    /**
     * Posts the API key, the local user id and trip_id (parsed as an int) to the trip-status
     * endpoint. On 200 or 202 the timer is restarted for the next poll, and statuses 3 to 7 are
     * handled. Any other code opens the feedback screen without extras. A network failure only
     * shows a toast without restarting the timer, so polling pauses until onResume starts it
     * again.
     */
    public void reloadDriverLoc() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client client = retrofit.create(Client.class);
        CheckTripStatusRequest req = new CheckTripStatusRequest(getString(R.string.api_key), Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()), Integer.parseInt(mBundle.getString("trip_id")));
        Call<ActiveTripResponse> call = client.checkTripStatus(req);
        call.enqueue(new Callback<ActiveTripResponse>() {
            @Override
            public void onResponse(Call<ActiveTripResponse> call, Response<ActiveTripResponse> response) {
                ActiveTripResponse check = response.body();
                if (response.code() == 200 || response.code() == 202) {
                // Stored for getTimeToPickup, which stops estimating once this reaches 3.
                status = check.getStatus();
                    // Cancelling before starting resets the countdown, so the next poll comes a
                    // full ten seconds after this reply.
                    cdt.cancel();
                    cdt.start();
                    // Statuses 1 and 2 fall through every branch, leaving the header that
                    // handleResult set.
                    if (check.getStatus() == 3 ) {
                        driverOnWay.setText("DRIVER ARRIVED AT PICK-UP");

                    } else if (check.getStatus() == 4) {
                        driverOnWay.setText("IN-TRANSIT");

                    } else if (check.getStatus() == 5) {
                        driverOnWay.setText("COMPLETED");
                        System.out.println("triggered 3");
                        cdt.cancel();
                        // Passes the trip's price, payment, driver, photo, id and type from the
                        // reply to the feedback screen.
                        Intent intent = new Intent(DriverOnWayActivity.this, FeedbackActivity.class);

                        intent.putExtra("price", check.getPrice());
                        intent.putExtra("payment_id", check.getPayment());
                        intent.putExtra("driver",check.getDriver());
                        intent.putExtra("profile_pic", check.getDriverPic());
                        intent.putExtra("trip_id", check.getTripId());
                        intent.putExtra("product_type", check.getType());

                        startActivity(intent);
                        Bungee.slideLeft(mContext);
                        finish();

                    } else if (check.getStatus() == 6){
                        // Statuses 6 and 7 stop polling without changing the header. The Firebase
                        // status path handles the move away for 6.
                        cdt.cancel();

                    } else if (check.getStatus() == 7) {
                        cdt.cancel();

                    }
                } else {
                    // Opens feedback without extras and without finishing, so this screen stays on
                    // the back stack.
                    System.out.println("triggered 1");
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    startActivity(intent);

                }

            }

            @Override
            public void onFailure(Call<ActiveTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(DriverOnWayActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Polls the pickup estimate only before the driver arrives (status below 3). Otherwise it
     * stops its timer and hides the estimate. A reply of "7" shows "7 mins". A null body returns
     * before the code check and does not restart the timer, so estimates stop until onResume.
     */
    public void getTimeToPickup() {
        if (status <3) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Client client = retrofit.create(Client.class);
            CheckTripStatusRequest req = new CheckTripStatusRequest(getString(R.string.api_key), Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()), Integer.parseInt(mBundle.getString("trip_id")));
            Call<TimeToPickupResponse> call = client.timeToPickup(req);
            call.enqueue(new Callback<TimeToPickupResponse>() {
                @Override
                public void onResponse(Call<TimeToPickupResponse> call, Response<TimeToPickupResponse> response) {
                    TimeToPickupResponse time = response.body();
                    if (time == null)  return;
                    // A 200 reply restarts the countdown before updating the text. Other codes
                    // stop the timer and show a toast.
                    if (response.code() == 200) {
                        cdt2.cancel();
                        cdt2.start();
                        timeToPickup.setText(time.getTimeToPickup().concat(" mins"));

                    } else {
                        Toast.makeText(DriverOnWayActivity.this, "Error getting time estimate to pickup.", Toast.LENGTH_SHORT).show();
                        cdt2.cancel();
                    }
                }

                @Override
                public void onFailure(Call<TimeToPickupResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(DriverOnWayActivity.this, "Error getting time estimate to pickup.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            cdt2.cancel();
            timeToPickup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same receiver instance also listens on the local manager for "client_ready", first
        // registered in onCreate. Earlier local registrations are cleared so each action is
        // registered once. Both actions arrive at ReceiveMessages.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("client_ready"));
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("chatClientReady"));
    }

    /**
     * Restarts both polls that onPause stopped. The global receiver listens for the app action
     * string and is not exported, so broadcasts from other apps do not reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cdt.start();
        cdt2.start();
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("com.zenrinex.darttaxi"), ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cdt.cancel();
        cdt2.cancel();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (myReceiverIsRegistered) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        // Detaches the Firebase listeners, so no data callbacks arrive after the activity is
        // destroyed.
        tripLoc.removeEventListener(tripLocListener);
        tripStatus.removeEventListener(tripStatusListener);
    }

    /**
     * Stops both polls while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cdt.cancel();
        cdt2.cancel();

    }

    /**
     * Handles the local "chatClientReady" action and any intent carrying an "action" extra of
     * "cancel" or "arrive". A "client_ready" broadcast without that extra matches neither branch
     * and is ignored.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("chatClientReady")) {
                Log.i("TwilioTag", "intent action: " + action);
                String riderFirstName = AppActivity.getInstance().getDbHelper().getUserData().getFirstName().toLowerCase();
                String riderLastName = AppActivity.getInstance().getDbHelper().getUserData().getLastName().toLowerCase();
                // The channel name joins the quote id, the rider's name and the driver's name in
                // lower case. Quote "12", rider "Ann Lee" and driver "Bo Tan" give
                // "12_ann_lee_bo_tan".
                String fullName = riderFirstName + "_" + riderLastName;
                String driverName = Objects.requireNonNull(mBundle.getString("driver"));
                driverName = driverName.toLowerCase();
                // String.valueOf turns a missing quote_id into the text "null", which then becomes
                // part of the channel name.
                String quoteIdentifier = String.valueOf(mBundle.getString("quote_id"));
                if (driverName.contains(" ")) {
                    driverName = driverName.replace(" ", "_");
                }
                AppActivity.getInstance().getChatClientManager().loadChannel(quoteIdentifier + '_' + fullName + '_' + driverName);
            } else if (intent.hasExtra("action")) {
                // On a driver cancel, closes the chat channel, shows the driver-cancelled alert
                // (id 61), then opens pickup and finishes after ten seconds.
                if (intent.getStringExtra("action").equals("cancel")) {
                    AppActivity.getInstance().getChatClientManager().destroyChannel();
                    fireDialogFragment(61);
                    CountDownTimer timer = new CountDownTimer(10000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            Intent intent = new Intent(mContext, PickupActivity.class);
                            startActivity(intent);
                            cdt.cancel();
                            finish();
                        }
                    };
                    timer.start();
                } else if (intent.getStringExtra("action").equals("arrive")) {
                    // Closes the chat channel only if one is open, then shows the completed text.
                    if (AppActivity.getInstance().getChatClientManager().getChannel() != null) {
                        AppActivity.getInstance().getChatClientManager().destroyChannel();
                    } 
                    driverOnWay.setText(getString(R.string.completed));
                }
            }
        }
    }

    /**
     * Checks the location permission again. Once the last-location task succeeds, it moves the
     * camera to the driver coordinates from the extras at zoom 20, closer than the zoom 17 used
     * elsewhere. The coordinates come from the launch extras, not from live location updates.
     */
    private void centerMap() {
        Dexter.withActivity(DriverOnWayActivity.this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Location location = task.getResult();
                                Double lat = Double.parseDouble(mBundle.getString("driver_lat"));
                                Double lng = Double.parseDouble(mBundle.getString("driver_long"));
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 20);
                                mMap.moveCamera(update);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        System.exit(1);
                        if (response.isPermanentlyDenied()) {
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Builds a send intent from the parts supplied by the share dialog. A non-null package sends
     * it to that one app; null lets the system pick.
     */
    @Override
    public void onMessagingAppClicked(String action, String message, String type, String packageName) {
        Intent sendIntent = new Intent(action);
        sendIntent.setType(type);
        if (packageName != null) sendIntent.setPackage(packageName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(sendIntent);
        Bungee.slideLeft(mContext);
    }

    /**
     * Returns true when the package manager has the package, and false on NameNotFoundException.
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
     * Binds the view fields. It must run before setContentToViews and before any Firebase
     * callback, since handleResult updates these views.
     */
    private void declareViews() {
        timeToPickup = findViewById(R.id.timeToPickup);
        btnLocation = findViewById(R.id.findLocationIndi);
        pickupTv = findViewById(R.id.pickupTv);
        pickupAddress = findViewById(R.id.pickupAddress);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        driverOnWay = findViewById(R.id.driverOnWay);
        driverName = findViewById(R.id.driverName);
        driverOnWay = findViewById(R.id.driverOnWay);
        dartArndPrice = findViewById(R.id.dartArndPrice);
        hourTv = findViewById(R.id.hourTv);
        dartArndTv = findViewById(R.id.dartArndTv);
        driverRating = findViewById(R.id.driverRating);
        carName = findViewById(R.id.carName);
        carColor = findViewById(R.id.carColor);
        carLicense = findViewById(R.id.carLicense);
        profilePic = findViewById(R.id.profilePic);
        btDismiss = findViewById(R.id.btDismiss);
        btCancel = findViewById(R.id.btCancel);
        sosButton = findViewById(R.id.sosButton);
        shareLocation = findViewById(R.id.shareLocation);
        buttonCall = findViewById(R.id.buttonCall);

    }

    /**
     * Fills the texts and fonts from the extras. A missing around_duration or driver_rating throws
     * in concat or parseFloat. The name and car fields are single-line, selected marquees, because
     * a marquee scrolls only while its view is selected; each repeats five times.
     */
    private void setContentToViews() {
        pickupTv.setText(kept);
        pickupAddress.setText(remainder);
        dropOffTv.setText(kept1);
        dropOffAddress.setText(remainder1);
        driverName.setText(mBundle.getString("driver"));
        // No space is inserted, so a duration of 3 shows "3Hours".
        hourTv.setText(mBundle.getString("around_duration").concat("Hours"));
        dartArndTv.setText(mBundle.getString("product_type"));
        // The rating is shown with one decimal in the device locale, so 4.75 shows "4.8".
        driverRating.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(mBundle.getString("driver_rating"))));
        carName.setText(mBundle.getString("car_model"));
        carColor.setText(mBundle.getString("car_color"));
        carLicense.setText(mBundle.getString("license_plate"));

        pickupTv.setTypeface(DartTextUtils.setFontMuliRegular());
        pickupAddress.setTypeface(DartTextUtils.setFontMuliLight());
        dropOffTv.setTypeface(DartTextUtils.setFontMuliRegular());
        dropOffAddress.setTypeface(DartTextUtils.setFontMuliLight());
        driverOnWay.setTypeface(DartTextUtils.setFontMuliSemiBold());
        driverName.setTypeface(DartTextUtils.setFontMuliSemiBold());
        driverName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        driverName.setSingleLine(true);
        driverName.setMarqueeRepeatLimit(5);
        driverName.setSelected(true);
        driverOnWay.setTypeface(DartTextUtils.setFontMuliSemiBold());
        hourTv.setTypeface(DartTextUtils.setFontMuliSemiBold());
        dartArndTv.setTypeface(DartTextUtils.setFontMuliSemiBold());
        driverRating.setTypeface(DartTextUtils.setFontMuliSemiBold());
        carName.setTypeface(DartTextUtils.setFontMuliLight());
        carColor.setTypeface(DartTextUtils.setFontMuliLight());
        carName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        carName.setSingleLine(true);
        carName.setMarqueeRepeatLimit(5);
        carName.setSelected(true);
        carLicense.setTypeface(DartTextUtils.setFontMuliLight());


    }

    /**
     * Shows the driver-found dialog (id 50) once, and never while the activity is finishing.
     */
    private void driverOtwDialog() {
        if (!((Activity) mContext).isFinishing() && !wasDialogShown) {
            wasDialogShown = true;
            fireDialogFragment(50);
        }
    }

    /**
     * Asks for CALL_PHONE, then opens a "tel:" URI for the given number. On denial nothing
     * happens.
     */
    private void dialNumber(String mobile_no) {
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
     * A 200 result closes chat, opens pickup and finishes. Any other result only shows the code as
     * a toast, for example "500".
     */
    @Override
    public void onCancelSuccess(int statusCode) {
        if (statusCode == 200) {
            AppActivity.getInstance().getChatClientManager().destroyChannel();
            startActivity(new Intent(this, PickupActivity.class));
            Toast.makeText(this, "Ride Succesfully Cancelled", Toast.LENGTH_SHORT).show();
            Bungee.slideLeft(mContext);
            finish();
        } else Toast.makeText(this, String.valueOf(statusCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops status polling before leaving for the pickup screen.
     */
    @Override
    public void onRideCancelledByDriverAlert() {
        startActivity(new Intent(mContext, PickupActivity.class));
        if (cdt != null) {
            cdt.cancel();
        }
        finish();
    }

    @Override
    public void onSosDialNumber(String encryptedNumber) {
        dialNumber(encryptedNumber);
    }

    /**
     * Finishes this screen, so returning from the contact editor does not land back here.
     */
    @Override
    public void onSosEditNumber() {
        startActivity(new Intent(mContext, EmergencyContactActivity.class));
        Bungee.slideLeft(mContext);
        finish();
    }

    /**
     * Ids 50 to 53 and 61 select a dialog; any other id does nothing. The fragment manager tag is
     * the dialog's class name.
     */
    private void fireDialogFragment(int fragmentRequestId) {
        DialogFragment dialogFragment;
        switch (fragmentRequestId) {
            case 51:
                dialogFragment = CancelRideDialogFragment
                        .newInstance(AppActivity.getInstance().getDbHelper().getUserId(), Objects.requireNonNull(mBundle.getString("quote_id")), false);
                break;
            case 50:
                dialogFragment = DriverFoundDialogFragment.newInstance(driverProfile);
                break;
            case 52:
                dialogFragment = SosDialogFragment.newInstance();
                break;
            case 53:
                String tripId = mBundle.getString("trip_id");
                String Driver = mBundle.getString("driver");
                String dropoff = mBundle.getString("dropoff");
                dialogFragment = DartShareToExternalMessagingAppDialogFragment.newInstance(tripId, Driver, dropoff);
                break;
            case 61:
                dialogFragment = DartAlertRideCancelledByDriverDialogFragment.newInstance();
                break;
            default:
                dialogFragment = null;
        }
        if (dialogFragment == null) return;
        String TAG = dialogFragment.getClass().getName();
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Opens the in-app chat with the rider's names, the quote id, the phone number and the
     * driver's name. String.valueOf turns a null quote_id or phone into "null".
     */
    private void startInAppChat() {
        Intent inApp = new Intent(DriverOnWayActivity.this, DartInAppChat.class);
        inApp.putExtra("name", AppActivity.getInstance().getDbHelper().getUserData().getFirstName());
        inApp.putExtra("lname", AppActivity.getInstance().getDbHelper().getUserData().getLastName());
        inApp.putExtra("quote_id", String.valueOf(quote_id));
        inApp.putExtra("phone_no", String.valueOf(phone_no2));
        inApp.putExtra("driver_name", mBundle.getString("driver"));
        startActivity(inApp);
    }

    /**
     * If CALL_PHONE is not yet granted, it only requests the permission and returns, so the user
     * must tap again to dial. With the permission it opens the tel: URI.
     */
    private void startInAppCall() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_no2));
        intent.setData(Uri.parse("tel:" + phone_no2));
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            Dexter.withActivity((Activity) mContext)
                    .withPermission(Manifest.permission.CALL_PHONE)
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
            return;
        }
        startActivity(intent);
    }

    /**
     * Posts the API key with the fixed arguments 1, 2 and "token" to the switch endpoint. A 200
     * reply saves the method to preferences and sets the contact button's icon and click action.
     * Other codes leave the button without a listener from this method, and a network failure only
     * shows a toast.
     */
    public void switchContactMethod() {
        System.out.println("RUN THIS API");
        Client client = new RetrofitUtils().getClient();
        SwitchRequest switchRequest = new SwitchRequest(getString(R.string.api_key), 1, 2, "token");

        Call<SwitchResponse> call = client.checkSwitchMethod(switchRequest);
        call.enqueue(new Callback<SwitchResponse>() {
            @Override
            public void onResponse(Call<SwitchResponse> call, Response<SwitchResponse> response) {
                SwitchResponse switchResponse = response.body();

                if (response.code() == 200) {

                    switchMethod = switchResponse.getSwitchMethod();
                    System.out.println("Switch ID: "+ switchMethod);

                    SharedPreferences prefs = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("switchMethod",switchMethod);
                    // The reply may arrive before or after declareViews, so the button is looked
                    // up here rather than read from the field.
                    buttonCall = findViewById(R.id.buttonCall);
                    if (switchMethod == 1) {
                        //call in app
                        buttonCall = findViewById(R.id.buttonCall);
                        Glide.with(DriverOnWayActivity.this).load(R.drawable._drivercall).into(buttonCall);
                        buttonCall.setOnClickListener(v -> {
                            startInAppCall();
                        });
                        System.out.println("Call Method");

                    } else {
                        buttonCall = findViewById(R.id.buttonCall);
                        Glide.with(DriverOnWayActivity.this).load(R.drawable.chat_double).into(buttonCall);
                        buttonCall.setOnClickListener(v -> {
                            startInAppChat();
                        });
                        System.out.println("Chat Method");

                    }
                    editor.apply();
                }


            }

            @Override
            public void onFailure(Call<SwitchResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(DriverOnWayActivity.this, "error :(", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        //prevent user from going back to previous pages using back button
    }


}
