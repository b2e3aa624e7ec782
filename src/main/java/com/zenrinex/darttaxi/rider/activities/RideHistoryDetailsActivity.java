/*
 * Shows the details of one past ride using only the extras of the Intent that opened it; it makes
 * no network call. The extras Bundle is kept in a field and read by onCreate, setViews and
 * onMapReady, so onCreate must store it before calling setViews or requesting the map. setViews
 * binds the views and fills them with raw values. onCreate then replaces some of those values: it
 * reformats the date, maps the payment id to a label and icon, picks a ride-type icon and wires
 * the support, back and rate actions. onMapReady places pickup and drop-off markers and fits the
 * camera to both.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import spencerstudios.com.bungeelib.Bungee;

public class RideHistoryDetailsActivity extends CustomActivity implements OnMapReadyCallback {
    /**
     * Holds the Intent extras; if the activity is started without extras this is null, and the
     * first read from it throws NullPointerException.
     */
    Bundle bundle;
    private GoogleMap mMap;
    ImageButton ibBack;
    TextView tvNavTitle;
    TextView tvDate;
    TextView tvDriverName;
    TextView tvCar;
    ImageView ivPaymentType;
    TextView tvPaymentType;
    TextView tvTotalPrice;
    RatingBar rb1;
    TextView tvRate;
    ImageView ivRideType;
    TextView pickupAddress;
    TextView dropOffAddress;
    TextView tvPickupName;
    TextView tvDropoffName;
    CircleImageView ivProfile;
    TextView tvPaymentType2;
    TextView tvRideType;
    Context mContext;
    private Button btSupport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history_details);
        bundle = getIntent().getExtras();

        mContext = this;
        setSupportActionBar(findViewById(R.id.nav_action));
        // Has to run after bundle is assigned because it reads the extras. Its raw date and
        // payment text are overwritten later in onCreate.
        setViews();

        btSupport.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@rides.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "(APP) Support for Ride ID : "+bundle.getInt("trip_id"));
            intent.putExtra(Intent.EXTRA_TEXT, "Dear Dart, ");
            // Limits the send intent to the Gmail package. The subject's trip id reads as 0 when
            // the extra is missing.
            intent.setPackage("com.google.android.gm");
            Bungee.slideLeft(mContext);
            startActivity(Intent.createChooser(intent, ""));
        });

        // Input is parsed as "yyyy-MM-dd HH:mm:ss" and rewritten as day, stand-alone abbreviated
        // month, year, a bar, and 12-hour time with AM/PM. If parsing fails, the raw string is
        // shown. If the extra is null, the text set by setViews is kept.
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = bundle.getString("date_created");

        if (dateString != null) {
            try {
                Date date = readFormat.parse(dateString);
                SimpleDateFormat writeFormat = new SimpleDateFormat("dd LLL yyyy | hh:mm a", Locale.getDefault());
                if (date != null) {
                    tvDate.setText(writeFormat.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                tvDate.setText(bundle.getString("date_created"));
            }
        }

        ibBack.setOnClickListener(view -> {
            onBackPressed();
            Bungee.slideRight(mContext);
        });

        int drawable;
        // Payment id 1 shows the cash label and icon, and 2 shows the credit ones. Any other id
        // keeps the bare number set in setViews.
        if (bundle.getInt("payment_id") == 1) {
            tvPaymentType.setText(getString(R.string.payment_method_cash));
            ivPaymentType.setBackgroundResource(R.drawable.dart_cash_rec);
        } else if (bundle.getInt("payment_id") == 2) {
            tvPaymentType.setText(getString(R.string.payment_method_credit));
            ivPaymentType.setBackgroundResource(R.drawable.dart_credit_grey);
        }
        String rideType = bundle.getString("type_id");
        // Stays 0 when the ride type is null or matches none of the five labels below.
        drawable = 0;
        if (rideType != null) {
            switch (rideType) {
                case "Dart Taxi":
                    tvPaymentType.setVisibility(View.VISIBLE);
                    tvPaymentType2.setVisibility(View.INVISIBLE);
                    drawable = R.drawable._spmeter;
                    break;
                case "Dart XL":
                    tvPaymentType.setVisibility(View.VISIBLE);
                    tvPaymentType2.setVisibility(View.INVISIBLE);
                    drawable = R.drawable.dart_icon_xl;
                    break;
                // For this type only, the price is replaced by "---" and tvPaymentType is hidden
                // in favour of tvPaymentType2.
                case "Dart Car +":
                    tvPaymentType.setVisibility(View.INVISIBLE);
                    tvPaymentType2.setVisibility(View.VISIBLE);
                    tvTotalPrice.setText("---");

                    drawable = R.drawable.dart_plus_icon;
                    break;
                case "Dart Car":
                    tvPaymentType.setVisibility(View.VISIBLE);
                    tvPaymentType2.setVisibility(View.INVISIBLE);
                    drawable = R.drawable.dart_icon_car;
                    break;
                case "Dart Around":
                    tvPaymentType.setVisibility(View.VISIBLE);
                    tvPaymentType2.setVisibility(View.INVISIBLE);
                    drawable = R.drawable.dart_around;
                    break;
            }
        }
        Glide.with(this).load(drawable).into(ivRideType);

        // The rating comes from the driver_rating extra, which reads as 0.0f when missing. Below 1
        // the ride counts as unrated, so tapping the text opens FeedbackActivity with the trip's
        // price, payment, driver, photo and id. Otherwise the text shows the done prompt and has
        // no click listener.
        if (rb1.getRating() < 1) {
            tvRate.setOnClickListener(view -> {
                Intent intent = new Intent(RideHistoryDetailsActivity.this, FeedbackActivity.class);
                intent.putExtra("price", bundle.getDouble("price"));
                intent.putExtra("payment_id", bundle.getInt("payment_id"));
                intent.putExtra("driver", bundle.getString("driver"));
                intent.putExtra("profile_pic", bundle.getString("profile_pic"));
                intent.putExtra("trip_id", bundle.getInt("trip_id"));
                startActivity(intent);
                Bungee.slideLeft(mContext);
            });
        } else {
            tvRate.setText(getString(R.string.prompt_rate_ride_done));
        }
        Glide.with(mContext).load(bundle.getString("profile_pic")).into(ivProfile);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync later calls onMapReady. The null check covers a layout without the map
        // fragment, in which case no markers are drawn.
        if (mapFragment != null) { mapFragment.getMapAsync(this); }
    }


    /**
     * Binds every view and fills it from the extras. Some views are looked up twice, and each call
     * loads the three fonts from assets again.
     */
    private void setViews() {
        Typeface type_r = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface type_l = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface type_b = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");
        rb1 = findViewById(R.id.rb1);
        btSupport = findViewById(R.id.btSupport);
        tvNavTitle = findViewById(R.id.mainHeader);

        tvPickupName = findViewById(R.id.tvPickupName);
        pickupAddress = findViewById(R.id.pickupAddress);

        tvDropoffName = findViewById(R.id.tvDropoffName);
        dropOffAddress = findViewById(R.id.dropOffAddress);

        tvPickupName = findViewById(R.id.tvPickupName);
        tvDropoffName = findViewById(R.id.tvDropoffName);
        tvDate = findViewById(R.id.tvDate);
        tvDriverName = findViewById(R.id.tvDriverName);
        tvCar = findViewById(R.id.tvCar);
        tvDate = findViewById(R.id.tvDate);
        ivPaymentType = findViewById(R.id.ivPaymentType);
        tvPaymentType = findViewById(R.id.tvPaymentType);
        tvPaymentType2 = findViewById(R.id.tvPaymentType2);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        ibBack = findViewById(R.id.ibBack);
        tvRideType = findViewById(R.id.tvRideType);
        ivRideType = findViewById(R.id.ivRideType);
        rb1 = findViewById(R.id.rb1);
        tvRate = findViewById(R.id.tvRate);
        tvRate.setText(getString(R.string.prompt_rate_ride));
        ivProfile = findViewById(R.id.ivProfile);

        String pickupName = null;
        String pickupAddr = null;
        String pickup = this.bundle.getString("pickup");
        if (pickup != null) {
            // The text is split at the first comma, and the address skips one more character. For
            // example, "A, B" becomes "A" and "B". Text without a comma is all name, with an empty
            // address.
            pickupName = pickup.split(",")[0];
            pickupAddr = pickup.indexOf(",") < 0 ? "" : pickup.substring(pickup.indexOf(",") + 2);
        }

        String pickoffName = null;
        String pickoffAddr = null;
        String dropoffString = this.bundle.getString("dropoff");
        if (dropoffString != null) {
            // Drop-off text is split into name and address the same way as pickup.
            pickoffName = dropoffString.split(",")[0];
            pickoffAddr = dropoffString.indexOf(",") < 0 ? "" : dropoffString.substring(dropoffString.indexOf(",") + 2);
        }

        // A missing rating extra gives 0.0f, which onCreate treats as unrated.
        rb1.setRating(this.bundle.getFloat("driver_rating"));
        tvPickupName.setText(pickupName);
        pickupAddress.setText(pickupAddr);
        dropOffAddress.setText(pickoffAddr);
        tvDropoffName.setText(pickoffName);
        tvDate.setText(this.bundle.getString("date_created"));
        tvDriverName.setText(this.bundle.getString("driver"));

        // Marquee scrolling needs single-line mode and the selected state; the text scrolls at
        // most five times.
        tvDriverName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvDriverName.setSingleLine(true);
        tvDriverName.setMarqueeRepeatLimit(5);
        tvDriverName.setSelected(true);
        tvCar.setText(this.bundle.getString("car_model"));

        tvCar.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvCar.setSingleLine(true);
        tvCar.setMarqueeRepeatLimit(5);
        tvCar.setSelected(true);
        tvDate.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvDate.setSingleLine(true);
        tvDate.setMarqueeRepeatLimit(5);
        tvDate.setSelected(true);
        // Shows the raw payment id; onCreate replaces it with a label for ids 1 and 2.
        tvPaymentType.setText(String.valueOf(this.bundle.getInt("payment_id")));
        // Two decimals in the default locale; for example, 8.5 shows as "8.50", and a missing
        // price as "0.00".
        tvTotalPrice.setText(String.format(Locale.getDefault(), "%.2f", this.bundle.getDouble("price")));
        tvRideType.setText(this.bundle.getString("type_id"));
        tvNavTitle.setTypeface(type_b);
        tvPickupName.setTypeface(type_r);
        pickupAddress.setTypeface(type_l);
        tvDropoffName.setTypeface(type_r);
        dropOffAddress.setTypeface(type_l);
        tvPickupName.setTypeface(type_r);
        tvDropoffName.setTypeface(type_r);
    }

    // Map Portion
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // Pickup Marker
        LatLng pickupMarker = new LatLng(bundle.getDouble("p_lat"), bundle.getDouble("p_long"));
        mMap.addMarker(new MarkerOptions().position(pickupMarker).title("Pickup here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lppupin)));

        // Drop off marker
        LatLng dropOffMarker = new LatLng(bundle.getDouble("d_lat"), bundle.getDouble("d_long"));
        mMap.addMarker(new MarkerOptions().position(dropOffMarker).title("Drop-off here").icon(BitmapDescriptorFactory.fromResource(R.drawable._lpdopin)));

        // The bounds span exactly the two markers, so the camera frames pickup and drop-off
        // together.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupMarker);
        builder.include(dropOffMarker);

        LatLngBounds bounds = builder.build();
        // Padding is 15% of the shorter screen side; for example, a 1080 × 2340 px display gives
        // (int)(1080 × 0.15) = 162 px.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 0.15));
        // newLatLngBounds without a size needs the map to have been laid out, so the camera move
        // waits for the map-loaded callback.
        mMap.setOnMapLoadedCallback(() -> mMap.moveCamera(cu));
    }


    @Override
    public void onBackPressed() {
        // The superclass pops the support fragment back stack or finishes the activity. After
        // that, the framework fragment manager's back stack is popped if it has entries, and the
        // slide-right transition is played.
        super.onBackPressed();
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        }
        Bungee.slideRight(mContext);
    }
}
