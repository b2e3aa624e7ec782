/*
 * Shows one upcoming booking that a driver has accepted, using the extras the activity was
 * launched with. The screen covers places, driver, car, time, payment, fare and service type, with
 * pickup and drop-off markers on a map. onCreate saves the extras in mBundle, starts an
 * asynchronous contact-method lookup, fills the views through dataBundle, wires the buttons and
 * asks the map fragment for its map. Cancelling and sharing open dialog fragments, which report
 * back through onCancelSuccess and onMessagingAppClicked. The chat button reads switchMethod,
 * which stays 0 until the lookup response sets it. The call and chat popups share the alertDialog
 * field.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShareUpcomingToExternalMessagingAppDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.Interface.DartShareLocationInterface;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.SwitchRequest;
import com.zenrinex.darttaxi.rider.models.SwitchResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.FirebaseDatabase;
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

import spencerstudios.com.bungeelib.Bungee;

/**
 * Implements three callbacks: the map-ready call requested in onCreate, the result of the cancel
 * dialog, and the app the rider picks in the share dialog. Each of them reads the extras saved in
 * mBundle.
 */
public class UpcomingDetails extends CustomActivity implements OnMapReadyCallback, CancelDialogInterface, DartShareLocationInterface {
    final String TAG = "com.zenrinex.darttaxi";

