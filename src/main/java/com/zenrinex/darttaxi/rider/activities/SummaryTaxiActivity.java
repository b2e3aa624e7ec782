/*
 * Shows the fare summary for a metered-taxi quote passed in through intent extras, lets the rider
 * switch between an immediate and a future pickup (re-pricing the quote each time), and books or
 * cancels the ride. An immediate booking first asks the server for an already active trip and
 * opens DriverOnWayActivity if there is one; otherwise it submits the trip through
 * TripSubmitApiTask. A future booking goes straight to a Retrofit submit. After a successful
 * submit the screen watches the trip's status node in Firebase and arms a 20-second timer that
 * re-checks the trip on the server; a positive status or an "accept" broadcast ends the search.
 * The field selectedDate, either "Now" or a server-format timestamp, decides which path every
 * button, timer and callback takes, and isCallingDriver tells onDataChange which kind of booking
 * it is watching.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.AsyncTasks.XLRideCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.checkActiveAsyncTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.TripSubmitApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.UpcomingCancelApiTask;
import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.DialogFragments.DartBookingAlertDialogFragment;
import com.zenrinex.darttaxi.rider.Objects.ActiveTripObject;
import com.zenrinex.darttaxi.rider.Objects.TripResponseObject;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.CheckTripRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripResponse;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingResponse;
import com.zenrinex.darttaxi.rider.models.RequoteRequest;
import com.zenrinex.darttaxi.rider.models.RequoteResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingSummaryRequest;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

/**
 * The activity is its own listener for several things: it attaches itself as the TextWatcher and
 * focus listener of the note field and as the Firebase ValueEventListener of the current trip's
 * status node, so these callbacks all share the activity's fields. The spinner callbacks only show
 * a toast.
 */
public class SummaryTaxiActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ValueEventListener, View.OnFocusChangeListener, TextWatcher {

    TextView estTime, tipsText, tvText, errorTV, pickupTv, pickupAddress, dropOffTv, dropOffAddress, grey_lineBefore, carTypeDesc, stroke3, mTimeTv, mPaymentTv, cashText, pickupTimeTv, setTimeTv, optionalTv, priceTv;
    ImageView ivInfo, ivCar, dartloading, ivNote;
    ConstraintLayout bgBlack, bookingAccepted, constraintPopup;
    Button bookRideButton, cancelRideButton, btTrip;
    EditText noteTv;
    SpinKitView spinKitView;
    /**
     * type and area come from the extras; type decides in resetToNow whether the meter fare
     * (getTaxi) or the fixed price (getPrice) is shown, while area is only stored.
     */
    String area, type, notes;

    private Context mContext;

    private ActionBarDrawerToggle mToggle;
    static final String TAG = "com.zenrinex.darttaxi";


    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    /**
     * One-shot timer built in setActionToViews. Each successful submit calls start() on it, and
     * each cancel, acceptance or destroy calls cancel(), so at most one countdown is pending at a
     * time.
     */
    public CountDownTimer balikbalik;
    /**
     * Holds either the literal "Now" or a "yyyy-MM-dd HH:mm:ss" string from serverDateFormat. It
     * is sent to the server as the pickup time and compared with equals("Now") to pick the
     * immediate or future path, so both forms must stay in step with the picker and resetToNow.
     */
    String selectedDate = "Now";
    AlertDialog alertDialog;
    SingleDateAndTimePickerDialog.Builder singleBuilder;
    /**
     * Built at the end of onCreate; the date picker listener uses simpleDateFormat and
     * serverDateFormat, which is fine because the picker can only be opened by a click after
     * onCreate has returned.
     */
    SimpleDateFormat simpleDateFormat, serverDateFormat, simpleDateOnlyFormat;
    String name;
    /**
     * quote_id is copied from the extras and used by the two cancel methods, while the submit and
     * re-price calls read the same key straight from mBundle again; taxi is the meter fare and is
     * overwritten by a successful requote.
     */
    Integer quote_id;
    Double taxi;
    /**
     * Set from the submit response and passed to check_trip or check_upcoming when the timer
     * fires.
     */
    Integer trip_id;

    Integer use_wallet;
    Double balance;

    FirebaseDatabase database;
    /**
     * Points at the status node of the trip being watched. Each successful submit detaches this
     * activity from the old node before replacing the reference, so at most one node drives
     * onDataChange.
     */
    DatabaseReference tripStatus;

    TripSubmitApiTask submitApiTask;
    UpcomingCancelApiTask cancelUpcomingTask;
    XLRideCancelApiTask cancelApiTask;

    TextView tvEmail;

    ImageView ivProfilePic;
    /**
     * myReceiverIsRegistered tracks whether myReceiver is currently registered; unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, so every unregister
     * here is paired with clearing this flag.
     */
    ReceiveMessages myReceiver = null;
    Boolean myReceiverIsRegistered = false;
    Bundle mBundle;

    /**
     * True while an immediate booking is being watched (set in call_driver) and false for a future
     * booking (set in call_upcoming); onDataChange branches on it.
     */
    boolean isCallingDriver = false;

