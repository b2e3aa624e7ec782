/*
 * Shows a car ride quote before booking and runs the search for a driver. Launch extras fill in
 * the route, price, pax, bags, notes, payment and selectedDate. selectedDate is "Now" for an
 * on-demand ride or a server-formatted time for an upcoming one, and it picks the branch at nearly
 * every later step. A booking tap submits through a background task. On a 200 the trip's Firebase
 * status node is set to 0 and watched, balikbalik polls the server once 20 seconds later and
 * resubmits while nothing is accepted, and ReceiveMessages handles "accept" broadcasts.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.AsyncTasks.CheckPaymentEligibilityTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.CheckUpcomingTripsApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.DartAroundRideRequestSubmitApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.LogActionApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.RideCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.SetPaymentMethodTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.TripSubmitApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.UpcomingCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.checkActiveAsyncTask;
import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.DialogFragments.DartBookingAlertDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartInfoIconAlertDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShowRedirectToXL;
import com.zenrinex.darttaxi.rider.Interface.DartChangeProductInterface;
import com.zenrinex.darttaxi.rider.Objects.ActiveTripObject;
import com.zenrinex.darttaxi.rider.Objects.DartAroundTripResponseObject;
import com.zenrinex.darttaxi.rider.Objects.TripResponseObject;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.fragments.NotesFragmentCar;
import com.zenrinex.darttaxi.rider.models.CheckTripRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripResponse;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingResponse;
import com.zenrinex.darttaxi.rider.models.RequoteRequest;
import com.zenrinex.darttaxi.rider.models.RequoteResponse;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class SummaryCarActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, NotesFragmentCar.OnDataPass, View.OnClickListener, View.OnFocusChangeListener, ValueEventListener,DartChangeProductInterface {
    /**
     * Keys passed to fireDialogFragment; they are only compared in its switch, so any three
     * distinct values work.
     */
    private static final int DART_REDIRECT_TO_XL = 58;
    private static final int BOOKING_ALERT = 59;
    private static final int DART_EARN_INFO_ALERT = 60;
    static final String TAG = "com.zenrinex.darttaxi";
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    double credit;
    AlertDialog alertDialog;
    /**
     * Poll timer for the driver search. Interval and total are both 20000 ms and onTick is empty,
     * so each start() leads to a single onFinish about 20 seconds later. It is started after each
     * successful submit and cancelled on acceptance, cancel and destroy.
     */
    CountDownTimer balikbalik;
    CheckPaymentEligibilityTask checkPaymentEligibilityTask;
    CheckUpcomingTripsApiTask checkUpcomingTripsApiTask;
    DartAroundRideRequestSubmitApiTask dartAroundRideRequestSubmitApiTask;
    RideCancelApiTask cancelApiTask;
    UpcomingCancelApiTask cancelUpcomingTask;
    Button cancelButton;
    Double balance;
    ValueEventListener listener;
    TripSubmitApiTask submitApiTask;
    /**
     * Stays at its default 0 in this class and is passed as the use-wallet argument of
     * TripSubmitApiTask.
     */
    int use_wallet;
    /**
     * Not assigned in this class, so it stays 0.0 and only feeds the preference fallback string in
     * onCreate.
     */
    double dartXL;
    Double xl;
    /**
     * Quote being booked, read from the "quote_id" extra (0 when absent). Cancels, requotes and
     * the upcoming submit use this field, while call_driver, openSummaryXLActivity and the
     * changeTv intent read the extra again directly.
     */
    int quote_id;
    String type;
    String area;
    /**
     * Set from a successful submit response; it names the Firebase status node and is the id sent
     * by check_trip and check_upcoming.
     */
    Integer trip_id;
    String name;
    String riderId;
    Double car;
    /**
     * Starts at 2, but when extras exist loadDataFromBundle replaces it with the "globalPax"
     * extra, which reads as 0 when absent; paxAndBags draws 0 the same as 2.
     */
    int globalPax = 2;
    int globalBag = 0;
    /**
     * Created in init and registered in onResume. myReceiverIsRegistered mirrors whether it is
     * currently registered, and every unregister in this class sets the flag back to false so
     * onResume can register it again.
     */
    ReceiveMessages myReceiver = null;
    Boolean myReceiverIsRegistered = false;
    /**
     * 0 until a method is known, 1 for cash and 2 for credit, matching the labels set in onCreate,
     * determinePaymentMethod and checkEligibilityResponse. Both submit paths send it as the
     * payment type.
     */
    int selectedPayment = 0;
    private Context mContext;
    NotesFragmentCar alert;
    String globalNotes = "";
    /**
     * "Now" selects the on-demand path; any other value is a pickup time in serverDateFormat's
     * pattern and selects the upcoming path in runFunction, onClick, gotoPrevious, onDataChange
     * and the poll timer.
     */
    String selectedDate = "Now";
    private TextView textView;
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    ConstraintLayout bgBlack, constPopup, constNote;
    ConstraintLayout bookingAccepted;
    Button Button;
    Button btnCancelRide;
    Button btCancel;
    Button btTrip;
    Button btConfirm;
    Button btProceedXL;
    Button bookRideTv;
    TextView changeTv;
    SpinKitView spinkit;
    ImageView ivPassenger, ivBaggage,infoIcon;
    ImageView ivProfilePic;
    ImageView dartLoading;
    FirebaseDatabase database;
    /**
     * Status node for the current trip: "<trip_id>/status" after an on-demand submit and
     * "upcoming/<trip_id>/status" after an upcoming one. It is null until the first successful
     * submit, which is why onDestroy and cancelRideResponse check it.
     */
    DatabaseReference tripStatus;
    private ActionBarDrawerToggle mToggle;
    /**
     * Read only by gotoPrevious, where true makes leaving the screen also cancel the search in the
     * current mode.
     */
    boolean rejected = false;
    TextView priceIcon;
    TextView timeTv;
    TextView priceTv, priceTv2, normalPrice, paymentMethod, pickupTv, est, tipsTv, tvtips, errorTv, pickupAddress, dropOffTv, dropOffAddress, grey_lineBefore, carTypeDesc, stroke3, tvSetTime, tvEmail;
    TextView tvCredit;
    TextView pickuptimeTv;
    TextView notesHeader;
    /**
     * Set to true by call_driver and to false by call_upcoming, and chooses which branch of
     * onDataChange handles a positive status.
     */
    boolean isCallDriver = false;
    ImageView carTypeIcon;
    int globalQuoteID;
    /**
     * XL price taken from preferences in onCreate and written back under the same "xl" key before
     * SummaryXLActivity opens.
     */
    String globalXLPrice;
    /**
     * simpleDateFormat formats the pickup label ("dd LLL yyyy hh:mm a", 12-hour with AM/PM) and
     * serverDateFormat the value sent as selectedDate ("yyyy-MM-dd HH:mm:ss", 24-hour). Both are
     * created near the end of onCreate, so they are unset if onCreate returns early.
     */
    SimpleDateFormat simpleDateFormat,simpleDateOnlyFormat, serverDateFormat;
    /**
     * Rebuilt each time determineSetTime opens the picker, so the min and max range are measured
     * from that moment.
     */
    SingleDateAndTimePickerDialog.Builder singleBuilder;


    /**
     * Builds the summary screen. Bundle values load first, init and initViews make the context,
     * Firebase handle, receiver and view fields that every later step uses, and then the route,
     * price and payment are drawn. Without the seven route extras it starts PickupActivity and
     * still finishes the setup below; with null extras it returns before the date formats and the
     * tvSetTime and bookRideTv listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_car);
        loadDataFromBundle();
        init();
        initViews();
        constNote.setOnClickListener(this);
        constNote.setOnFocusChangeListener(this);
        // Initial payment label from the "selectedPayment" extra. With 0 the layout defaults stay,
        // and determinePaymentMethod at the end may still replace whichever label is shown here.
        if (selectedPayment == 2) {
            tvCredit.setVisibility(View.VISIBLE);
            paymentMethod.setText(getString(R.string.payment_method_credit));
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
        } else if (selectedPayment == 1) {
            tvCredit.setVisibility(View.GONE);
            paymentMethod.setText(getString(R.string.payment_method_cash));
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
        }
        // Runs after initViews because it sets icon backgrounds. A pax count outside 0 to 3 also
        // opens the redirect-to-XL dialog straight away.
        paxAndBags();
        // Stored XL price, falling back to dartXL
        String mStringObject =  Double.toString (dartXL);

        // Reads the "xl" entry from the app preference file, using the dartXL string as the
        // default when none is stored.
        SharedPreferences mPreference;
        mPreference = getSharedPreferences(getString(R.string.my_pref),MODE_PRIVATE);
        globalXLPrice =  mPreference.getString("xl",mStringObject);

        // The comparison ignores case, so "now" in any casing counts as on-demand here. A
        // scheduled time shows "X", which through determineSetTime switches back to Now.
        if (selectedDate != null){
            pickuptimeTv.setText(DartTextUtils.getFormattedString(selectedDate));
            if (selectedDate.toLowerCase().equals("Now".toLowerCase())){
                tvSetTime.setText(getString(R.string.future_booking));
            }else{
                tvSetTime.setText("X");
            }
        }
        changeTv.setOnClickListener(this);
        // The loading GIF is loaded into dartLoading now, but initViews hid that view, so it
        // appears only when showLoading or another step makes it visible.
        Glide.with(mContext)
                .asGif()
                .load(Uri.parse("file:///android_asset/gif/loading_final.gif"))
                .into(dartLoading);
        btnCancelRide.setOnClickListener(this);
        // balikbalik exists before any submit so the response handlers and cancel paths can start
        // or cancel it without a null check.
        balikbalik = new CountDownTimer(20000, 20000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // After 20 seconds the poll matches the booking mode, and a new tip is shown so
                // the waiting screen changes each cycle.
                if (selectedDate.equals("Now")) {
                    check_trip(trip_id);
                } else {
                    check_upcoming(trip_id);
                }
                showTips();
            }
        };
        // All seven extras must be present to draw the route. Without them the rider is sent to
        // PickupActivity, but this activity is not finished and the rest of onCreate still runs.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude") && getIntent().hasExtra("dName") && getIntent().hasExtra("dLatitude") && getIntent().hasExtra("dLongitude") && getIntent().hasExtra("type")) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Log.e(getClass().getName(), "intent is null");
                return;
            }
            // Local variable; the field of the same name is not assigned here.
            String name = extras.getString("name");
            String dName = extras.getString("dName");
            type = extras.getString("type");
            area = extras.getString("area");
            if (name != null && dName != null) {
                // Each address is split by DartTextUtils into a first-line title and a second-line
                // detail for both pickup and drop-off.
                pickupTv.setText(DartTextUtils.getFirstLineAddress(name));
                pickupAddress.setText(DartTextUtils.getSecondLineAddress(name));
                dropOffTv.setText(DartTextUtils.getFirstLineAddress(dName));
                dropOffAddress.setText(DartTextUtils.getSecondLineAddress(dName));
            }
            est.setVisibility(View.VISIBLE);
            // "timeToCar" is not among the extras checked above. If it is missing, requireNonNull
            // throws a NullPointerException and onCreate fails.
            String ttc = getIntent().getExtras().getString("timeToCar");
            timeTv.setText(Objects.requireNonNull(ttc).concat(" minutes away"));
            infoIcon.setOnClickListener(this);
            double price = 0.00;
            // The theme-aware getDrawable(int, Theme) exists only from API 21, so older devices
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_icon_car, this.getApplicationContext().getTheme()));
            } else {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_icon_car));
            }
            carTypeDesc.setText(getString(R.string.product_dart_car));
            // getDouble returns 0.0 when "car" is absent, which prints "$0.00". With 12.5 the
            // price reads "$12.50", and the default locale picks the decimal mark, for example
            // "$12,50" in a locale that uses a comma.
            price = extras.getDouble("car");
            priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", price)));
            // The second price is drawn struck through by setStyle. It appears only when
            // "dist_stat" is non-zero, and a missing "dist_stat" reads as 0 and hides it.
            double newprice = extras.getDouble("car_disc");
            priceTv2.setText("$".concat(String.format(Locale.getDefault(), "%.2f", newprice)));
            if (getIntent().getExtras().getInt("dist_stat") == 0) {
                priceTv2.setVisibility(View.GONE);
            } else {
                priceTv2.setVisibility(View.VISIBLE);
            }
        } else {
            Intent intent = new Intent(mContext, PickupActivity.class);
            System.out.println("GO HERE3");
            startActivity(intent);
        }
        // After a configuration change the saved label replaces the one formatted from
        // selectedDate above. selectedDate itself is not restored from the saved state.
        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        if (savedInstanceState != null) {
            pickuptimeTv.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW));
        }

        // Created only here, so determineSetTime's picker listener depends on onCreate having
        // reached this point.
        simpleDateFormat = new SimpleDateFormat("dd LLL yyyy hh:mm a", Locale.getDefault());
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM",Locale.getDefault());
        tvSetTime.setOnClickListener(this);
        bookRideTv.setOnClickListener(this);
        // Runs last, after tvCredit, paymentMethod and priceIcon exist. It may start an async
        // eligibility check that changes the payment label later.
        determinePaymentMethod();
    }

    /**
     * Copies launch extras into fields. Missing numeric keys read as 0 or 0.0 and a missing
     * "globalNotes" stays null, which call_driver and call_upcoming turn into "". A missing
     * "selectedDate" becomes "Now". With no extras at all every field keeps its declared default.
     */
    private void loadDataFromBundle(){
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        quote_id = extras.getInt("quote_id");
        selectedPayment = extras.getInt("selectedPayment");
        globalPax = extras.getInt("globalPax");
        globalBag = extras.getInt("globalBag");
        car = extras.getDouble("car");
        xl = extras.getDouble("xl");
        balance = extras.getDouble("balance");
        globalNotes = extras.getString("globalNotes");
        if (extras.getString("selectedDate") == null){
            selectedDate = "Now";
        }else{
            selectedDate = extras.getString("selectedDate");
        }
    }

    /**
     * Uses the payment method stored by the DbHelper. A stored 0 or 2 starts the server
     * eligibility check and leaves payment at 0, so neither branch below runs now and
     * checkEligibilityResponse decides later. A stored 1 shows cash. Any other value, for example
     * 3, matches neither branch and leaves the screen unchanged.
     */
    private void determinePaymentMethod(){
        int payment = 0;
        if (AppActivity.getInstance().getDbHelper().getPaymentMethod() == 0 || AppActivity.getInstance().getDbHelper().getPaymentMethod() == 2){
            checkEligiblePaymentMethod();
        }else{
            payment = AppActivity.getInstance().getDbHelper().getPaymentMethod();
        }

        if (payment == 1){
            selectedPayment = 1;
            paymentMethod.setText(getString(R.string.payment_method_cash));
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
            tvCredit.setVisibility(View.GONE);
        }else if (payment == 2){
            selectedPayment = 2;
            paymentMethod.setText(getString(R.string.payment_method_credit));
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
            tvCredit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String text = parent.getItemAtPosition(position).toString();
        Toast.makeText(parent.getContext(), "Selected: " + text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user. Nothing
     * happens if the input method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts the submit for the current mode. Unlike the bookRideTv click, it skips showLoading
     * and the active-trip check for on-demand rides.
     */
    public void runFunction() {
        if (selectedDate.equals("Now")) {
            call_driver();
        } else {
            call_upcoming();
        }
    }

    /**
     * The task gets the rider id, the device's Firebase messaging token and the dart_car product
     * type. THREAD_POOL_EXECUTOR lets it run alongside the other tasks instead of waiting behind
     * them on the serial executor.
     */
    private void checkActiveTrip(){
        new checkActiveAsyncTask(
                new WeakReference<>(this),
                riderId,  //user Id
                FirebaseInstanceId.getInstance().getToken(), //Firebase msg id
                DartConstants.dartProductType.dart_car).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On-demand submit. isCallDriver is set first so a later positive Firebase status is treated
     * as a driver acceptance. Product id 2 and delayed 0 are fixed, and the quote id comes
     * straight from the launch extras.
     */
    public void call_driver() {
        isCallDriver = true;
        int typeid = 2;
        if (globalNotes == null) {
            globalNotes = "";
        }
        System.out.println("RUN CALL DRIVER");
        submitApiTask = new TripSubmitApiTask(
                new WeakReference<>(this),
                getIntent().getExtras().getInt("quote_id"),  //quoteId
                typeid,    //product id
                selectedPayment,  //payment_type_id
                use_wallet,     //use wallet
                globalNotes,    //Notes
                0);     //delayed
        // The task is kept in submitApiTask so onClick and stopAllTask can cancel it.
        submitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Upcoming submit. It disables and greys the book button, shows the dark overlay and a random
     * tip, then sends the request.
     */
    public void call_upcoming() {
        isCallDriver = false;
        System.out.print("CALL UPCOMING");
        bookRideTv.setEnabled(false);
        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
        bgBlack.setVisibility(View.VISIBLE);
        Random rand = new Random();
        // nextInt(12) gives 0 to 11 and the +1 moves it to 1 to 12, so a draw of 6 looks up
        // "tips7".
        int val = rand.nextInt((12 - 1) + 1) + 1;
        String tips = "tips" + val;
        int id = getResources().getIdentifier(tips, "string", getPackageName());
        String value = getResources().getString(id);
        tipsTv.setText(value);
        if (globalNotes == null) {
            globalNotes = "";
        }
        // Arguments are passed as strings in this order: quote id, product "2", payment type, "0",
        // notes and selectedDate. With selectedDate "Now" this path is still the upcoming request.
        String[] params = {String.valueOf(quote_id), "2",String.valueOf(selectedPayment),"0",globalNotes,selectedDate};
        dartAroundRideRequestSubmitApiTask = new DartAroundRideRequestSubmitApiTask(new WeakReference<>(this));
        dartAroundRideRequestSubmitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
    }



    /**
     * Handles the upcoming submit result; the book button is re-enabled for every code. Only 200
     * starts tracking the trip, while 201, 202, 203 and other codes write to errorTv, and 203 also
     * restores the book button and hides cancel.
     */
    public void tripSubmitResponse(DartAroundTripResponseObject object,int responseCode) {
        bookRideTv.setEnabled(true);
        System.out.println("Respnose Code Summary"+ responseCode);
        switch (responseCode) {
            case 200:
                // tripStatus is null on the first submit, so the removal is wrapped to ignore that
                // failure.
                try {
                    tripStatus.removeEventListener(this);
                } catch (Exception e) {
                }
                // infoIcon stays disabled during the search until a cancel response turns it back
                // on.
                infoIcon.setEnabled(false);
                trip_id = object.getTripId();
                // The node is set to 0 before the listener is added, so the first snapshot seen by
                // onDataChange is 0 rather than an old positive status, which it would treat as
                // acceptance.
                tripStatus = database.getReference("upcoming/"+trip_id+"/status");
                tripStatus.setValue(0);
                tripStatus.addValueEventListener(this);
                bookRideTv.setVisibility(View.INVISIBLE);

                btnCancelRide.setVisibility(View.VISIBLE);
                // Starts the 20-second poll that ends in check_upcoming.
                balikbalik.start();
                System.out.println("CHECK TRIP RESPONSE");
                // The log entry is sent with the API key, the device's Firebase token and
                // AppActivity's formatted log text for this trip.
                String mConnectionString = getString(R.string.api_key);
                String mFirebaseId = FirebaseInstanceId.getInstance().getToken();
                String mLogContent = AppActivity.getInstance().getLogContent("Trip Id: ".concat(String.valueOf(trip_id)), "(Dart Car - Upcoming) searching driver");
                String[] params = new String[]{mConnectionString, mFirebaseId, mLogContent};
                new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                break;
            case 201:
                errorTv.setText("201");
                errorTv.setVisibility(View.VISIBLE);
                dartLoading.setVisibility(View.INVISIBLE);
                break;
            case 202:
                errorTv.setText("202");
                errorTv.setVisibility(View.VISIBLE);
                break;
            case 203:
                errorTv.setText("No driver currently available. Please try again soon.");
                errorTv.setVisibility(View.VISIBLE);
                dartLoading.setVisibility(View.INVISIBLE);
                bookRideTv.setVisibility(View.VISIBLE);
                bookRideTv.setEnabled(true);
                bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                btnCancelRide.setVisibility(View.INVISIBLE);
                break;
            default:
                errorTv.setText(String.valueOf(responseCode));
                Toast.makeText(SummaryCarActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Polls the on-demand trip. Status above 0 means a driver took it, so the receiver is released
     * and the rider goes to PickupActivity. A status of 0 or null resubmits through call_driver,
     * and a further 200 restarts balikbalik, so the search repeats about every 20 seconds until a
     * positive status or a cancel.
     */
    public void check_trip(Integer trip_id) {
        Client mClient = new RetrofitUtils().getClient();
        CheckTripRequest request = new CheckTripRequest(getString(R.string.api_key), trip_id);
        mClient.checkTrip(request).enqueue(new Callback<CheckTripResponse>() {
            @Override
            public void onResponse(Call<CheckTripResponse> call, Response<CheckTripResponse> response) {
                // Codes 401 and above skip the body and only show the support message.
                if (response.code() <= 400) {
                    CheckTripResponse responseBody = response.body();
                    if (response.code() == 200) {
                        System.out.println("CHECK TRIP API CALLED");
                        if (responseBody.getStatus() != null) {
                            if (responseBody.getStatus() > 0) {
                                dartLoading.setVisibility(View.INVISIBLE);
                                if (myReceiverIsRegistered) {
                                    unregisterReceiver(myReceiver);
                                    myReceiverIsRegistered = false;
                                }
                                // PickupActivity is started without finishing this screen, so
                                // onDestroy's cleanup waits until the system or a later step
                                // destroys it.
                                Intent homepage = new Intent(SummaryCarActivity.this, PickupActivity.class);
                                System.out.println("GO HERE");
                                SummaryCarActivity.this.startActivity(homepage);
                                Bungee.slideLeft(mContext);
                            } else {
                                call_driver();
                                System.out.println("CALL THIS FUNCTION ONCE");
                            }
                        } else {
                            call_driver();
                            System.out.println("CALL THIS FUNCTION TWICE");
                        }
                    } else if (response.code() == 201) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 202) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 203) {
                        errorTv.setText("Oh No! Dart Drivers are fully occupied. Please try again.");
                        errorTv.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
                        errorTv.setVisibility(View.VISIBLE);
                    } else {
                        errorTv.setText("General error. Please contact Dart support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    errorTv.setText("General error. Please contact Dart support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryCarActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                dartLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Polls the upcoming trip. A status above 0 other than 7 counts as accepted; 0 or 7 resubmits
     * through call_upcoming. For example, status 3 shows the accepted popup, while status 7 starts
     * another submit.
     */
    public void check_upcoming(Integer trip_id) {
        Client mClient = new RetrofitUtils().getClient();
        CheckUpcomingRequest request = new CheckUpcomingRequest(getString(R.string.api_key), trip_id);
        mClient.checkUpcoming(request).enqueue(new Callback<CheckUpcomingResponse>() {
            @Override
            public void onResponse(Call<CheckUpcomingResponse> call, Response<CheckUpcomingResponse> response) {
                if (response.code() <= 400) {
                    CheckUpcomingResponse responseBody = response.body();
                    if (response.code() == 200) {
                        if (responseBody.getStatus()>0 && responseBody.getStatus() != 7){
                            dartLoading.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater)
                                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The popup comes from its own layout; the button looked up here
                            // belongs to that view, not to the btTrip field.
                            View view = inflater.inflate(R.layout.popup_booking_accepted, null);
                            builder.setView(view);
                            Button button = view.findViewById(R.id.btTrip);
                            btnCancelRide.setVisibility(View.GONE);
                            errorTv.setVisibility(View.GONE);
                            tipsTv.setVisibility(View.GONE);
                            tvtips.setVisibility(View.GONE);

                            // Gives the rider 5 seconds on the accepted popup, then opens
                            // MyTripsActivity. The button below cancels this timer and opens
                            // MyTripsActivity at once, so the screen is not started twice.
                            CountDownTimer countDownTimer = new CountDownTimer(5000,1000) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    bookingAccepted.setVisibility(View.INVISIBLE);
                                    bgBlack.setVisibility(View.INVISIBLE);
                                    Intent trip = new Intent(SummaryCarActivity.this, MyTripsActivity.class);
                                    startActivity(trip);
                                }
                            }.start();

                            button.setOnClickListener((v) -> {
                                countDownTimer.cancel();
                                bookingAccepted.setVisibility(View.INVISIBLE);
                                bgBlack.setVisibility(View.INVISIBLE);
                                Intent trip = new Intent(SummaryCarActivity.this, MyTripsActivity.class);
                                startActivity(trip);
                            });

                            alertDialog = builder.create();
                            // The popup can be closed only through its button or the timer, not by
                            // back or an outside touch.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            // A transparent window background lets the inflated layout's own shape
                            // show instead of the default dialog frame.
                            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                            Toast.makeText(mContext, "Booking accepted!", Toast.LENGTH_LONG).show();

                            // Once a booking is accepted, further "accept" broadcasts are no
                            // longer delivered to this screen.
                            unregisterReceiver(myReceiver);
                            myReceiverIsRegistered = false;
                        }else{
                            call_upcoming();
                        }
                    } else if (response.code() == 201) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 202) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    } else if (response.code() == 203) {
                        errorTv.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
                        bookRideTv.setEnabled(true);
                        errorTv.setVisibility(View.VISIBLE);
                        call_upcoming();
                    } else {
                        errorTv.setText("General error. Please contact Dart support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    errorTv.setText("General error. Please contact Dart support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckUpcomingResponse> call, Throwable t) {
                System.out.println(t.toString());
                errorTv.setText(t.toString());
                Toast.makeText(SummaryCarActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("com.zenrinex.darttaxi"), ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }
    }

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
        stopAllTask();
        finish();
        Bungee.slideRight(mContext);
    }

    /**
     * Only tasks kept in fields can be stopped here. cancel(true) also interrupts a task whose
     * background work is running. The active-trip and logging tasks are started without a field
     * and keep running.
     */
    private void stopAllTask(){
        if (submitApiTask != null){
            submitApiTask.cancel(true);
            System.out.println("App enter background: Exit 1");
        }
        if (cancelApiTask  != null){
            cancelApiTask.cancel(true);
            System.out.println("App enter background: Exit 4");
        }
        if (cancelUpcomingTask != null){
            cancelUpcomingTask.cancel(true);
            System.out.println("App enter background: Exit 2");
        }
        if (dartAroundRideRequestSubmitApiTask != null){
            dartAroundRideRequestSubmitApiTask.cancel(true);
            System.out.println("App enter background: Exit 3");
        }
        if (checkPaymentEligibilityTask != null)
            checkPaymentEligibilityTask.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. When rejected is true, the search for the
     * current mode is cancelled first; the screen finishes either way and the cancel task still
     * runs with its weak reference.
     */
    public void gotoPrevious(View view) {
        if(rejected){
            if (selectedDate.equals("Now")) {
                cancelRide();
            } else {
                cancelUpcomingRide();
            }
        }
        finish();
        Bungee.slideRight(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("TEST", "Home Button");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDataPass(String data, int pax, int bag) {
        globalNotes = data;
        globalPax = pax;
        globalBag = bag;
        System.out.println("BAG SELECTED: " + globalBag);
        paxAndBags();
        if (bag >= 0 || pax > 3) {
            requote(quote_id);
        }
    }

    /**
     * Handles the on-demand submit result. A null object is ignored whatever the code, and trip_id
     * changes only when the response carries one. Only 200 starts tracking; 203 turns the book
     * button into a retry button, and 999 shows a short toast.
     */
    public void returnResponse(TripResponseObject tripResponseObject,int responseCode) {
        System.out.println("Call this response");

        if (tripResponseObject != null){
            if (tripResponseObject.getTripId() != null) trip_id = tripResponseObject.getTripId();

            switch (responseCode) {
                case 200:
                    try {
                        tripStatus.removeEventListener(this);
                    } catch (Exception e) {
                    }
                    infoIcon.setEnabled(false);
                    // On-demand status lives at "<trip_id>/status" at the database root, unlike
                    // the "upcoming/" node used for scheduled trips.
                    tripStatus = database.getReference(trip_id + "/status");
                    // Written before the listener is attached for the same reason as in
                    // tripSubmitResponse: the first snapshot is then 0, which onDataChange
                    // ignores.
                    tripStatus.setValue(0);
                    tripStatus.addValueEventListener(this);
                    bookRideTv.setVisibility(View.INVISIBLE);
                    btnCancelRide.setVisibility(View.VISIBLE);
                    balikbalik.start();
                    String mConnectionString = getString(R.string.api_key);
                    String mFirebaseId = FirebaseInstanceId.getInstance().getToken();
                    String mLogContent = AppActivity.getInstance().getLogContent("Trip Id: ".concat(String.valueOf(trip_id)), "(Dart Car - On Demand)searching driver");
                    String[] params = new String[]{mConnectionString, mFirebaseId, mLogContent};
                    new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    break;
                case 201:
                    errorTv.setText("General error. Please select new pick-up and drop-off location.");
                    errorTv.setVisibility(View.VISIBLE);
                    dartLoading.setVisibility(View.INVISIBLE);
                    break;
                case 202:
                    errorTv.setText("General error. Please select new pick-up and drop-off location.");
                    errorTv.setVisibility(View.VISIBLE);
                    break;
                case 203:
                    errorTv.setText("No driver currently available. Please try again soon.");
                    errorTv.setVisibility(View.VISIBLE);
                    dartLoading.setVisibility(View.INVISIBLE);
                    bookRideTv.setVisibility(View.VISIBLE);
                    bookRideTv.setEnabled(true);
                    // The book button is turned into a retry button; a tap goes back through the
                    // bookRideTv case of onClick.
                    bookRideTv.setTextSize(20f);
                    bookRideTv.setText("Search driver again?");
                    bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                    btnCancelRide.setVisibility(View.INVISIBLE);
                    break;
                case 999:
                    Toast.makeText(SummaryCarActivity.this, "server error", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    errorTv.setText(getString(R.string.connection_error));
                    errorTv.setVisibility(View.VISIBLE);
                    dartLoading.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Integer value = dataSnapshot.getValue(Integer.class);
        if (value != null) {
            if (isCallDriver) {
                if (value > 0) {
                    dartLoading.setVisibility(View.INVISIBLE);
                    Intent intent;
                    System.out.println("GO HERE5");
                    if(selectedDate.equals("Now")){
                        intent = new Intent(SummaryCarActivity.this, PickupActivity.class);
                    }else{
                        intent = new Intent(SummaryCarActivity.this, MyTripsActivity.class);
                    }
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    if (myReceiverIsRegistered) {
                        unregisterReceiver(myReceiver);
                        myReceiverIsRegistered = false;
                    }
                    tripStatus.removeEventListener(this);
                    balikbalik.cancel();
                }
            } else {
                // Upcoming acceptance only shows the booking alert and hides the search views. The
                // listener and timer stay in place, so every later positive value shows the alert
                // again.
                if (value > 0) {
                    dartLoading.setVisibility(View.INVISIBLE);
                    fireDialogFragment(BOOKING_ALERT);
                    btnCancelRide.setVisibility(View.GONE);
                    errorTv.setVisibility(View.GONE);
                    tipsTv.setVisibility(View.GONE);
                    tvtips.setVisibility(View.GONE);

                    btTrip.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * A 200 means the rider already has an active trip, so its details are sent to onDemandDetails
     * instead of submitting a new one. Any other code falls through to call_driver. The loading UI
     * is left as showLoading set it in both cases.
     */
    public void checkActiveTripResponse(int response_code,ActiveTripObject object){
        if (response_code == 200){
            Intent intent = new Intent(mContext,onDemandDetails.class);
            intent.putExtra("quote_id",object.getTripQuoteId());
            intent.putExtra("status",object.getTripStatus());
            intent.putExtra("trip_id",object.getTripId());
            intent.putExtra("type_id",object.getTripTypeId());
            intent.putExtra("payment_id",object.getTripPaymentId());
            intent.putExtra("price",object.getTripPrice());
            intent.putExtra("p_lat",object.getTripPickupLat());
            intent.putExtra("p_long",object.getTripPickupLng());
            intent.putExtra("d_lat",object.getTripDropoffLat());
            intent.putExtra("d_long",object.getTripDropoffLng());
            intent.putExtra("pickup",object.getTripPickupAddress());
            intent.putExtra("dropoff",object.getTripDropoffAddress());
            intent.putExtra("notes",object.getTripNotes());
            intent.putExtra("car_model",object.getTripDriverCarModel());
            intent.putExtra("car_color",object.getTripDriverCarColor());
            intent.putExtra("license_plate",object.getTripDriverLicensePlate());
            intent.putExtra("driver_lat",object.getTripDriverLat());
            intent.putExtra("driver_long",object.getTripDriverLng());
            intent.putExtra("driver",object.getTripDriverName());
            intent.putExtra("country_code",object.getTripCountryCode());
            intent.putExtra("phone_no",object.getTripPhoneNumber());
            intent.putExtra("profile_pic",object.getTripProfilePic());
            intent.putExtra("driver_rating",object.getTripDriverRating());
            intent.putExtra("around_duration",object.getTripAroundDuration());
            intent.putExtra("product_type",object.getTripProductType());
            intent.putExtra("joined_since",object.getTripJoinedSince());
            startActivity(intent);
            Bungee.slideLeft(mContext);
        }else{
            call_driver();
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    @Override
    public void onChangeToXL() {
        openSummaryXLActivity();
    }

    @Override
    public void onReset() {
        resetToNow(quote_id);
    }


    /**
     * Inner (non-static) receiver, so it can update this activity's views and timer directly. Only
     * an "accept" action is handled: on-demand goes to PickupActivity, and upcoming shows the
     * booking alert in place.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action != null){
                if (action.equals("accept")) {
                    dartLoading.setVisibility(View.INVISIBLE);
                    balikbalik.cancel();
                    if (SummaryCarActivity.this.selectedDate.equals("Now")) {
                        SummaryCarActivity.
                                this.startActivity(new Intent(mContext, PickupActivity.class));
                        System.out.println("GO HERE2");
                        Bungee.slideLeft(mContext);
                    } else {
                        btnCancelRide.setVisibility(View.GONE);
                        errorTv.setVisibility(View.GONE);
                        tipsTv.setVisibility(View.GONE);
                        tvtips.setVisibility(View.GONE);
                        fireDialogFragment(BOOKING_ALERT);
                    }
                }
            }
        }
    }

    /**
     * The search is cancelled by quote_id, so it can run before a submit response arrives.
     */
    public void cancelRide() {
        // The cast makes the weak reference an Activity reference; the user id comes from the
        // DbHelper, and the two empty strings and the 0 are passed as given.
        cancelApiTask = new RideCancelApiTask(
                new WeakReference<>((Activity) SummaryCarActivity.this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "", "", 0);
        cancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only a 200 resets the screen. It also writes status 6 to the watched node, if any. Other codes leave
     * the search UI as it was.
     */
    public void cancelRideResponse(int responseCode){
        if (responseCode == 200) {
            if (tripStatus != null) {
                // A successful cancel also restores the pre-search screen, undoing what
                // showLoading and the submit handlers changed.
                tripStatus.setValue(6);
            }
            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            bgBlack.setVisibility(View.INVISIBLE);
            // Stopping the timer keeps a pending poll from resubmitting the cancelled search.
            balikbalik.cancel();
            // Re-enabled because a successful submit disabled it for the length of the search.
            infoIcon.setEnabled(true);
            Toast.makeText(this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
            String mConnectionString = getString(R.string.api_key);
            String mFirebaseId = FirebaseInstanceId.getInstance().getToken();
            String mLogContent = AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)), "(Dart Car - On Demand) cancel ride sesarch");
            String[] params = new String[]{mConnectionString, mFirebaseId, mLogContent};
            new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        }
    }

    /**
     * Upcoming bookings, like on-demand rides, are cancelled by quote_id.
     */
    public void cancelUpcomingRide(){
        // Same cancel-by-quote approach as cancelRide, with the dart_car product type and an empty
        // reason.
        cancelUpcomingTask = new UpcomingCancelApiTask(
                new WeakReference<>((Activity)SummaryCarActivity.this),
                AppActivity.getInstance().getDbHelper().getUserId(),    //user id
                quote_id,       //quote id
                "",             //reasons
                DartConstants.dartProductType.dart_car);    //dart product
        cancelUpcomingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike cancelRideResponse, it does not write to the status node, and a non-200 code shows a
     * connection toast instead of being ignored.
     */
    public void cancelUpcomingRideResponse(int responseCode){
        if (responseCode == 200) {
            bgBlack.setVisibility(View.INVISIBLE);
            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            balikbalik.cancel();
            infoIcon.setEnabled(true);
            Toast.makeText(mContext, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
            String mConnectionString = getString(R.string.api_key);
            String mFirebaseId = FirebaseInstanceId.getInstance().getToken();
            String mLogContent = AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)), "(Dart Car - Upcoming) cancel ride search");
            String[] params = new String[]{mConnectionString, mFirebaseId, mLogContent};
            new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence(STATE_TEXTVIEW, pickuptimeTv.getText());
        super.onSaveInstanceState(outState);
    }


    /**
     * The toast shows even when quote_id is 0 and no request is sent. A 200 updates the label, xl
     * and car, and car then decides between cash and credit in checkEligibilityResponse.
     */
    public void requote(int quote_id){
        // Shown before the quote_id check, so with quote_id 0 the rider sees this toast and
        // nothing else follows.
        Toast.makeText(SummaryCarActivity.this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if(quote_id!=0){
            Client mClient = new RetrofitUtils().getClient();
            // Sends the current selectedDate, pax and bag counts, and 0 for the last argument, so
            // a time picked in determineSetTime is priced here.
            RequoteRequest request = new RequoteRequest(getString(R.string.api_key),quote_id,selectedDate,globalPax,globalBag,0);
            mClient.requote(request).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response){
                    // The body is used only in the 200 branch, because Retrofit returns null for
                    // non-2xx codes.
                    RequoteResponse responseBody = response.body();

                    if (response.code() == 200){
                        // Only the main price text changes. The struck-through discount price and
                        // globalXLPrice stay as they were when the screen opened.
                        priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", responseBody.getPrice())));
                        car = responseBody.getPrice();
                        xl = responseBody.getXL();
                        Toast.makeText(SummaryCarActivity.this, "Price updated.", Toast.LENGTH_SHORT).show();
                        String mConnectionString = getString(R.string.api_key);
                        String mFirebaseId = FirebaseInstanceId.getInstance().getToken();
                        String mLogContent = AppActivity.getInstance().getLogContent("Quote id: ".concat(String.valueOf(quote_id)), "(Dart Car) Requote");
                        String[] params = new String[]{mConnectionString, mFirebaseId, mLogContent};
                        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    }else{
                        Toast.makeText(SummaryCarActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryCarActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryCarActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Requotes the booking with default load. globalPax and globalBag go back to 2 and 0 before
     * the request, so the next notes dialog opens with those values even if the call fails.
     */
    public void resetToNow(int quote_id){
        Toast.makeText(SummaryCarActivity.this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if(quote_id!=0){
            Client mClient = new RetrofitUtils().getClient();
            globalPax = 2;
            globalBag = 0;
            // Pax and bags are fixed at 2 and 0 whatever the fields held, while selectedDate is
            // sent as it stands; determineSetTime sets it to "Now" first, but onReset and
            // onDialogXLCancel do not.
            RequoteRequest request = new RequoteRequest(getString(R.string.api_key),quote_id,selectedDate,2,0,0);
            mClient.resetToNow(request).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response){
                    RequoteResponse responseBody = response.body();
                    if (response.code() == 200){
                        // On success the price and icons change but car and xl stay as before,
                        // unlike requote. The bag icon is the one paxAndBags uses for 0 bags.
                        priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", responseBody.getPrice())));
                        ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                        ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
                        String mConnectionString =  getString(R.string.api_key);
                        String mFirebaseId =  FirebaseInstanceId.getInstance().getToken();
                        String mLogContent =  AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)),"(Dart Car) reset quote from future to now");
                        String[] params = new String[]{mConnectionString,mFirebaseId,mLogContent};
                        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
                    }else{
                        Toast.makeText(SummaryCarActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryCarActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryCarActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Public entry that requotes to defaults; it does the same work as onReset.
     */
    public void onDialogXLCancel(){
        resetToNow(quote_id);
    }

    /**
     * Opens the XL summary with the same route extras and the current payment, date, notes, pax,
     * bags and xl. globalXLPrice is saved first so the next screen can read it under "xl". This
     * screen stays open behind it.
     */
    public void openSummaryXLActivity(){
        Intent intent = new Intent(mContext, SummaryXLActivity.class);
        intent.putExtra("quote_id", getIntent().getExtras().getInt("quote_id"));
        intent.putExtra("name", getIntent().getExtras().getString("name"));
        intent.putExtra("dName", getIntent().getExtras().getString("dName"));
        intent.putExtra("type", getIntent().getExtras().getString("type"));
        intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
        intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
        intent.putExtra("dLatitude", getIntent().getExtras().getDouble("dLatitude"));
        intent.putExtra("dLongitude", getIntent().getExtras().getDouble("dLongitude"));
        intent.putExtra("selectedPayment", selectedPayment);
        intent.putExtra("selectedDate", selectedDate);
        intent.putExtra("timeToCar", getIntent().getExtras().getString("timeToCar"));
        intent.putExtra("xl", xl);
        intent.putExtra("globalNotes", globalNotes);
        intent.putExtra("globalPax", globalPax);
        intent.putExtra("globalBag", globalBag);

        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.my_pref),MODE_PRIVATE).edit();
        editor.putString("xl",globalXLPrice);
        editor.apply();
        System.out.println("The price is:"+globalXLPrice);
        startActivity(intent);
        Bungee.slideLeft(mContext);
    }

    @Override
    public void onClick(View v) {
        // Only the changeTv case sets intent. The block after the switch starts it and finishes
        // this screen, while every other case stays on this screen.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.btnCancelRide:
                // The cancel call must match the booking mode, and pending submits and the poll
                // timer are also stopped so their results do not arrive after the cancel.
                if (selectedDate.equals("Now")) {
                    // cancelRide and cancelUpcomingRide both cancel by quote_id, so this works
                    // even before any submit response has set trip_id.
                    cancelRide();
                } else {
                    cancelUpcomingRide();
                }
                if (submitApiTask != null){
                    submitApiTask.cancel(true);
                }
                if (dartAroundRideRequestSubmitApiTask != null) {
                    dartAroundRideRequestSubmitApiTask.cancel(true);
                }
                balikbalik.cancel();
                break;
            case R.id.bookRideTv:
                // Loading UI is shown before the request starts. For on-demand the active-trip
                // check runs first, and for upcoming the submit goes out at once.
                showLoading();
                if (selectedDate.equals("Now")) {
                    checkActiveTrip();
                } else {
                    call_upcoming();
                }
                break;
            case R.id.constNote:
                // Opens the notes dialog with the current notes, pax and bags; the result comes
                // back through onDataPass.
                NotesFragmentCar notesFragment = NotesFragmentCar.newInstance(globalNotes, globalPax, globalBag);
                notesFragment.show(getSupportFragmentManager(), notesFragment.getClass().getName());
                break;
            case R.id.changeTv:
                // Passes the full booking state, including car and the "car" package, so the
                // payment screen can return to this product; this screen finishes after starting
                // it.
                intent = new Intent(mContext, ChangePaymentActivity.class);
                intent.putExtra("quote_id", getIntent().getExtras().getInt("quote_id"));
                intent.putExtra("name", getIntent().getExtras().getString("name"));
                intent.putExtra("dName", getIntent().getExtras().getString("dName"));
                intent.putExtra("type", getIntent().getExtras().getString("type"));
                intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
                intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
                intent.putExtra("dLatitude", getIntent().getExtras().getDouble("dLatitude"));
                intent.putExtra("dLongitude", getIntent().getExtras().getDouble("dLongitude"));
                intent.putExtra("selectedPayment", selectedPayment);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("timeToCar", getIntent().getExtras().getString("timeToCar"));
                intent.putExtra("car", car);
                intent.putExtra("xl", xl);
                intent.putExtra("globalNotes", globalNotes);
                intent.putExtra("globalPax", globalPax);
                intent.putExtra("globalBag", globalBag);
                intent.putExtra("package", "car");
                break;
            case R.id.tvSetTime:
                determineSetTime();
                break;
            case R.id.infoIcon:
                // The info button is disabled during a search, so this dialog opens only while
                // idle.
                fireDialogFragment(DART_EARN_INFO_ALERT);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            Bungee.slideLeft(mContext);
            finish();
        }
    }

    /**
     * Toggles between on-demand and scheduled. When the label reads "Now" it opens a time picker;
     * otherwise it switches back to Now and requotes with default load.
     */
    private void determineSetTime(){
        if (pickuptimeTv.getText().equals("Now")) {

            Date currentDate = Calendar.getInstance().getTime();
            Calendar cal= Calendar.getInstance();
            long currentTime = cal.getTimeInMillis();

            // Times in milliseconds from now: 1000*60*27 = 1,620,000 (27 minutes) is both the
            // earliest and the default pickup, and 1000*60*60*24*4 = 345,600,000 (4 days) is the
            // latest. All products fit in int, so no overflow occurs.
            Date minDate = new Date(1000*60*27+currentTime);
            Date curDate = new Date(1000*60*60*2+currentTime);
            Date defDate = new Date(currentTime + 1000*60*60*24*4);
            // The picker offers 15-minute steps between the two limits, must be in the future, and
            // shows a bottom sheet titled with the four-day limit.
            singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                    .bottomSheet()
                    .curved()
                    .mainColor(Color.DKGRAY)
                    .titleTextColor(Color.BLACK)
                    .displayHours(true)
                    .displayMinutes(true)
                    .defaultDate(minDate)
                    .minutesStep(15)
                    .mustBeOnFuture()
                    .minDateRange(minDate)
                    .maxDateRange(defDate)
                    .displayListener(picker -> {

                    })
                    .title("Select Pickup Time [Up to 4 days]")
                    .listener(date -> {
                        // The server string becomes the new booking time, the label shows the
                        // display format, and "X" lets the next tap reset to Now. The requote then
                        // prices the new time.
                        selectedDate = serverDateFormat.format(date);
                        pickuptimeTv.setText(simpleDateFormat.format(date));
                        tvSetTime.setText("X");
                        requote(getIntent().getExtras().getInt("quote_id"));
                    });
            singleBuilder.display();
        } else {
            // The label literal "Now" set here is what the next call compares against to reopen
            // the picker.
            selectedDate = "Now";
            tvSetTime.setText("Future Booking");
            pickuptimeTv.setText("Now");
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
            ivBaggage.setBackgroundResource( R.drawable.relative_bag_2_active_min);
            resetToNow(getIntent().getExtras().getInt("quote_id"));
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        switch (id) {
            case R.id.constNote:
                if (!hasFocus){
                    hideKeyboard(v);
                }
                break;
        }
    }


    /**
     * Picks cash or credit from the rider's credit. A null credit returns before any check, even
     * for an error code. Codes above 400 show a connection toast, and codes 201 to 400 change
     * nothing.
     */
    public void checkEligibilityResponse(int responseCode,Double userCredit){
        if (userCredit == null) return;
             if (responseCode <= 400) {
                    if (responseCode == 200) {
                        int paymentTypeId = 0;
                        // Credit covers the fare when it is at least the car price. For example,
                        // credit 15.00 against a 12.50 fare gives credit (2) and shows "$ 15.00",
                        // while credit 10.00 against 12.50 gives cash (1).
                        if(userCredit >= car){
                            paymentTypeId = 2;
                        }else{
                            paymentTypeId = 1;
                        }
                        // The choice is stored through SetPaymentMethodTask as a string and used
                        // at once as selectedPayment, so the next submit sends it.
                        setPaymentMethod(String.valueOf(paymentTypeId));
                        selectedPayment = paymentTypeId;
                        if (paymentTypeId == 1) {
                            paymentMethod.setText(getString(R.string.payment_method_cash));
                            // Glide loads the icon and sets it as priceIcon's background once it
                            // is ready, so the icon may change shortly after the label does.
                            Glide.with(this)
                                    .load(R.drawable.dart_cash_rec)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            priceIcon.setBackground(resource);
                                        }
                                    });
                            tvCredit.setVisibility(View.GONE);
                        } else {
                            paymentMethod.setText(getString(R.string.payment_method_credit));
                            Glide.with(this)
                                    .load(R.drawable.dart_credit_grey)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            priceIcon.setBackground(resource);
                                        }
                                    });
                            tvCredit.setVisibility(View.VISIBLE);
                            tvCredit.setText("$ ".concat(String.format(Locale.getDefault(), "%.2f", userCredit)));
                        }
                    }
                }else{
                    Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
    }

    /**
     * Integer.valueOf throws NumberFormatException if the stored user id is not numeric, before
     * the task is created.
     */
    private void checkEligiblePaymentMethod(){
        checkPaymentEligibilityTask = new CheckPaymentEligibilityTask(
                new WeakReference<>(this),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),   //user Id
                FirebaseInstanceId.getInstance().getToken());    //firebase token
        checkPaymentEligibilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves the chosen payment type in the background; the result is not read here.
     */
    private void setPaymentMethod(String paymentMethod){
        new SetPaymentMethodTask(paymentMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run before initViews and before onResume: mContext is used by Glide and by intents,
     * database by every submit handler, and myReceiver must exist before onResume registers it.
     */
    private void init(){
        // Keeps the soft keyboard closed when the window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = SummaryCarActivity.this;
        database = FirebaseDatabase.getInstance();
        myReceiver = new ReceiveMessages();
        riderId = AppActivity.getInstance().getDbHelper().getUserId();
    }

    /**
     * Looks up every view field the screen uses, then applies fonts. Views not found in this
     * layout stay null and would fail on first use.
     */
    private void initViews(){

        infoIcon = findViewById(R.id.infoIcon);
        btProceedXL = findViewById(R.id.btProceedXL);
        btCancel = findViewById(R.id.btCancel);
        carTypeIcon = findViewById(R.id.carTypeIcon);
        constPopup = findViewById(R.id.constPopup);
        est = findViewById(R.id.est);
        pickupTv = findViewById(R.id.pickupTv);
        notesHeader = findViewById(R.id.notesHeader);

        tipsTv = findViewById(R.id.tipsTv);
        tvtips = findViewById(R.id.tvtips);
        errorTv = findViewById(R.id.errorTv);
        changeTv = findViewById(R.id.changeTv);
        pickupAddress = findViewById(R.id.pickupAddress);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        grey_lineBefore = findViewById(R.id.grey_lineBefore);
        carTypeDesc = findViewById(R.id.carTypeDesc);
        stroke3 = findViewById(R.id.stroke3);
        tvSetTime = findViewById(R.id.tvSetTime);
        cancelButton = findViewById(R.id.cancelButton);
        btConfirm = findViewById(R.id.btConfirm);
        bookRideTv = findViewById(R.id.bookRideTv);
        btnCancelRide = findViewById(R.id.btnCancelRide);
        btTrip = findViewById(R.id.btTrip);
        bgBlack = findViewById(R.id.bgBlack);
        bookingAccepted = findViewById(R.id.bookingAccepted);
        priceTv = findViewById(R.id.priceTv);
        normalPrice = findViewById(R.id.normalPrice);
        priceTv2 = findViewById(R.id.priceTv2);
        tvCredit = findViewById(R.id.tvCredit);
        constNote = findViewById(R.id.constNote);
        ivPassenger = findViewById(R.id.ivPassenger);
        // Sets the 2-passenger icon as the starting look; onCreate's paxAndBags call replaces it
        // with the loaded count.
        ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
        ivBaggage = findViewById(R.id.ivBaggage);
        dartLoading = findViewById(R.id.dartLoading);
        // Hidden until a search starts; showLoading makes it visible.
        dartLoading.setVisibility(View.INVISIBLE);

        timeTv = findViewById(R.id.timeTv);
        priceIcon = findViewById(R.id.priceIcon);
        paymentMethod = findViewById(R.id.paymentMethod);

        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        changeTv = findViewById(R.id.changeTv);

        setStyle();
    }

    /**
     * Applies the app's fonts. The strike-through flag is ORed into the existing paint flags so
     * the other flags stay set.
     */
    private void setStyle(){
        priceTv2.setPaintFlags(priceTv2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        est.setTypeface(DartTextUtils.setFontMuliLight());
        pickupTv.setTypeface(DartTextUtils.setFontMuliRegular());
        tipsTv.setTypeface(DartTextUtils.setFontMuliLight());
        tvtips.setTypeface(DartTextUtils.setFontMuliLight());
        errorTv.setTypeface(DartTextUtils.setFontMuliLight());
        changeTv.setTypeface(DartTextUtils.setFontMuliLight());
        pickupAddress.setTypeface(DartTextUtils.setFontMuliLight());
        dropOffTv.setTypeface(DartTextUtils.setFontMuliRegular());
        dropOffAddress.setTypeface(DartTextUtils.setFontMuliLight());
        grey_lineBefore.setTypeface(DartTextUtils.setFontMuliLight());
        carTypeDesc.setTypeface(DartTextUtils.setFontMuliLight());
        stroke3.setTypeface(DartTextUtils.setFontMuliLight());
        tvSetTime.setTypeface(DartTextUtils.setFontMuliLight());
        bookRideTv.setTypeface(DartTextUtils.setFontMuliSemiBold());
        btnCancelRide.setTypeface(DartTextUtils.setFontMuliSemiBold());
        btTrip.setTypeface(DartTextUtils.setFontMuliSemiBold());
        priceTv.setTypeface(DartTextUtils.setFontMuliLight());
        normalPrice.setTypeface(DartTextUtils.setFontMuliLight());
        priceTv2.setTypeface(DartTextUtils.setFontMuliLight());
        tvCredit.setTypeface(DartTextUtils.setFontMuliLight());
        timeTv.setTypeface(DartTextUtils.setFontMuliLight());
        paymentMethod.setTypeface(DartTextUtils.setFontMuliLight());
        pickuptimeTv.setTypeface(DartTextUtils.setFontMuliLight());
        changeTv.setTypeface(DartTextUtils.setFontMuliLight());
    }

    /**
     * Draws the pax and bag icons from the current counts. Pax 0 and 2 share the 2-passenger icon,
     * 1 and 3 have their own, and any other value, such as 4, shows the 4-passenger icon and opens
     * the redirect-to-XL dialog. Bags 0 and 1 show the first and second icons and any other value
     * shows the third.
     */
    private void paxAndBags() {
        switch (globalPax) {
            case 0:
            case 2:
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                break;
            case 1:
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_1_active_min);
                break;
            case 3:
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_3_active_min);
                break;
            default:
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_4_active_min);
                fireDialogFragment(DART_REDIRECT_TO_XL);
        }

        if (globalBag == 0) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
        } else if (globalBag == 1) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
        } else {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_3_active_min);
        }
    }


    /**
     * Shows one of three dialog fragments, tagged with its class name. An unknown id leaves
     * fragment null and returns without showing anything.
     */
    private void fireDialogFragment(int dialogTypeId){
        DialogFragment fragment = null;
        switch (dialogTypeId){
            case BOOKING_ALERT:
                fragment = DartBookingAlertDialogFragment.newInstance();
                break;
            case DART_EARN_INFO_ALERT:
                fragment = DartInfoIconAlertDialogFragment.newInstance(R.layout.fare_dart_car_viewpager);
                break;
            case DART_REDIRECT_TO_XL:
                fragment = DartShowRedirectToXL.newInstance();
                break;
        }
        if (fragment == null)
            return;
        String tag = fragment.getClass().getName();
        fragment.show(getSupportFragmentManager(),tag);
    }

    /**
     * Puts the screen into searching state before any request is sent: spinner and message
     * visible, cancel enabled, book button disabled and greyed, overlay shown. The cancel response
     * handlers undo these steps.
     */
    private void showLoading(){
        dartLoading.setVisibility(View.VISIBLE);
        errorTv.setText(getString(R.string.search_driver));
        errorTv.setVisibility(View.VISIBLE);
        btnCancelRide.setVisibility(View.VISIBLE);
        btnCancelRide.setEnabled(true);
        bookRideTv.setEnabled(false);
        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
        bgBlack.setVisibility(View.VISIBLE);
        showTips();
    }

    private void showTips(){
        //show Tips
        Random rand = new Random();
        // Same draw as in call_upcoming, giving 1 to 12. If no string named by the result exists,
        // getIdentifier returns 0 and getString throws Resources.NotFoundException.
        int val = rand.nextInt((12 - 1) + 1) + 1;
        String tips = "tips"+val;
        int id = getResources().getIdentifier(tips,"string",getPackageName());
        String value = getResources().getString(id);
        tipsTv.setText(value);
    }


    private void disableLoading(){

    }

    /**
     * Returns without calling super, so the system back action does not close this screen and the
     * rider leaves through the screen's own controls.
     */
    @Override
    public void onBackPressed() {

    }

}