    /**
     * This activity itself, kept so inner listeners can use it as a Context, or cast it to
     * Activity for the permission request.
     */
    private Context mContext;
    private Bundle mBundle;
    /**
     * switchMethod stays 0 until a 200 response from switchContactMethod replaces it. While it is
     * 0, the chat button shows the deactivation popup instead of opening chat.
     */
    private int selectedPayment, quote_id, switchMethod;
    private FirebaseDatabase database;
    /**
     * Holds whichever popup, chat or phone, was created last. The phone popup's Go Back button
     * dismisses through this field.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    private String driver_name, phone_no2, email, globalEmail, bookingDate, price;
    private int status;
    //widgets
    private ConstraintLayout bottom_sheet;
    private ConstraintLayout statusLabel1;
    private TextView pickupTv, pickupAddress, dropOffTv, dropOffAddress, driverName, driverRating, paymentType, ridePrice, serviceType, driverOnWay, statusLabel, statusLabelMain;
    private TextView bookingTime, carName, carColor, carLicense, driveSince, hourTv, dash;
    private ImageView ivProfilePic, serviceIcon, bookingIcon, paymentIcon;
    private ImageButton btCall, btChat, ibBack, btShare;
    private Button cancelBtn;
    private CircleImageView profilePic, ciProfilePic2;
    private BottomSheetBehavior sheetBehavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_inbound2);
        mContext = this;
        // dataBundle, the click handlers and onMapReady all read their extras from this bundle, so
        // the activity needs to be launched with extras.
        mBundle = getIntent().getExtras();

        database = FirebaseDatabase.getInstance();

        // Started before the views are filled. The request runs asynchronously, so the rider may
        // tap chat before switchMethod is set.
        switchContactMethod();
        // dataBundle needs these extras to be present: driver_phone, pickup, dropoff and type_id.
        // A pickup or dropoff without a comma is all name, with an empty address.
        dataBundle();

        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The fallback is the email field, which nothing has set yet at this point. A missing
        // "email" entry therefore gives null.
        globalEmail = preferences.getString("email", email);
        System.out.println("Rider Email: " + globalEmail);

        editor.apply();

        btShare = findViewById(R.id.btShare);
        btCall = findViewById(R.id.btCall);
        ibBack = findViewById(R.id.ibBack);

        btShare.setOnClickListener(view -> {
            // 65 is the only request code that fireDialogFragment acts on.
            fireDialogFragment(65);
        });

        btCall.setOnClickListener(view -> {
            // The call button always goes straight to the phone popup. The chat button can also
            // end there through the deactivation popup's Proceed button.
            startInAppCall();
        });
        btChat = findViewById(R.id.btChat);
        btChat.setOnClickListener(view -> startInAppChat());

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the slide-right transition, then finishes this activity to go back to the
                // previous screen.
                Bungee.slideRight(mContext);
                finish();
            }
        });

        // cancel ride
        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(view -> {
            // The quote id comes from the extras as an int, so a missing quote_id becomes "0". The
            // cancel result comes back through onCancelSuccess.
            String userId = AppActivity.getInstance().getDbHelper().getUserId();
            String quoteId = String.valueOf(mBundle.getInt("quote_id"));
            CancelRideDialogFragment frag = CancelRideDialogFragment.newInstance(userId, quoteId, true);
            frag.show(getSupportFragmentManager(), frag.getClass().getName());
        });

        bottom_sheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // statusLabel1 is visible only in the collapsed state. Half-expanded, dragging and
                // settling hide it. Hidden and expanded leave it as it was, so a sheet that
                // settles at expanded keeps it invisible.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                        statusLabel1.setVisibility(View.INVISIBLE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        statusLabel1.setVisibility(View.VISIBLE);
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

        // If the layout has no map fragment, onMapReady never runs and no markers appear.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    public void dataBundle() {
        // The three font files must exist under assets/fonts, since they are loaded on every call.
        Typeface tRegular = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface tLight = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        String driver_number = mBundle.getString("driver_phone");
        // Normalises the driver number to start with "+". A 7-character number gets "+673"
        // prepended, so "8123456" becomes "+6738123456". Any other number keeps its leading "+" or
        // gains one; a booking no driver has taken yet has an empty number, which becomes "+".
        int n1 = driver_number.length();
        if (n1 == 7) {
            phone_no2 = "+673" + driver_number;
        } else {
            if (driver_number.startsWith("+")) {
                phone_no2 = driver_number;
            } else {
                phone_no2 = "+" + driver_number;
            }
        }

        String pickup = mBundle.getString("pickup");
        int comma = pickup.indexOf(",");
        // The part after the comma starts at comma + 2, which skips the comma and one space:
        // "Mall, Main Road" gives name "Mall" and address "Main Road". Later commas stay in the
        // address, so "A, B, C" gives address "B, C".
        String _pickup = pickup.split(",")[0];
        // Also read again in startInAppChat before the chat screen opens.
        quote_id = mBundle.getInt("quote_id");

        String _pickup2 = comma < 0 ? "" : pickup.substring(comma + 2);
        String dropoff = mBundle.getString("dropoff");
        int comma2 = dropoff.indexOf(",");
        String _dropoff = dropoff.split(",")[0];
        String _dropoff2 = comma2 < 0 ? "" : dropoff.substring(comma2 + 2);

        pickupTv = findViewById(R.id.pickupTv);
        pickupTv.setTypeface(tRegular);
        pickupTv.setText(_pickup);

        pickupAddress = findViewById(R.id.pickupAddress);
        pickupAddress.setTypeface(tLight);
        pickupAddress.setText(_pickup2);

        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffTv.setTypeface(tRegular);
        dropOffTv.setText(_dropoff);

        dropOffAddress = findViewById(R.id.dropOffAddress);
        dropOffAddress.setTypeface(tLight);
        dropOffAddress.setText(_dropoff2);

        driverName = findViewById(R.id.driverName);
        driverName.setTypeface(tBold);
        driverName.setText(mBundle.getString("driver"));

        driverRating = findViewById(R.id.driverRating);
        driverRating.setTypeface(tBold);
        float value = mBundle.getFloat("driver_rating");
        // Formats with one decimal in the device locale: a rating of 4 shows as "4.0". A missing
        // driver_rating shows as "0.0".
        String dRate = String.format(Locale.getDefault(), "%.1f", value);
        driverRating.setText(dRate);

        dash = findViewById(R.id.dash);

        statusLabel = findViewById(R.id.statusLabel);
        statusLabel1 = findViewById(R.id.statusLabel1);
        statusLabelMain = findViewById(R.id.statusLabelMain);
        statusLabel.setTypeface(tBold);
        // Both labels get the same fixed text. statusLabel1 is the container that the bottom-sheet
        // callback shows and hides.
        statusLabel.setText("Your booking has been accepted");
        statusLabelMain.setTypeface(tBold);
        statusLabelMain.setText("Your booking has been accepted");

        driveSince = findViewById(R.id.driveSince);
        driveSince.setTypeface(tRegular);

        // joined_since is expected as year-month-day. It is shown as day, short month name and
        // year in the device's default locale. If parsing fails, the raw text follows the prefix
        // instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dates = sdf.parse(mBundle.getString("joined_since"));
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd LLL yyyy");
            String strDate = sdf1.format(dates);
            driveSince.setText("Drive since: " + strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            driveSince.setText("Drive since: " + mBundle.getString("joined_since"));
        }

        bookingTime = findViewById(R.id.bookingTime);
        bookingTime.setTypeface(tRegular);

        // pickup_time is expected with a 24-hour time. It is shown as the date followed by a
        // 12-hour time with an AM/PM marker. If parsing fails, the raw text is shown.
        SimpleDateFormat sdfSub = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dates = sdfSub.parse(mBundle.getString("pickup_time"));
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd LLL yyyy | hh:mm a");
            bookingTime.setText(sdf1.format(dates));
        } catch (ParseException e) {
            e.printStackTrace();
            bookingTime.setText(mBundle.getString("pickup_time"));
        }


        paymentType = findViewById(R.id.paymentType);
        paymentType.setTypeface(tRegular);
        paymentIcon = findViewById(R.id.paymentIcon);
        selectedPayment = mBundle.getInt("paymentId");
        // paymentId 2 shows credit and 1 shows cash. Any other value, including a missing one read
        // as 0, leaves the text and icon as set in the layout.
        if (selectedPayment == 2) {
            paymentType.setText("Credit");
            paymentIcon.setBackgroundResource(R.drawable.dart_credit_grey);
        } else if (selectedPayment == 1) {
            paymentType.setText("Cash");
            paymentIcon.setBackgroundResource(R.drawable.dart_cash_rec);
        }
        // A price of 12.5 becomes "12.50" and then "$12.50". In a locale that uses a comma for
        // decimals it becomes "$12,50".
        double fare = mBundle.getDouble("price");
        String fare2 = String.format(Locale.getDefault(), "%.2f", fare);
        String finalFare2 = "$".concat(fare2);

        ridePrice = findViewById(R.id.ridePrice);
        ridePrice.setTypeface(tRegular);
        ridePrice.setText(finalFare2);

        bookingIcon = findViewById(R.id.bookingIcon);
        serviceType = findViewById(R.id.serviceType);
        serviceIcon = findViewById(R.id.serviceIcon);
        serviceType.setTypeface(tRegular);

        hourTv = findViewById(R.id.hourTv);
        hourTv.setTypeface(tRegular);
        // around_duration 3 gives "3 Hours", and a missing value gives "0 Hours". Whether the text
        // is visible depends on the service-type branch below.
        hourTv.setText(String.valueOf(mBundle.getInt("around_duration")).concat(" Hours"));
        // A null type_id throws here. A value matching none of the five names leaves the service
        // views as set in the layout.
        if (mBundle.getString("type_id").equals("Dart Taxi")) {
            serviceType.setText("Dart Taxi");
            serviceIcon.setBackgroundResource(R.drawable._rhmeter);
            hourTv.setVisibility(View.GONE);
            dash.setVisibility(View.GONE);
        } else if (mBundle.getString("type_id").equals("Dart Car")) {
            serviceType.setText("Dart Car");
            serviceIcon.setBackgroundResource(R.drawable.dart_icon_car);
            hourTv.setVisibility(View.GONE);
            dash.setVisibility(View.GONE);
        } else if (mBundle.getString("type_id").equals("Dart Around")) {
            serviceType.setText("Dart Around");
            serviceIcon.setBackgroundResource(R.drawable._rhdartaround);
            hourTv.setVisibility(View.VISIBLE);
            dash.setVisibility(View.VISIBLE);
        } else if (mBundle.getString("type_id").equals("Dart XL")) {
            serviceType.setText("Dart XL");
            serviceIcon.setBackgroundResource(R.drawable.dart_icon_xl);
            hourTv.setVisibility(View.GONE);
            dash.setVisibility(View.GONE);
        } else if (mBundle.getString("type_id").equals("Dart Car +")) {
            serviceType.setText("Dart Car +");
            serviceIcon.setBackgroundResource(R.drawable.dart_plus_icon);
            hourTv.setVisibility(View.GONE);
            dash.setVisibility(View.GONE);
        }

        carName = findViewById(R.id.carName);
        carName.setTypeface(tRegular);
        carName.setText(mBundle.getString("car_model"));

        carColor = findViewById(R.id.carColor);
        carColor.setTypeface(tRegular);
        carColor.setText(mBundle.getString("color"));

        carLicense = findViewById(R.id.carLicense);
        carLicense.setTypeface(tBold);
        carLicense.setText(mBundle.getString("license_plate"));

        profilePic = findViewById(R.id.profilePic);
        String profile_path = mBundle.getString("profile_pic");
        // Glide loads the picture asynchronously from the profile_pic path into the circular
        // image.
        Glide.with(mContext).load(profile_path).into(profilePic);

        ciProfilePic2 = findViewById(R.id.ciProfilePic2);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The animation toward the fixed coordinate starts first, and the moveCamera calls follow
        // at once. The last call targets the pickup at zoom 19.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.94029, 114.94806), (float) 17.0));

        // Bundle.getDouble returns 0.0 for a missing key, so missing coordinates put a marker at
        // latitude 0, longitude 0.
        LatLng pick_up1 = new LatLng(mBundle.getDouble("p_lat"), mBundle.getDouble("p_long"));
        googleMap.addMarker(new MarkerOptions()
                .position(pick_up1)
                .title("Pick-up here")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pick_up1, (float) 20.0));

        LatLng destination2 = new LatLng(mBundle.getDouble("d_lat"), mBundle.getDouble("d_long"));
        googleMap.addMarker(new MarkerOptions()
                .position(destination2)
                .title("Drop-off here")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable._lpdopin)));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pick_up1, (float) 19.0));
    }

    @Override
    public void onCancelSuccess(int statusCode) {
        // Any status other than 200 shows just the numeric code as a toast. 200 opens
        // PickupActivity with a slide-left transition and a confirmation toast.
        if (statusCode != 200) {
            Toast.makeText(this, String.valueOf(statusCode), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(mContext, PickupActivity.class);
            startActivity(i);
            Bungee.slideLeft(mContext);
            Toast.makeText(this, "Booking Successfully Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRideCancelledByDriverAlert() {

    }

    private void startInAppChat() {
        // 0 is both the field's default and the value used before a successful lookup. Its popup
        // lets the rider switch to a phone call. Any other value opens the in-app chat screen.
        if (switchMethod == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.popup_chat_deactivate, null);
            builder.setView(dialogView);

            final Button btProceed = dialogView.findViewById(R.id.btProceed);
            btProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startInAppCall();
                }
            });

            final Button btGoBack = dialogView.findViewById(R.id.btGoBack);
            alertDialog = builder.create();
            // Captures this popup so Go Back still closes it after startInAppCall, reached through
            // Proceed, overwrites alertDialog.
            final AlertDialog chatDialog = alertDialog;
            btGoBack.setOnClickListener(view -> chatDialog.dismiss());
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.show();
            System.out.println("Deactivate Chat");
        } else {
            quote_id = mBundle.getInt("quote_id");

            // The chat screen gets the rider's first and last name from the local database, the
            // quote id as a string, the normalised driver number and the driver name.
            Intent j = new Intent(this, DartInAppChat.class);
            j.putExtra("name", AppActivity.getInstance().getDbHelper().getUserData().getFirstName());
            j.putExtra("lname", AppActivity.getInstance().getDbHelper().getUserData().getLastName());
            j.putExtra("quote_id", String.valueOf(mBundle.getInt("quote_id")));
            j.putExtra("phone_no", String.valueOf(phone_no2));
            j.putExtra("driver_name", mBundle.getString("driver"));
            startActivity(j);
            System.out.println("Activate Chat");
        }
    }

    private void startInAppCall() {
        // Proceed dials phone_no2, which dataBundle sets during onCreate, so it is always set
        // before any button can be tapped.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_use_phone, null);
        builder.setView(dialogView);

        final Button btProceed = dialogView.findViewById(R.id.btProceed);
        btProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_no2));
                intent.setData(Uri.parse("tel:" + phone_no2));
                // If CALL_PHONE is not yet granted, it is requested first. The dialer opens once
                // the rider answers the request, whether it is granted or denied.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Dexter reports the rider's answer through the listener. When a rationale is
                    // due, the token continues the request directly, without showing any
                    // explanation first.
                    Dexter.withActivity((Activity) mContext).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();
                        }
                    }).check();
                } else {
                    startActivity(intent);
                }
            }
        });

        final Button btGoBack = dialogView.findViewById(R.id.btGoBack);
        // The field is read at click time. By then it holds this popup, which is assigned just
        // below.
        btGoBack.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();
    }

    /**
     * The request carries the API key resource plus the fixed values 1, 2 and "token". Retrofit
     * delivers the callbacks on the main thread, so they can touch views and toasts directly.
     */
    public void switchContactMethod() {
        System.out.println("RUN THIS API");

        RetrofitUtils retrofitUtils = new RetrofitUtils();

        SwitchRequest x = new SwitchRequest(
                getString(R.string.api_key),
                1,
                2,
                "token"

        );

        Call<SwitchResponse> call = retrofitUtils.getClient().checkSwitchMethod(x);
        call.enqueue(new Callback<SwitchResponse>() {
            @Override
            public void onResponse(Call<SwitchResponse> call, Response<SwitchResponse> response) {
                SwitchResponse switchResponse = response.body();

                // On 200, the returned method is kept in the field and stored under "switchMethod"
                // in the same preferences file read in onCreate. Other status codes leave
                // switchMethod unchanged.
                if (response.code() == 200) {
                    switchMethod = switchResponse.getSwitchMethod();

                    SharedPreferences preferences = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("switchMethod", switchMethod);
                    editor.apply();
                }

            }

            @Override
            public void onFailure(Call<SwitchResponse> call, Throwable t) {
                System.out.println(t.toString());
                // A network failure only shows a toast. switchMethod keeps its value, so chat
                // stays on the deactivation popup.
                Toast.makeText(UpcomingDetails.this, "error :(", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fireDialogFragment(int requestCode) {
        // For any code other than 65, frag stays null and the method returns without showing
        // anything.
        DialogFragment frag = null;

        // 65: share the upcoming trip to an external messaging app
        if (requestCode == 65) {
            // A missing trip_id becomes "0". Pickup and drop-off go to the share dialog as the
            // full strings, not the name and address parts.
            frag = DartShareUpcomingToExternalMessagingAppDialogFragment.newInstance(
                    String.valueOf(mBundle.getInt("trip_id")),
                    mBundle.getString("driver"),
                    mBundle.getString("pickup"),
                    mBundle.getString("dropoff")
            );
        }

        if (frag == null) {
            return;
        }

        String className = frag.getClass().getName();

        frag.show(getSupportFragmentManager(), className);
    }

    @Override
    public void onBackPressed() {
        // When the fragment back stack has entries, the chat channel is left and the entry popped
        // first; the press then goes back as usual.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            AppActivity.getInstance().getChatClientManager().leaveChannel();
            getFragmentManager().popBackStack();
        }
        super.onBackPressed();
    }

    //----------------------------------------------------------------------------
    // DartShareLocationInterface implementation
    //----------------------------------------------------------------------------
    @Override
    public void onMessagingAppClicked(String action, String message, String type, String packageNameToShareTo) {
        // The message travels as EXTRA_TEXT with the given MIME type. With a null package, the
        // system can resolve the intent to any app that handles the action and type.
        Intent intent = new Intent(action);
        intent.setType(type);
        if (packageNameToShareTo != null) { // App specific
            intent.setPackage(packageNameToShareTo);
        }
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);
        Bungee.slideLeft(mContext);
    }

    // ---------------------------------------------------------
    // Initialise the ChatClientManager with the user's email
    // ---------------------------------------------------------
    private void initializeChatClient() {
        // Hands the email stored in the local database to the chat client manager.
        AppActivity.getInstance().getChatClientManager().initializeChatClient(AppActivity.getInstance().getDbHelper().getEmail());
    }
}