    /**
     * Reads the quote data from the extras, binds and wires the views, fills the pickup and
     * drop-off rows when all location extras are present, and otherwise sends the rider back to
     * PickupActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_taxi);
        // Keeps the soft keyboard closed on entry, so the note field does not pop it up when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mContext = this;

        database = FirebaseDatabase.getInstance();

        myReceiver = new ReceiveMessages();
        // The extras are read before declareViews because declareViews copies notes into the note
        // field; reading them afterwards would leave the field empty.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            quote_id = mBundle.getInt("quote_id");
            taxi = mBundle.getDouble("taxi");
            notes = mBundle.getString("noteTv");
            balance = mBundle.getDouble("balance");
        }
        // declareViews must run before setActionToViews, which reads noteTv, registers listeners
        // on the buttons and builds the timer.
        declareViews();
        setActionToViews();

        // All seven keys must be present; if any is missing, PickupActivity is started and this
        // activity stays on the back stack underneath it.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && getIntent().hasExtra("dName") && getIntent().hasExtra("dLatitude") && getIntent().hasExtra("dLongitude")
                && getIntent().hasExtra("type")) {

            // This local shadows the field of the same name, so the field is not filled here.
            String name = mBundle.getString("name");
            String dName = mBundle.getString("dName");
            String currName = "";
            String currAddress = "";
            if (name != null) {
                try {
                    // The name is split at its first comma and the two characters ", " are
                    // skipped: "Central Station, 1 Main St" gives "Central Station" and "1 Main
                    // St". With no comma, indexOf returns -1, substring(0, -1) throws
                    // StringIndexOutOfBoundsException, and the catch shows the whole string as the
                    // name with an empty address.
                    currName = name.substring(0, name.indexOf(","));
                    currAddress = name.substring(name.indexOf(",") + 2);
                } catch (Exception e) {
                    currName = name;
                    currAddress = "";
                }
            }
            String destName = "";
            String destAddress = "";
            if (dName != null) {
                try {
                    // Same split as for the pickup name; when there is no comma, destAddress keeps
                    // its initial empty string.
                    destName = dName.substring(0, dName.indexOf(","));
                    destAddress = dName.substring(dName.indexOf(",") + 2);
                } catch (Exception e) {
                    destName = dName;
                }
            }
            type = mBundle.getString("type");
            area = mBundle.getString("area");

            pickupTv.setText(currName);
            pickupAddress.setText(currAddress);
            dropOffTv.setText(destName);
            dropOffAddress.setText(destAddress);
            estTime.setVisibility(View.VISIBLE);
            // The ETA extra is shown as given with " minutes" appended, for example "7" becomes "7
            // minutes".
            timeTv.setText(mBundle.getString("timeToTaxi") + " minutes");

            ivInfo.setOnClickListener(v -> fireTaxiViewPagerAlertDialog());

            // The themed getDrawable overload exists from API 21; older devices fall back to the
            // overload without a theme.
            if (Build.VERSION.SDK_INT >= 21) {
                ivCar.setImageDrawable(getResources().
                        getDrawable(R.drawable._rhmeter, getApplicationContext().getTheme()));
            } else {
                ivCar.setImageDrawable(getResources().
                        getDrawable(R.drawable._rhmeter));
            }
            carTypeDesc.setText("Metered Taxi");
            // Two decimals with rounding: 23.456 is shown as "$23.46". String.format without a
            // Locale uses the default locale, so the decimal separator follows the device
            // settings.
            priceTv.setText("$" + String.format("%.2f", mBundle.getDouble("taxi")));

        } else {
            startActivity(new Intent(mContext, PickupActivity.class));
        }

        // "LLL" is the stand-alone short month name and "hh:mm a" a 12-hour clock with an AM/PM
        // marker; this is the form shown to the rider.
        simpleDateFormat = new SimpleDateFormat("dd LLL yyyy hh:mm a", Locale.getDefault());

        // 24-hour format with seconds; this is the form stored in selectedDate and sent to the
        // server.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

    }


    /**
     * Works as a toggle keyed on the pickup label: when it reads "Now" the picker opens for a
     * future time, otherwise the booking is switched back to immediate and re-priced.
     */
    private void fireDatePicker() {
        if (pickupTimeTv.getText().equals("Now")) {
            long currentmilliseconds = Calendar.getInstance().getTimeInMillis();
            // The earliest choice is 28 * 60 * 1000 = 1,680,000 ms (28 minutes) ahead and the
            // latest 96 * 60 * 60 * 1000 = 345,600,000 ms (four days) ahead, which matches the
            // picker title.
            long smileys30min = 28 * 60 * 1000;
            long smileys5days = 96 * 60 * 60 * 1000;

            Date futureDate = new Date(currentmilliseconds + smileys30min);
            Date maxDate = new Date(currentmilliseconds + smileys5days);
            // Bottom-sheet picker in 15-minute steps; the earliest allowed time is also the
            // default, and mustBeOnFuture together with the min and max ranges keeps the choice
            // inside that window.
            singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                    .bottomSheet()
                    .curved()
                    .mainColor(Color.DKGRAY)
                    .titleTextColor(Color.BLACK)
                    .displayHours(true)
                    .displayMinutes(true)
                    .defaultDate(futureDate)
                    .minutesStep(15)
                    .mustBeOnFuture()
                    .minDateRange(futureDate)
                    .maxDateRange(maxDate)
                    .displayListener(picker -> {})
                    .title("Select Pickup Time [Up to 4 days]")
                    .listener(date -> {
                        // selectedDate must be updated before requote, because requote sends
                        // selectedDate as the new pickup time.
                        selectedDate = serverDateFormat.format(date);
                        pickupTimeTv.setText(simpleDateFormat.format(date));
                        setTimeTv.setText("X");

                        // The quote id is read from the bundle; requote skips the request when it
                        // is 0.
                        requote(mBundle.getInt("quote_id"));
                    });
            singleBuilder.display();
        } else {
            // selectedDate is reset first, so resetToNow sends "Now" rather than the previously
            // chosen time.
            selectedDate = "Now";
            setTimeTv.setText("Future Booking");
            pickupTimeTv.setText("Now");
            resetToNow(mBundle.getInt("quote_id"));
        }
    }


    /**
     * Builds the fare-information popup. It is stored in the shared alertDialog field, which the
     * close button's listener reads when tapped, so the field must be assigned before the rider
     * can tap it.
     */
    private void fireTaxiViewPagerAlertDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_dart_taxi_viewpager, null);
        dialogBuilder.setView(dialogView);
        TextView closeTextView = dialogView.findViewById(R.id.closeT);
        TextView takeMeThere = dialogView.findViewById(R.id.surchargeList);
        // Opens the tariff page in the browser through gotoTariff.
        takeMeThere.setOnClickListener(v -> {
            gotoTariff();
        });
        closeTextView.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();

    }


    /**
     * Sets the note field's initial look, attaches the click handlers for book, cancel and pickup
     * time, and creates the polling timer.
     */
    private void setActionToViews() {
        // Mirrors afterTextChanged for the text set in declareViews, because that setText ran
        // before this watcher was attached and so did not trigger it.
        if (noteTv.length() > 0) {
            optionalTv.setVisibility(View.INVISIBLE);
            ivNote.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
            noteTv.setTextColor(Color.BLACK);
        } else {
            optionalTv.setVisibility(View.VISIBLE);
            ivNote.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));
        }
        noteTv.addTextChangedListener(this);


        // The cancel button uses selectedDate to choose between cancelling an immediate search and
        // cancelling a future booking.
        cancelRideButton.setOnClickListener(view -> {
            if (selectedDate.equals("Now")){
                cancelRide();
            } else {
                cancelUpcomingRide();
            }
        });


        // The spinner, the "searching" message and an enabled cancel button are shown at once, so
        // the rider can abort while the server call is still in flight.
        bookRideButton.setOnClickListener(view -> {
            dartloading.setVisibility(View.VISIBLE);
            errorTV.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
            errorTV.setVisibility(View.VISIBLE);
            cancelRideButton.setVisibility(View.VISIBLE);
            cancelRideButton.setEnabled(true);
            if (selectedDate.equals("Now")){
                checkActiveTrip();
            } else {
                call_upcoming();
            }
        });


        // Polls the trip status every 20 seconds and shows a new random tip
        balikbalik = new CountDownTimer(20000, 20000) {
            // Tick and total time are both 20 seconds, so the timer ends after one interval and
            // onTick carries no work.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            // The timer does not restart itself. For an immediate booking, check_trip with status
            // 0 or code 203 calls call_driver, and a successful submit calls start() again;
            // call_upcoming does the same for future bookings. That loop is what repeats the check
            // every 20 seconds.
            @Override
            public void onFinish() {
                if (selectedDate.equals("Now")){
                    check_trip(trip_id);
                } else {
                    check_upcoming(trip_id);
                }
                // nextInt(12) + 1 yields 1 to 12, so string resources tips1 through tips12 must
                // exist; getIdentifier returns 0 for a missing name and getString(0) then throws
                // Resources.NotFoundException.
                String tips = "tips" + (new Random().nextInt(12) + 1);
                int resourceId = getResources().getIdentifier(tips, "string", getPackageName());
                String content = getResources().getString(resourceId);
                tipsText.setText(content);
            }
        };

        // Routes the note field's focus changes to onFocusChange, which hides the keyboard.
        noteTv.setOnFocusChangeListener(this);
        setTimeTv.setOnClickListener(v -> {
            fireDatePicker();
        });

        // With selectedDate at its default "Now", parsing fails in updateSelectedDateUI and the
        // fallback branch sets the labels.
        updateSelectedDateUI();

    }


    /**
     * Locks the book button and shows the overlay with a random tip, then asks the server for an
     * active trip; the answer arrives in checkActiveTripResponse.
     */
    private void checkActiveTrip() {
        // The button is disabled and greyed out so a second tap cannot start another check while
        // the first is pending.
        bookRideButton.setEnabled(false);
        bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
        bgBlack.setVisibility(View.VISIBLE);
        String tips = "tips" + (new Random().nextInt(12) + 1);
        int resourceId = getResources().getIdentifier(tips, "string", getPackageName());
        String content = getResources().getString(resourceId);
        tipsText.setText(content);
        // The task gets only a weak reference to the activity, so a pending request does not keep
        // a closed screen in memory; it also receives the user id from the local database helper
        // and the Firebase messaging token.
        new checkActiveAsyncTask(new WeakReference<>(this), AppActivity.getInstance().getDbHelper().getUserId(),
                FirebaseInstanceId.getInstance().getToken(), DartConstants.dartProductType.dart_taxi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Code 200 means the server already has an active trip for this user: every trip field is
     * forwarded to DriverOnWayActivity without finishing this screen. Any other code is taken to
     * mean there is none, and a new trip is submitted through call_driver.
     */
    public void checkActiveTripResponse(int responseCode, ActiveTripObject responseBody) {
        if (responseCode == 200 ){
            Intent intent = new Intent(mContext, DriverOnWayActivity.class);
            intent.putExtra("quote_id", responseBody.getTripQuoteId());
            intent.putExtra("status", responseBody.getTripStatus());
            intent.putExtra("trip_id", responseBody.getTripId());
            intent.putExtra("type_id", responseBody.getTripTypeId());
            intent.putExtra("payment_id", responseBody.getTripPaymentId());
            intent.putExtra("price", responseBody.getTripPrice());
            intent.putExtra("p_lat", responseBody.getTripPickupLat());
            intent.putExtra("p_long", responseBody.getTripPickupLng());
            intent.putExtra("d_lat", responseBody.getTripDropoffLat());
            intent.putExtra("d_long", responseBody.getTripDropoffLng());
            intent.putExtra("pickup", responseBody.getTripPickupAddress());
            intent.putExtra("dropoff", responseBody.getTripDropoffAddress());
            intent.putExtra("notes", responseBody.getTripNotes());
            intent.putExtra("car_model", responseBody.getTripDriverCarModel());
            intent.putExtra("car_color", responseBody.getTripDriverCarColor());
            intent.putExtra("license_plate", responseBody.getTripDriverLicensePlate());
            intent.putExtra("driver_lat", responseBody.getTripDriverLat());
            intent.putExtra("driver_long", responseBody.getTripDriverLng());
            intent.putExtra("driver", responseBody.getTripDriverName());
            intent.putExtra("country_code", responseBody.getTripCountryCode());
            intent.putExtra("phone_no", responseBody.getTripPhoneNumber());
            intent.putExtra("profile_pic", responseBody.getTripProfilePic());
            intent.putExtra("driver_rating", responseBody.getTripDriverRating());
            intent.putExtra("around_duration", responseBody.getTripAroundDuration());
            intent.putExtra("product_type", responseBody.getTripProductType());
            startActivity(intent);
        } else {
            call_driver();
        }
    }

    /**
     * Parses selectedDate with the server format. A timestamp is shown as "dd LLL yyyy | hh:mm a"
     * with "X" as the clear label. "Now" or any other unparsable text lands in the catch, which
     * takes a "selectedDate" extra when present and shows the text as it is next to "Future
     * Booking".
     */
    private void updateSelectedDateUI() {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);


        try {

            // SimpleDateFormat built without a Locale uses the default locale; parse throws
            // ParseException for "Now", which is what sends the default case into the fallback.
            Date d = sdf.parse(selectedDate);
            SimpleDateFormat newSdf = new SimpleDateFormat("dd LLL yyyy | hh:mm a");
            pickupTimeTv.setText(newSdf.format(d));
            setTimeTv.setText("X");

        } catch (ParseException e) {
            e.printStackTrace();
            if (mBundle != null && mBundle.getString("selectedDate") != null) {
                selectedDate = mBundle.getString("selectedDate");
            }
            pickupTimeTv.setText(selectedDate);
            setTimeTv.setText("Future Booking");
        }
    }


    /**
     * Assigned in declareViews and filled in onCreate with the ETA text.
     */
    TextView timeTv;

    /**
     * Binds every view, applies the three font weights and sets the initial labels; it must run
     * before any method that touches these fields.
     */
    private void declareViews() {

        // createFromAsset throws if a font file is missing from assets/fonts, so these three files
        // are required for the screen to open.
        Typeface muli = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface mulil = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface mulib = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        ivInfo = findViewById(R.id.infoIcon);
        ivCar = findViewById(R.id.carTypeIcon);
        constraintPopup = findViewById(R.id.constPopup);
        estTime = findViewById(R.id.est);
        pickupTv = findViewById(R.id.pickupTv);
        tipsText = findViewById(R.id.tipsTv);
        tvText = findViewById(R.id.tvtips);
        errorTV = findViewById(R.id.errorTv);
        pickupAddress = findViewById(R.id.pickupAddress);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        grey_lineBefore = findViewById(R.id.grey_lineBefore);
        carTypeDesc = findViewById(R.id.carTypeDesc);
        stroke3 = findViewById(R.id.stroke3);
        timeTv = findViewById(R.id.timeTv);
        mPaymentTv = findViewById(R.id.paymentMethod);
        cashText = findViewById(R.id.priceIcon);
        pickupTimeTv = findViewById(R.id.pickuptimeTv);
        setTimeTv = findViewById(R.id.tvSetTime);
        optionalTv = findViewById(R.id.optionalTv);
        ivNote = findViewById(R.id.noteIcon);
        noteTv = findViewById(R.id.noteTv);
        bookRideButton = findViewById(R.id.bookRideTv);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        btTrip = findViewById(R.id.btTrip);
        bgBlack = findViewById(R.id.bgBlack);
        bookingAccepted = findViewById(R.id.bookingAccepted);
        priceTv = findViewById(R.id.priceTv);
        dartloading = findViewById(R.id.dartLoading);
        ivNote = findViewById(R.id.noteIcon);
        pickupTimeTv = findViewById(R.id.pickuptimeTv);


        pickupTv.setTypeface(muli);
        estTime.setTypeface(mulil);
        tipsText.setTypeface(mulil);
        tvText.setTypeface(mulil);
        errorTV.setTypeface(mulil);
        pickupAddress.setTypeface(mulil);
        dropOffTv.setTypeface(muli);
        dropOffAddress.setTypeface(mulil);
        grey_lineBefore.setTypeface(mulil);
        carTypeDesc.setTypeface(mulil);
        stroke3.setTypeface(mulil);
        timeTv.setTypeface(mulil);
        mPaymentTv.setTypeface(mulil);
        pickupTimeTv.setTypeface(mulil);
        setTimeTv.setTypeface(mulil);
        optionalTv.setTypeface(mulil);
        noteTv.setTypeface(mulil);
        bookRideButton.setTypeface(mulib);
        cancelRideButton.setTypeface(mulib);
        btTrip.setTypeface(mulib);
        priceTv.setTypeface(mulil);


        dartloading.setVisibility(View.INVISIBLE);
        // Matches the default selectedDate, so the label and the field agree before the rider
        // picks a time.
        pickupTimeTv.setText("Now");
        mPaymentTv.setText(getString(R.string.payment_method_cash));
        // notes comes from the extras; when that key is missing, the field is simply empty.
        noteTv.setText(notes);

        // Glide decodes the drawable off the main thread and sets it as the background of the
        // price icon once ready.
        Glide.with(mContext).load(R.drawable.dart_cash_rec).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                cashText.setBackground(resource);
            }
        });


        // Plays the animated loading GIF from the app's assets; it stays invisible until a booking
        // starts.
        Glide.with(mContext).asGif().load(Uri.parse("file:///android_asset/gif/loading_final.gif")).into(dartloading);

    }

    /**
     * Spinner callback; it only shows the selected item's text in a toast.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();
        Toast.makeText(parent.getContext(), "Selected: " + item, Toast.LENGTH_LONG).show();

    }

    /**
     * Submits an immediate trip with the current note. isCallingDriver is set first, so a Firebase
     * status change for this trip is handled as an immediate booking. The other numeric arguments
     * are passed as they stand, and returnResponse is the public handler shaped for a
     * TripResponseObject with a status code.
     */
    public void call_driver() {

        isCallingDriver = true;

        submitApiTask = new TripSubmitApiTask(new WeakReference<>(SummaryTaxiActivity.this), mBundle.getInt("quote_id"), 1,
                1, 0, noteTv.getText().toString(), 1);
        submitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Submits a future booking with selectedDate as the pickup time and locks the book button
     * behind the overlay. A Retrofit client is built on each call from the base URL resource; the
     * result is handled inline by status code, mirroring returnResponse.
     */
    public void call_upcoming() {

        isCallingDriver = false;

        bookRideButton.setEnabled(false);
        bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
        bgBlack.setVisibility(View.VISIBLE);
        String tips = "tips" + (new Random().nextInt(12) + 1);
        int resourceId = getResources().getIdentifier(tips, "string", getPackageName());
        String content = getResources().getString(resourceId);
        tipsText.setText(content);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Client client = retrofit.create(Client.class);
        Call<UpcomingResponse> call = client.submitUpcoming(new UpcomingSummaryRequest(
                getString(R.string.api_key),
                mBundle.getInt("quote_id"),
                1,
                1,
                "0",
                noteTv.getText().toString(),
                selectedDate
        ));

        call.enqueue(new Callback<UpcomingResponse>() {
            // The book button is re-enabled on any HTTP response. The body is read only for codes
            // up to 400, and only the 200 branch uses it to take the trip id.
            @Override
            public void onResponse(Call<UpcomingResponse> call, Response<UpcomingResponse> response) {

                bookRideButton.setEnabled(true);

                if (response.code() <= 400) {
                    UpcomingResponse jsonResponse = response.body();
                    if (response.code() == 200) {

                        //The status variable gets updated in firebase
                        try {
                            // On the first booking tripStatus is still null and the resulting
                            // NullPointerException is swallowed here; on later bookings this
                            // detaches the listener from the previous trip's node.
                            tripStatus.removeEventListener(SummaryTaxiActivity.this);

                        } catch (Exception e) {
                        }


                        noteTv.setEnabled(false);

                        ivInfo.setEnabled(false);

                        trip_id = jsonResponse.getTrip_id();
                        // Future bookings are watched under "upcoming/<id>/status", for example
                        // trip 512 gives "upcoming/512/status", while immediate ones use
                        // "<id>/status".
                        tripStatus = database.getReference("upcoming/" + trip_id + "/status");
                        // Writing 0 before attaching the listener means the immediate first
                        // callback, which carries the current value, sees 0 and does not count as
                        // acceptance.
                        tripStatus.setValue(0);

                        tripStatus.addValueEventListener(SummaryTaxiActivity.this);

                        bookRideButton.setVisibility(View.INVISIBLE);
                        cancelRideButton.setVisibility(View.VISIBLE);
                        // Arms the check that calls check_upcoming 20 seconds later.
                        balikbalik.start();
                    } else if (response.code() == 201) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                        noteTv.setEnabled(true);
                    } else if (response.code() == 202) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                    } else if (response.code() == 203) {
                        errorTV.setText("No driver currently available. Please try again soon.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                        bookRideButton.setVisibility(View.VISIBLE);
                        bookRideButton.setEnabled(true);
                        bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                        cancelRideButton.setVisibility(View.INVISIBLE);
                        noteTv.setEnabled(true);
                    } else {
                        errorTV.setText("General error. Please contact Cabline support line.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    errorTV.setText("General error. Please contact Cabline support line.");
                    errorTV.setVisibility(View.VISIBLE);
                }
            }

            // Network or conversion failure: the error is printed and a short toast is shown.
            @Override
            public void onFailure(Call<UpcomingResponse> call, Throwable t) {
                System.out.println("apasja" + t.toString());
                Toast.makeText(SummaryTaxiActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by the timer for immediate bookings. A status above 0 means a driver has the trip, so
     * the receiver is unregistered and PickupActivity opens. Status 0, or code 203, resubmits
     * through call_driver, which re-arms the timer on success.
     */
    public void check_trip(Integer trip_id) {
        Bundle bundle;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client client = retrofit.create(Client.class);

        Call<CheckTripResponse> call = client.checkTrip(new CheckTripRequest(
                getString(R.string.api_key),
                trip_id));

        call.enqueue(new Callback<CheckTripResponse>() {
            @Override
            public void onResponse(Call<CheckTripResponse> call, Response<CheckTripResponse> response) {
                if (response.code() <= 400) {
                    CheckTripResponse jsonResponse = response.body();
                    // The body is only read after the code is checked, so 201, 202 and 203 never
                    // use jsonResponse.
                    if (response.code() == 200) {

                        if (jsonResponse.getStatus() > 0) {
                            dartloading.setVisibility(View.INVISIBLE);
                            // The receiver is unregistered before navigating so no later "accept"
                            // broadcast is handled by this screen, and the flag is cleared so
                            // onDestroy does not unregister it again.
                            unregisterReceiver(myReceiver);
                            myReceiverIsRegistered = false;
                            Intent intent = new Intent(SummaryTaxiActivity.this, PickupActivity.class);
                            startActivity(intent);
                            Bungee.slideLeft(mContext);
                        } else {
                            call_driver();
                        }

                    } else if (response.code() == 201) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 202) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 203) {
                        errorTV.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
                        bookRideButton.setEnabled(true);
                        errorTV.setVisibility(View.VISIBLE);
                        call_driver();

                    } else {
                        errorTV.setText("General error. Please contact Cabline support line.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    errorTV.setText("General error. Please contact Cabline support line.");
                    errorTV.setVisibility(View.VISIBLE);
                }
            }

            // Failures only toast; nothing further is scheduled from here.
            @Override
            public void onFailure(Call<CheckTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryTaxiActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Future-booking counterpart of check_trip, called by the timer. A status above 0 hides the
     * search UI and shows the booking-accepted popup; status 0, or code 203, resubmits through
     * call_upcoming, which restarts the timer on success.
     */
    public void check_upcoming(Integer trip_id) {
        Bundle bundle;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client client = retrofit.create(Client.class);

        Call<CheckUpcomingResponse> call = client.checkUpcoming(new CheckUpcomingRequest(
                getString(R.string.api_key),
                trip_id));

        call.enqueue(new Callback<CheckUpcomingResponse>() {
            @Override
            public void onResponse(Call<CheckUpcomingResponse> call, Response<CheckUpcomingResponse> response) {
                if (response.code() <= 400) {
                    CheckUpcomingResponse jsonResponse = response.body();
                    if (response.code() == 200) {


                        if (jsonResponse.getStatus() > 0) {
                            dartloading.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.popup_booking_accepted, null);
                            dialogBuilder.setView(dialogView);

                            Button tripButton = dialogView.findViewById(R.id.btTrip);

                            cancelRideButton.setVisibility(View.GONE);
                            errorTV.setVisibility(View.GONE);
                            tipsText.setVisibility(View.GONE);
                            tvText.setVisibility(View.GONE);

                            // The button sends the rider to PickupActivity or MyTripsActivity
                            // depending on selectedDate; on this future-booking path selectedDate
                            // normally holds a timestamp, which leads to MyTripsActivity.
                            tripButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    if (selectedDate.equals("Now")){
                                        intent = new Intent(SummaryTaxiActivity.this, PickupActivity.class);
                                    } else {
                                        intent = new Intent(SummaryTaxiActivity.this, MyTripsActivity.class);
                                    }
                                    startActivity(intent);
                                    Bungee.slideLeft(mContext);
                                }
                            });


                            alertDialog = dialogBuilder.create();
                            alertDialog.setCancelable(true);
                            // Touches outside do not close this popup, so the rider leaves it
                            // through its button or the back key.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                            Toast.makeText(mContext, "Booking accepted!", Toast.LENGTH_LONG).show();


                            // The receiver is unregistered here as well, so a later "accept"
                            // broadcast does not open a second popup.
                            unregisterReceiver(myReceiver);
                            myReceiverIsRegistered = false;
                        } else {
                            call_upcoming();
                        }

                    } else if (response.code() == 201) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 202) {
                        errorTV.setText("General error. Please select new pick-up and drop-off location.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 203) {
                        errorTV.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
                        bookRideButton.setEnabled(true);
                        errorTV.setVisibility(View.VISIBLE);
                        call_upcoming();

                    } else {
                        errorTV.setText("General error. Please contact Cabline support line.");
                        errorTV.setVisibility(View.VISIBLE);
                        dartloading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    errorTV.setText("General error. Please contact Cabline support line.");
                    errorTV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckUpcomingResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryTaxiActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Registers the receiver for the app's own action string; RECEIVER_NOT_EXPORTED limits it to
     * broadcasts from inside the app. The flag stops a second registration on each resume, and
     * since nothing unregisters it in onPause it stays active while the screen is in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("com.zenrinex.darttaxi"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }
    }

    /**
     * Tears down everything a booking set up: the timer, the Firebase listener on the current
     * status node and the broadcast receiver, each only if it exists or is registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        balikbalik.cancel();
        if (tripStatus != null) {
            tripStatus.removeEventListener(this);
        }
        if (myReceiverIsRegistered) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    /**
     * Prints the item id, then lets the drawer toggle handle the item before falling back to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the public website in the browser through an ACTION_VIEW intent.
     */
    public void gotoWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cabline.example/"));
        startActivity(browserIntent);
    }

    /**
     * Opens the tariff page in the browser; used by the fare-information popup.
     */
    public void gotoTariff() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cabline.example/taxitariff/"));
        startActivity(browserIntent);
    }

    /**
     * Opens the same website page as gotoWebsite.
     */
    public void gotowebRef() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cabline.example/"));
        startActivity(browserIntent);
    }


    /**
     * Takes a View parameter, the signature of a layout onClick handler. It cancels the search for
     * the current mode, closes the screen with a slide-right transition and cancels the pending
     * submit and upcoming-cancel tasks.
     */
    public void gotoPrevious(View view) {

        if (selectedDate.equals("Now")){
            cancelRide();
        } else {
            cancelUpcomingRide();
        }
        finish();
        Bungee.slideRight(mContext);
        stopAllTasks();
    }

    /**
     * Back navigation closes the screen with the same slide transition and also cancels the
     * pending tasks.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Bungee.slideRight(mContext);

        stopAllTasks();
    }

    /**
     * AsyncTask.cancel(true) marks each task cancelled and may interrupt its background thread;
     * tasks that were never created stay null and are skipped.
     */
    private void stopAllTasks() {
        if (submitApiTask != null) {
            submitApiTask.cancel(true);
        }

        if (cancelUpcomingTask != null) {
            cancelUpcomingTask.cancel(true);
        }
    }

    /**
     * Handles a trip-submit result. The cancel button is hidden first and shown again only on 200.
     * Code 200 starts watching "<trip id>/status" (trip 512 gives "512/status") after writing 0,
     * hides the overlay and arms the poll; 203 restores the book button for another try; 201, 202
     * and other codes show an error message.
     */
    public void returnResponse(TripResponseObject intent, int intMsg) {

        cancelRideButton.setEnabled(false);
        cancelRideButton.setVisibility(View.GONE);

        switch (intMsg) {
            case 200:
                //The status variable gets updated in firebase
                try {
                    // As in call_upcoming, a null tripStatus on the first submit is swallowed, and
                    // on later submits the old node's listener is removed before the reference is
                    // replaced.
                    tripStatus.removeEventListener(SummaryTaxiActivity.this);

                } catch (Exception e) {
                }


                noteTv.setEnabled(false);

                ivInfo.setEnabled(false);

                trip_id = intent.getTripId();
                tripStatus = database.getReference(trip_id + "/status");
                // Resetting the node to 0 before listening keeps the first callback from reading
                // an old positive value as acceptance.
                tripStatus.setValue(0);

                tripStatus.addValueEventListener(SummaryTaxiActivity.this);
                //get status from firebase for status checking

                bookRideButton.setVisibility(View.INVISIBLE);
                cancelRideButton.setVisibility(View.VISIBLE);
                cancelRideButton.setEnabled(true);
                bgBlack.setVisibility(View.GONE);
                balikbalik.start();
                break;
            case 201:
                errorTV.setText("General error. Please select new pick-up and drop-off location.");
                errorTV.setVisibility(View.VISIBLE);
                dartloading.setVisibility(View.INVISIBLE);
                noteTv.setEnabled(true);
                break;
            case 202:
                errorTV.setText("General error. Please select new pick-up and drop-off location.");
                errorTV.setVisibility(View.VISIBLE);
                break;
            case 203:
                errorTV.setText("No driver currently available. Please try again soon.");
                errorTV.setVisibility(View.VISIBLE);
                dartloading.setVisibility(View.INVISIBLE);
                bookRideButton.setVisibility(View.VISIBLE);
                bookRideButton.setEnabled(true);
                bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                cancelRideButton.setVisibility(View.INVISIBLE);
                noteTv.setEnabled(true);
                break;
            default:
                errorTV.setText("General Error. Please contact Cabline support line.");
                errorTV.setVisibility(View.VISIBLE);
                dartloading.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Unused TextWatcher callback; the note UI only reacts in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Unused TextWatcher callback.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Swaps the note icon and the "optional" hint as the note empties or fills; the text colour is
     * set to black only when text is present and is not changed when the note is cleared.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            optionalTv.setVisibility(View.INVISIBLE);
            ivNote.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
            noteTv.setTextColor(Color.BLACK);
        } else {
            optionalTv.setVisibility(View.VISIBLE);
            ivNote.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));
        }
    }


    /**
     * Cancels an immediate search for the quote id taken from the extras; the two empty strings
     * and the 5 are passed as they stand, and cancelRideResponse is the public handler for a
     * cancel status.
     */
    public void cancelRide() {
         cancelApiTask = new XLRideCancelApiTask(
                new WeakReference<Activity>(SummaryTaxiActivity.this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "",
                "",
                5
        );

        cancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Status 200 puts the screen back into its pre-booking state: book button visible and yellow,
     * cancel and overlay hidden, note and info icon re-enabled, and the poll timer stopped so no
     * further check runs. Any other status is shown as a number in a toast.
     */
    public void cancelRideResponse(int status) {
        if (status == 200) {
            bookRideButton.setEnabled(true);
            bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideButton.setVisibility(View.VISIBLE);
            errorTV.setVisibility(View.INVISIBLE);
            dartloading.setVisibility(View.INVISIBLE);
            cancelRideButton.setVisibility(View.INVISIBLE);
            bgBlack.setVisibility(View.GONE);
            noteTv.setEnabled(true);
            balikbalik.cancel();
            ivInfo.setEnabled(true);
            Toast.makeText(this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, String.valueOf(status), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels a future booking for the same quote id through UpcomingCancelApiTask; stopAllTasks
     * can cancel this task if the rider leaves before it finishes.
     */
    public void cancelUpcomingRide() {

        cancelUpcomingTask = new UpcomingCancelApiTask(new WeakReference<Activity>(SummaryTaxiActivity.this),
                AppActivity.getInstance().getDbHelper().getUserId(), quote_id,"", DartConstants.dartProductType.dart_taxi);
        cancelUpcomingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Same reset as cancelRideResponse for a future booking; on failure the rider is asked to try
     * again.
     */
    public void cancelUpcomingRideResponse(int status) {

        if (status == 200) {
            bookRideButton.setEnabled(true);
            bookRideButton.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideButton.setVisibility(View.VISIBLE);
            errorTV.setVisibility(View.INVISIBLE);
            dartloading.setVisibility(View.INVISIBLE);
            cancelRideButton.setVisibility(View.INVISIBLE);
            bgBlack.setVisibility(View.GONE);
            noteTv.setEnabled(true);
            balikbalik.cancel();
            ivInfo.setEnabled(true);
            Toast.makeText(mContext, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "unable to cancel upcoming ride. please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the pickup-time label under STATE_TEXTVIEW before the default state handling runs.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putCharSequence(STATE_TEXTVIEW, pickupTimeTv.getText());
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Re-prices the quote for the time now in selectedDate. A quote id of 0, which Bundle.getInt
     * returns for a missing key, skips the request, though the "Getting new quotation" toast still
     * shows. The three zeros are passed as they stand.
     */
    public void requote(int quote_id) {
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.base_url_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Client client = retrofit.create(Client.class);

            String apiKey = getString(R.string.api_key);
            Call<RequoteResponse> call = client.requote(new RequoteRequest(
                    apiKey,
                    quote_id,
                    selectedDate.toString(),
                    0,
                    0,
                    0
            ));

            call.enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    // The body is read before the code check, but it is only used in the 200
                    // branch; the price is shown and the taxi field is updated with the new meter
                    // fare.
                    RequoteResponse jsonResponse = response.body();
                    if (response.code() == 200) {
                        priceTv.setText("$" + String.format("%.2f", jsonResponse.getTaxi()));
                        taxi = jsonResponse.getTaxi();
                        Toast.makeText(SummaryTaxiActivity.this, "Price updated.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SummaryTaxiActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryTaxiActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                // Failure leaves the old price on screen and only shows a toast.
                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryTaxiActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Same request shape as requote, sent to the reset-to-now endpoint with selectedDate already
     * set back to "Now".
     */
    public void resetToNow(int quote_id) {
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.base_url_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Client client = retrofit.create(Client.class);

            String apiKey = getString(R.string.api_key);
            Call<RequoteResponse> call = client.resetToNow(new RequoteRequest(
                    apiKey,
                    quote_id,
                    selectedDate.toString(),
                    0,
                    0,
                    0
            ));

            call.enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    RequoteResponse jsonResponse = response.body();
                    if (response.code() == 200) {
                        // type "meter" shows the meter fare and anything else the fixed price;
                        // unlike requote, the taxi field is not updated here.
                        if (type.equals("meter")) {
                            priceTv.setText("$" + String.format("%.2f", jsonResponse.getTaxi()));
                        } else {
                            priceTv.setText("$" + String.format("%.2f", jsonResponse.getPrice()));
                        }
                        Toast.makeText(SummaryTaxiActivity.this, "Price updated.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SummaryTaxiActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryTaxiActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryTaxiActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Unused spinner callback.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fires once with the current value when the listener is attached and again on every change. A
     * null value, from a missing node, is ignored, and 0, the value written at submit, does
     * nothing. A positive value ends watching: the receiver, the listener and the timer are all
     * released, then either the next screen opens (immediate) or the booking dialog is shown
     * (future).
     */
    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {

        // getValue(int.class) converts the stored number and gives null when the node has no
        // value, which is why the result is checked before unboxing.
        Integer value = snapshot.getValue(int.class);

        if (value != null) {

            if (isCallingDriver) { // If it's regular ride booking
                if (value > 0) {
                    dartloading.setVisibility(View.INVISIBLE);
                    Intent intent;
                    if (selectedDate.equals("Now")){
                        intent = new Intent(SummaryTaxiActivity.this, PickupActivity.class);
                    } else {
                        intent = new Intent(SummaryTaxiActivity.this, MyTripsActivity.class);
                    }

                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    if (myReceiverIsRegistered) {
                        unregisterReceiver(myReceiver);
                        myReceiverIsRegistered = false;
                    }

                    // Detaching here prevents a later status change from starting the next
                    // activity a second time.
                    tripStatus.removeEventListener(this);

                    // Leaving this screen, so stop the polling timer
                    balikbalik.cancel();
                }
            } else { // else it's upcoming ride booking - which only happen for future bookings only
                if (value > 0) {
                    dartloading.setVisibility(View.INVISIBLE);
                    showBookingDialog();
                    cancelRideButton.setVisibility(View.GONE);
                    errorTV.setVisibility(View.GONE);
                    tipsText.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Booking accepted!", Toast.LENGTH_LONG).show();

                    if (myReceiverIsRegistered) {
                        unregisterReceiver(myReceiver);
                        myReceiverIsRegistered = false;
                    }

                    tripStatus.removeEventListener(this);
                    balikbalik.cancel();
                }
            }
        }
    }

    /**
     * Shows the booking-accepted dialog fragment through the support fragment manager; this is the
     * form used when acceptance comes from Firebase.
     */
    private void showBookingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DartBookingAlertDialogFragment bookingDialog = DartBookingAlertDialogFragment.newInstance();
        bookingDialog.show(fm, "Booking Dialog");
    }

    /**
     * A read failure, for example from database rules, is only logged, and the search keeps
     * relying on the timer-driven checks.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        Log.w(TAG, "Failed to read value.", error.toException());
    }


    /**
     * Inner receiver, so it reads the activity's fields directly. An "accept" action stops the
     * spinner and the timer, then opens PickupActivity for an immediate booking or shows the
     * accepted popup for a future one; other actions are ignored. It does not unregister itself or
     * detach the Firebase listener.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("accept".equals(intent.getStringExtra("action"))) {
                dartloading.setVisibility(View.INVISIBLE);
                balikbalik.cancel();
                if (selectedDate.equals("Now")){
                    Intent intent2 = new Intent(SummaryTaxiActivity.this, PickupActivity.class);
                    startActivity(intent2);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.popup_booking_accepted, null);
                    dialogBuilder.setView(dialogView);

                    Button tripButton = dialogView.findViewById(R.id.btTrip);

                    cancelRideButton.setVisibility(View.GONE);
                    errorTV.setVisibility(View.GONE);
                    tipsText.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);

                    tripButton.setOnClickListener(v -> {
                            Intent intent2 = new Intent(SummaryTaxiActivity.this, MyTripsActivity.class);
                            startActivity(intent2);
                            Bungee.slideLeft(mContext);
                    });

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);
                    // Unlike the popup in check_upcoming, this one can also be closed by touching
                    // outside it.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                }

            }
        }
    }

    /**
     * Only the note field is registered for this listener; AppActivity.hideKeyboard is called
     * whenever that field gains or loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.noteTv) {
            AppActivity.hideKeyboard(SummaryTaxiActivity.this, v);
        }
    }
}
