/*
 * Shows the summary of a large-car ride quote and runs the search for a driver, for either an
 * immediate pickup or a time picked in a date picker. onCreate fills the route, price and payment
 * views from the launch extras. A successful submit starts a 20-second timer and a listener on the
 * trip's status node. When the timer ends, a status check either accepts the trip or resubmits,
 * and the next successful submit restarts the timer. Acceptance can come from that check, the
 * listener or a local broadcast.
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

import androidx.annotation.NonNull;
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
import com.zenrinex.darttaxi.rider.AsyncTasks.SetPaymentMethodTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.UpcomingCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.XLRideCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.XLTripSubmitApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.checkActiveAsyncTask;
import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.DialogFragments.DartBookingAlertDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartInfoIconAlertDialogFragment;
import com.zenrinex.darttaxi.rider.Objects.ActiveTripObject;
import com.zenrinex.darttaxi.rider.Objects.DartAroundTripResponseObject;
import com.zenrinex.darttaxi.rider.Objects.TripResponseObject;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.fragments.NotesFragmentXL;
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

/**
 * The activity acts as its own click, focus, spinner, notes-callback and database listener, so one
 * onClick and one onDataChange serve every view and status node that registers it.
 */
public class SummaryXLActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, NotesFragmentXL.OnDataPass, View.OnClickListener, View.OnFocusChangeListener, ValueEventListener {

    /**
     * Handles to the running background tasks, kept so stopAllTask and the cancel button can
     * cancel them; each is replaced by a new instance on every call that starts one.
     */
    XLTripSubmitApiTask submitApiTask;
    XLRideCancelApiTask cancelApiTask;
    UpcomingCancelApiTask cancelUpcomingTask;
    DartAroundRideRequestSubmitApiTask dartAroundRideRequestSubmitApiTask;
    CheckPaymentEligibilityTask checkPaymentEligibilityTask;
    CheckUpcomingTripsApiTask checkUpcomingTripsApiTask;

    Button Button, btCancel, btConfirm, btnCancelRide, bookRideTv, btTrip, btProceedXL, cancelButton;
    /**
     * Single-shot 20-second poll timer, created in onCreate, started after each successful submit,
     * and cancelled on cancel, acceptance and destroy.
     */
    CountDownTimer balikbalik;
    TextView tipsTv, pickupAddress, dropOffAddress, carTypeDesc, pickuptimeTv, stroke3, tvSetTime, grey_lineBefore, dropOffTv, errorTv, pickupTv, timeTv, priceTv, priceTv2, tvCredit, paymentMethod, est, tvtips, notesHeader, normalPrice, priceIcon, changeTv;
    private TextView textView;
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    ConstraintLayout bgBlack, constPopup, bookingAccepted;
    ConstraintLayout constNote;
    ImageView ivPassenger, ivBaggage, dartLoading, carTypeIcon, infoIcon;
    private Context mContext;
    DatabaseReference tripStatus;
    FirebaseDatabase database;
    ValueEventListener listener;
    NotesFragmentXL alert;
    AlertDialog alertDialog;
    /**
     * Notes and counts edited in NotesFragmentXL and sent with each submit and requote;
     * globalNotes can become null from the bundle, which the submit methods turn into an empty
     * string.
     */
    String globalNotes = "", type, area, riderId, name;
    /**
     * The time string comes from serverDateFormat in the picker; most branches test selectedDate
     * with a case-sensitive equals("Now").
     */
    String selectedDate = "Now"; //["Now"||time]
    /**
     * quote_id comes from the launch bundle and is sent by requote, resetToNow, cancelRide and
     * cancelUpcomingRide; selectedPayment uses 1 for cash and 2 for credit, as the payment
     * branches show.
     */
    int quote_id, globalPax = 2, globalBag = 0, selectedPayment, globalQuoteID, use_wallet;
    /**
     * Null until a submit returns a trip id; the status checks poll with it and the status
     * listener path is built from it.
     */
    Integer trip_id;
    SimpleDateFormat simpleDateFormat, simpleDateOnlyFormat, serverDateFormat;
    TextView tvEmail;
    SpinKitView spinkit;
    private ActionBarDrawerToggle mToggle;
    static final String TAG = "com.zenrinex.darttaxi";
    ReceiveMessages myReceiver = null;
    /**
     * Guards registration so onResume does not register twice and the unregister calls in
     * onDestroy and on acceptance skip a receiver that is not registered.
     */
    Boolean myReceiverIsRegistered = false;
    SingleDateAndTimePickerDialog.Builder singleBuilder;
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    ImageView ivProfilePic;
    double dartXL, credit;

    /**
     * Prices and balance from the launch bundle; xl is replaced by each successful requote or
     * reset and is the amount checkEligibilityResponse compares credit against.
     */
    Double car, xl, balance;
    String globalXLPrice;
    /**
     * Read by gotoPrevious to decide whether to cancel the current search before leaving.
     */
    boolean rejected = false;
    /**
     * True after call_driver and false after call_upcoming; onDataChange uses it to choose between
     * opening the next screen and showing the booking alert.
     */
    boolean isCallDriver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_xl);

        // Must run first: it sets selectedPayment and selectedDate, which the payment and time
        // views below read.
        loadDataFromBundle();

        init();

        // init runs before initViews so mContext and the receiver exist; initViews finds every
        // view the rest of onCreate touches.
        initViews();

        constNote.setOnClickListener(this);
        constNote.setOnFocusChangeListener(this);

        // Initial payment display from the bundle value; determinePaymentMethod at the end of
        // onCreate may overwrite it, and values other than 1 or 2 leave the layout defaults.
        if (selectedPayment == 2) {
            tvCredit.setVisibility(View.VISIBLE);
            paymentMethod.setText(getString(R.string.payment_method_credit));
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
        } else if (selectedPayment == 1) {
            tvCredit.setVisibility(View.GONE);
            paymentMethod.setText(getString(R.string.payment_method_cash));
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
        }

        String defValue = Double.toString(dartXL);
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
        // Reads the stored "xl" preference as text, falling back to dartXL formatted with
        // Double.toString.
        globalXLPrice = sharedPreferences.getString("xl", defValue);

        // The bundle path turns a missing selectedDate into "Now", so this label reads as the
        // future-booking prompt for an immediate trip and as "X" for a scheduled one.
        if (selectedDate != null) {
            pickuptimeTv.setText(DartTextUtils.getFormattedString(selectedDate));
            if (selectedDate.toLowerCase().equals("Now".toLowerCase())) {
                tvSetTime.setText(getString(R.string.future_booking));
            } else {
                tvSetTime.setText("X");
            }
        }

        changeTv.setOnClickListener(this);

        // Loads the animated loading image from the app's assets into dartLoading, which stays
        // hidden until showLoading.
        final ImageView imageView = dartLoading;
        Glide.with(mContext)
                .asGif()
                .load(Uri.parse("file:///android_asset/gif/loading_final.gif"))
                .into(imageView);

        btnCancelRide.setOnClickListener(this);

        // Both timer arguments are 20000 ms, so onTick only fires at start and onFinish fires
        // once, 20 seconds after start(); the timer never restarts itself.
        long seconds = 20000;
        balikbalik = new CountDownTimer(seconds, seconds) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Polls the trip for the current mode. The search goes on because check_trip
                // resubmits through call_driver and check_upcoming through call_upcoming, and the
                // next 200 in returnResponse or tripSubmitResponse calls balikbalik.start() again.
                // showTips swaps in a new tip each cycle.
                if (selectedDate.equals("Now")) {
                    check_trip(trip_id);
                } else {
                    check_upcoming(trip_id);
                }
                showTips();
            }
        };

        // All seven route extras must be present to fill the summary; otherwise PickupActivity is
        // started, but the rest of onCreate still runs.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude") && getIntent().hasExtra("dName") &&
                getIntent().hasExtra("dLatitude") && getIntent().hasExtra("dLongitude") && getIntent().hasExtra("type")) {
            if (getIntent().getExtras() == null) {
                Log.e(getClass().getName(), "intent is null");
                return;
            }
            String origin = getIntent().getExtras().getString("name");
            String destination = getIntent().getExtras().getString("dName");

            type = getIntent().getExtras().getString("type");
            area = getIntent().getExtras().getString("area");

            // Both addresses must be non-null; if either is missing, neither pair of address views
            // is filled.
            if (origin != null && destination != null) {
                pickupTv.setText(DartTextUtils.getFirstLineAddress(origin));
                pickupAddress.setText(DartTextUtils.getSecondLineAddress(origin));

                dropOffTv.setText(DartTextUtils.getFirstLineAddress(destination));
                dropOffAddress.setText(DartTextUtils.getSecondLineAddress(destination));
            }

            String timeAway;
            est.setVisibility(View.VISIBLE);
            timeAway = getIntent().getExtras().getString("timeToCar");
            // A missing timeToCar extra throws NullPointerException here and ends onCreate; a
            // present value gets the suffix, so "5" shows as "5 minutes away".
            Objects.requireNonNull(timeAway);
            timeTv.setText(timeAway.concat(" minutes away"));
            infoIcon.setOnClickListener(this);

            // The themed getDrawable overload exists from Lollipop on; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_icon_xl, getApplicationContext().getTheme()));
            } else {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_icon_xl));
            }

            carTypeDesc.setText(getString(R.string.product_dart_xl));

            // Prices are formatted to two decimals in the device locale, so 42.5 shows as
            // "$42.50"; a missing key reads as 0.0 and shows "$0.00".
            priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", getIntent().getExtras().getDouble("xl"))));

            priceTv2.setText("$".concat(String.format(Locale.getDefault(), "%.2f", getIntent().getExtras().getDouble("xl_disc"))));

            // priceTv2 is drawn struck through by setStyle and is shown only when dist_stat is
            // non-zero; a missing dist_stat reads as 0 and hides it.
            if (getIntent().getExtras().getInt("dist_stat") == 0) {
                priceTv2.setVisibility(View.GONE);
            } else {
                priceTv2.setVisibility(View.VISIBLE);
            }


        } else {
            startActivity(new Intent(mContext, PickupActivity.class));
        }

        // Finds the view again and, on recreation, replaces the text set above with the label
        // saved in onSaveInstanceState.
        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        if (savedInstanceState != null) {
            pickuptimeTv.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW));
        }
        // simpleDateFormat renders the picked time for display with a 12-hour clock and AM/PM
        // marker; serverDateFormat gives the 24-hour yyyy-MM-dd HH:mm:ss string stored in
        // selectedDate and sent to the server.
        simpleDateFormat = new SimpleDateFormat("dd LLL yyyy hh:mm a", Locale.getDefault());
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

        tvSetTime.setOnClickListener(this);
        bookRideTv.setOnClickListener(this);

        // Runs last so a stored payment choice overrides the bundle-based display set earlier in
        // onCreate.
        determinePaymentMethod();
    }

    /**
     * Copies quote, payment, counts, prices and notes from the launch extras into fields. Missing
     * int keys read as 0 and missing doubles as 0.0, so a bundle without globalPax replaces the
     * field default of 2 with 0. With no extras at all, every field keeps its declared default.
     */
    private void loadDataFromBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        quote_id = bundle.getInt("quote_id");
        selectedPayment = bundle.getInt("selectedPayment");
        globalPax = bundle.getInt("globalPax");
        globalBag = bundle.getInt("globalBag");
        car = bundle.getDouble("car");
        xl = bundle.getDouble("xl");
        balance = bundle.getDouble("balance");
        globalNotes = bundle.getString("globalNotes");
        if (bundle.getString("selectedDate") == null) {
            selectedDate = "Now";
        } else {
            selectedDate = bundle.getString("selectedDate");
        }
    }

    /**
     * Picks the payment display from the stored method. A stored 0 or 2 starts the asynchronous
     * eligibility check and leaves paymentMethodId at 0, so neither branch below runs and
     * checkEligibilityResponse updates the views later. Any other stored value is applied
     * directly, and 1 switches to cash.
     */
    private void determinePaymentMethod() {
        int paymentMethodId = 0;
        if (AppActivity.getInstance().getDbHelper().getPaymentMethod() == 0 || AppActivity.getInstance().getDbHelper().getPaymentMethod() == 2) {
            checkEligiblePaymentMethod();
        } else {
            paymentMethodId = AppActivity.getInstance().getDbHelper().getPaymentMethod();
        }
        if (paymentMethodId == 1) {
            selectedPayment = 1;
            paymentMethod.setText(getString(R.string.payment_method_cash));
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
            tvCredit.setVisibility(View.GONE);
        } else if (paymentMethodId == 2) {
            selectedPayment = 2;
            paymentMethod.setText(getString(R.string.payment_method_credit));
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
            tvCredit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();

        Toast.makeText(parent.getContext(), "Selected: " + item, Toast.LENGTH_LONG).show();

    }

    /**
     * Closes the soft keyboard attached to the window of v; a null input manager is skipped.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Submits in the mode held by selectedDate: immediate for "Now", scheduled for any other
     * value.
     */
    public void runFunction() {
        if (selectedDate.equals("Now")) {
            call_driver();
        } else {
            call_upcoming();
        }
    }

    /**
     * Asks the server whether the rider already has an active trip of this product type, using the
     * stored rider id and the messaging token. checkActiveTripResponse handles such a result: 200
     * opens that trip and any other code submits through call_driver.
     */
    private void checkActiveTrip() {
        new checkActiveAsyncTask(new WeakReference<>(this),
                riderId,
                FirebaseInstanceId.getInstance().getToken(),
                DartConstants.dartProductType.dart_xl)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the immediate path for onDataChange and submits the quote. The quote id is read from
     * the launching intent under the same key loadDataFromBundle stores in quote_id, and notes are
     * forced non-null first. The thread-pool executor lets this task run alongside the others
     * instead of queuing behind them.
     */
    public void call_driver() {
        isCallDriver = true;

        if (globalNotes == null) {
            globalNotes = "";
        }
        submitApiTask = new XLTripSubmitApiTask(new WeakReference<>(this),
                getIntent().getExtras().getInt("quote_id"),
                4,
                selectedPayment,
                use_wallet,
                globalNotes,
                0);
        submitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the scheduled path and submits it; the task takes its arguments by position in this
     * order: quote id, a fixed "4", payment, a fixed "0", notes, and the selected time string.
     */
    public void call_upcoming() {
        isCallDriver = false;

        if (globalNotes == null) {
            globalNotes = "";
        }
        String[] callUpcomingStringArray = new String[]{
                String.valueOf(quote_id), "4", String.valueOf(selectedPayment), "0", globalNotes, selectedDate
        };
        dartAroundRideRequestSubmitApiTask = new DartAroundRideRequestSubmitApiTask(new WeakReference<>(this));
        dartAroundRideRequestSubmitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callUpcomingStringArray);
    }

    /**
     * Handles a scheduled-trip submit result and re-enables the book button first. Only 200 starts
     * watching the trip, at upcoming/<trip_id>/status, and starts the poll timer; 203 restores the
     * book button, and other codes show the code itself as text.
     */
    public void tripSubmitResponse(DartAroundTripResponseObject response, int code) {
        bookRideTv.setEnabled(true);
        switch (code) {
            case 200: {
                // On the first success tripStatus is still null and the exception is absorbed; on
                // a resubmit this detaches the listener from the previous node so only one node is
                // watched at a time.
                try {
                    tripStatus.removeEventListener(this);
                } catch (Exception e) {
                }
                infoIcon.setEnabled(false);
                trip_id = response.getTripId();
                tripStatus = database.getReference("upcoming/" + trip_id + "/status");
                // Resetting the node to 0 before listening keeps a leftover positive status from
                // reading as acceptance in onDataChange.
                tripStatus.setValue(0);
                tripStatus.addValueEventListener(this);
                bookRideTv.setVisibility(View.INVISIBLE);
                btnCancelRide.setVisibility(View.VISIBLE);
                balikbalik.start();
                // Logs the search start; LogActionApiTask takes the API key, the messaging token
                // and the log text in that order.
                String stringLog = AppActivity.getInstance().getLogContent("Trip Id: ".concat(String.valueOf(trip_id)), "(Dart Car - Upcoming) searching driver");
                String[] stringArray = new String[]{
                        getString(R.string.api_key),
                        FirebaseInstanceId.getInstance().getToken(),
                        stringLog
                };
                new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
                break;
            }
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
                // Unknown codes set the text but leave the visibility of errorTv unchanged, so the
                // toast is what the rider sees.
                errorTv.setText(String.valueOf(code));
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Asks the server for the current status of an immediate trip; Retrofit delivers the callback
     * on the main thread, so views are changed directly. A status above 0 counts as accepted and
     * opens PickupActivity. A null or non-positive status, or a 203, resubmits through
     * call_driver. 201, 202 and other codes up to 400 stop the loader with an error.
     */
    public void check_trip(Integer trip_id) {
        Client client = new RetrofitUtils().getClient();
        CheckTripRequest request = new CheckTripRequest(getString(R.string.api_key), trip_id);

        client.checkTrip(request).enqueue(new Callback<CheckTripResponse>() {
            @Override
            public void onResponse(Call<CheckTripResponse> call, Response<CheckTripResponse> response) {
                // Codes above 400 show the support error but leave the loader running and do not
                // resubmit, so the search ends here.
                if (response.code() <= 400) {
                    CheckTripResponse bookResponse = response.body();
                    if (response.code() == 200) {
                        if (bookResponse.getStatus() != null) {
                            if (bookResponse.getStatus() > 0) {
                                dartLoading.setVisibility(View.INVISIBLE);
                                // The receiver is removed before leaving so a later accept
                                // broadcast does not open PickupActivity a second time.
                                if (myReceiverIsRegistered) {
                                    unregisterReceiver(myReceiver);
                                    myReceiverIsRegistered = false;
                                }
                                Intent intent = new Intent(SummaryXLActivity.this, PickupActivity.class);
                                startActivity(intent);
                                Bungee.slideLeft(mContext);
                            } else {
                                call_driver();
                            }
                        } else {
                            call_driver();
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
                        errorTv.setText("Driver did not respond. Retrying..");
                        errorTv.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
                        bookRideTv.setEnabled(true);
                        errorTv.setVisibility(View.VISIBLE);
                        call_driver();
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
                Toast.makeText(SummaryXLActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                dartLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Polls a scheduled trip. A status above 0, other than 7, counts as accepted: the search views
     * are hidden and a non-cancelable dialog opens that moves to MyTripsActivity after 5 seconds
     * or on its button. Other statuses and a 203 resubmit through call_upcoming.
     */
    public void check_upcoming(Integer trip_id) {
        final Client client = new RetrofitUtils().getClient();
        CheckUpcomingRequest request = new CheckUpcomingRequest(getString(R.string.api_key), trip_id);

        client.checkUpcoming(request).enqueue(new Callback<CheckUpcomingResponse>() {
            @Override
            public void onResponse(Call<CheckUpcomingResponse> call, Response<CheckUpcomingResponse> response) {
                if (response.code() <= 400) {
                    CheckUpcomingResponse bookResponse = response.body();
                    if (response.code() == 200) {
                        // status 7 is treated like "not yet accepted" and searching continues
                        if (bookResponse.getStatus() > 0 && bookResponse.getStatus() != 7) {
                            dartLoading.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.popup_booking_accepted, null);
                            builder.setView(dialogView);
                            Button btTrip = dialogView.findViewById(R.id.btTrip);

                            btnCancelRide.setVisibility(View.GONE);
                            errorTv.setVisibility(View.GONE);
                            tipsTv.setVisibility(View.GONE);
                            tvtips.setVisibility(View.GONE);

                            // 5000 ms in total with 1000 ms ticks; only onFinish acts, and the
                            // dialog button cancels the timer so MyTripsActivity is not opened
                            // twice.
                            final CountDownTimer acceptTimer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    bookingAccepted.setVisibility(View.INVISIBLE);
                                    bgBlack.setVisibility(View.INVISIBLE);
                                    Intent intent = new Intent(SummaryXLActivity.this, MyTripsActivity.class);
                                    startActivity(intent);
                                }
                            }.start();

                            // The lambda reads alertDialog when clicked, after the assignment
                            // below has run, so dismiss targets this dialog.
                            btTrip.setOnClickListener((View v) -> {
                                acceptTimer.cancel();
                                alertDialog.dismiss();
                                bookingAccepted.setVisibility(View.INVISIBLE);
                                bgBlack.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(SummaryXLActivity.this, MyTripsActivity.class);
                                startActivity(intent);
                            });
                            alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            // A transparent window background lets the inflated layout's own shape
                            // show instead of the default dialog frame.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                            Toast.makeText(mContext, "Booking accepted!", Toast.LENGTH_LONG).show();
                            unregisterReceiver(myReceiver);
                            myReceiverIsRegistered = false;
                        } else {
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
                Toast.makeText(SummaryXLActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the receiver for broadcasts whose action is TAG, not exported, so only this app's
     * broadcasts reach it; the flag stops a second registration on later resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter(TAG), ContextCompat.RECEIVER_NOT_EXPORTED);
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
     * Cancels each task that has been created, interrupting its thread if running; a task never
     * started is null and skipped.
     */
    private void stopAllTask() {
        if (submitApiTask != null) {
            submitApiTask.cancel(true);
        }
        if (cancelApiTask != null) {
            cancelApiTask.cancel(true);
        }
        if (cancelUpcomingTask != null) {
            cancelUpcomingTask.cancel(true);
        }
        if (dartAroundRideRequestSubmitApiTask != null) {
            dartAroundRideRequestSubmitApiTask.cancel(true);
        }
        if (checkPaymentEligibilityTask != null) {
            checkPaymentEligibilityTask.cancel(true);
        }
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
     * Leaves the screen; when rejected is set it first cancels the search for the current mode.
     * finish only schedules the close, so the tasks are still cancelled after it.
     */
    public void gotoPrevious(View v) {
        if (rejected) {
            if (selectedDate.equals("Now")) {
                cancelRide();
            } else {
                cancelUpcomingRide();
            }
        }

        finish();
        Bungee.slideRight(mContext);
        stopAllTask();
    }

    @Override
    public void onDataPass(String globalNotes, int globalPax, int globalBag) {
        this.globalNotes = globalNotes;
        this.globalPax = globalPax;
        this.globalBag = globalBag;

        System.out.println("BAG SELECTED: " + this.globalBag);

        paxAndBags();
        if (this.globalBag >= 0 || this.globalPax >= 3) {
            requote(quote_id);
        }
    }

    /**
     * Handles an immediate-trip submit result. A returned trip id is stored first so later checks
     * use it; a null response changes nothing and 999 only shows a toast. 200 watches
     * <trip_id>/status and starts the poll timer; 203 turns the book button into a retry.
     */
    public void returnResponse(TripResponseObject response, int code) {
        if (response != null) {
            if (response.getTripId() != null) {
                trip_id = response.getTripId();
            }
            if (code == 999) {
                Toast.makeText(this, "server error", Toast.LENGTH_SHORT).show();
            } else {
                bookRideTv.setEnabled(true);
                bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                switch (code) {
                    case 200: {
                        try {
                            // On the first success tripStatus is null and the exception is
                            // absorbed; later it detaches the previous trip's node before the new
                            // one is attached.
                            tripStatus.removeEventListener(this);
                        } catch (Exception e) {
                        }
                        infoIcon.setEnabled(false);
                        tripStatus = database.getReference(trip_id + "/status");
                        // As in tripSubmitResponse, the zero write comes before the listener is
                        // attached so an old positive value is not read as acceptance.
                        tripStatus.setValue(0);
                        tripStatus.addValueEventListener(this);
                        bookRideTv.setVisibility(View.INVISIBLE);
                        btnCancelRide.setVisibility(View.VISIBLE);
                        balikbalik.start();
                        String stringLog = AppActivity.getInstance().getLogContent("Trip Id: ".concat(String.valueOf(trip_id)), "(Dart Car - On Demand)searching driver");
                        String[] stringArray = new String[]{
                                getString(R.string.api_key),
                                FirebaseInstanceId.getInstance().getToken(),
                                stringLog
                        };
                        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
                        break;
                    }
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
                        // On 203 the book button is relabelled as a retry; tapping it runs the
                        // same onClick path as the first booking.
                        bookRideTv.setTextSize(20);
                        bookRideTv.setText("Search driver again?");
                        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                        btnCancelRide.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        errorTv.setText(getString(R.string.connection_error));
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        Integer status_no = dataSnapshot.getValue(Integer.class);

        if (status_no != null) {
            if (isCallDriver) {
                if (status_no > 0) {
                    dartLoading.setVisibility(View.INVISIBLE);
                    Intent intent = (selectedDate.equals("Now")) ? new Intent(SummaryXLActivity.this, PickupActivity.class) : new Intent(SummaryXLActivity.this, MyTripsActivity.class);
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
                if (status_no > 0) {
                    dartLoading.setVisibility(View.INVISIBLE);
                    fireDialogFragment(59);
                    btnCancelRide.setVisibility(View.GONE);
                    errorTv.setVisibility(View.GONE);
                    tipsTv.setVisibility(View.GONE);
                    tvtips.setVisibility(View.GONE);

                    btTrip.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
    }

    /**
     * A 200 means an active trip exists, and its details go to DriverOnWayActivity under the keys
     * set here; any other code continues the booking by submitting through call_driver.
     */
    public void checkActiveTripResponse(int responseCode, ActiveTripObject activeTripObject) {
        if (responseCode == 200) {
            Intent intent = new Intent(mContext, DriverOnWayActivity.class);
            intent.putExtra("quote_id", activeTripObject.getTripQuoteId());
            intent.putExtra("status", activeTripObject.getTripStatus());
            intent.putExtra("trip_id", activeTripObject.getTripId());
            intent.putExtra("type_id", activeTripObject.getTripTypeId());
            intent.putExtra("payment_id", activeTripObject.getTripPaymentId());
            intent.putExtra("price", activeTripObject.getTripPrice());
            intent.putExtra("p_lat", activeTripObject.getTripPickupLat());
            intent.putExtra("p_long", activeTripObject.getTripPickupLng());
            intent.putExtra("d_lat", activeTripObject.getTripDropoffLat());
            intent.putExtra("d_long", activeTripObject.getTripDropoffLng());
            intent.putExtra("pickup", activeTripObject.getTripPickupAddress());
            intent.putExtra("dropoff", activeTripObject.getTripDropoffAddress());
            intent.putExtra("notes", activeTripObject.getTripNotes());
            intent.putExtra("car_model", activeTripObject.getTripDriverCarModel());
            intent.putExtra("car_color", activeTripObject.getTripDriverCarColor());
            intent.putExtra("license_plate", activeTripObject.getTripDriverLicensePlate());
            intent.putExtra("driver_lat", activeTripObject.getTripDriverLat());
            intent.putExtra("driver_long", activeTripObject.getTripDriverLng());
            intent.putExtra("driver", activeTripObject.getTripDriverName());
            intent.putExtra("country_code", activeTripObject.getTripCountryCode());
            intent.putExtra("phone_no", activeTripObject.getTripPhoneNumber());
            intent.putExtra("profile_pic", activeTripObject.getTripProfilePic());
            intent.putExtra("driver_rating", activeTripObject.getTripDriverRating());
            intent.putExtra("around_duration", activeTripObject.getTripAroundDuration());
            intent.putExtra("product_type", activeTripObject.getTripProductType());

            startActivity(intent);
            Bungee.slideLeft(mContext);

        } else {
            call_driver();
        }
    }

    /**
     * Requests cancellation of the immediate search for quote_id, using the user id from the local
     * database helper; the other arguments are fixed empty strings and 0.
     */
    public void cancelRide() {
        cancelApiTask = new XLRideCancelApiTask(new WeakReference<Activity>(this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "",
                "",
                0
        );
        cancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only 200 restores the idle screen. Any other code leaves the search UI on screen.
     */
    public void cancelRideResponse(int code) {
        if (code == 200) {
            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            bgBlack.setVisibility(View.INVISIBLE);
            // Cancelling the timer stops the next poll, which would otherwise resubmit the trip
            // after the cancel.
            balikbalik.cancel();
            infoIcon.setEnabled(true);
            Toast.makeText(this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
            String stringLog = AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)), "(Dart Car - On Demand) cancel ride sesarch");
            String[] stringArray = new String[]{
                    getString(R.string.api_key),
                    FirebaseInstanceId.getInstance().getToken(),
                    stringLog
            };
            new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
        }
    }

    /**
     * Requests cancellation of the scheduled search for quote_id, tagged with the XL product type.
     */
    public void cancelUpcomingRide() {
        cancelUpcomingTask = new UpcomingCancelApiTask(new WeakReference<Activity>(this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "",
                DartConstants.dartProductType.dart_xl
        );
        cancelUpcomingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only 200 restores the idle screen. Other codes show a connection error, and the search UI
     * stays on screen.
     */
    public void cancelUpcomingRideResponse(int code) {
        if (code == 200) {
            bgBlack.setVisibility(View.INVISIBLE);
            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            // As in cancelRideResponse, stopping the timer keeps a pending poll from resubmitting.
            balikbalik.cancel();
            infoIcon.setEnabled(true);
            Toast.makeText(mContext, "Ride search cancelled.", Toast.LENGTH_SHORT).show();

            String stringLog = AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)), "(Dart Car - Upcoming) cancel ride search");
            String[] stringArray = new String[]{
                    getString(R.string.api_key),
                    FirebaseInstanceId.getInstance().getToken(),
                    stringLog
            };
            new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
        } else {
            Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles local broadcasts registered under TAG. Only an "action" extra equal to "accept"
     * acts: the loader and timer stop, then an immediate trip opens PickupActivity while a
     * scheduled one hides the search views and shows the booking alert. Other or missing actions
     * are ignored.
     */
    public class ReceiveMessages extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action != null) {
                if (action.equals("accept")) {
                    dartLoading.setVisibility(View.INVISIBLE);

                    balikbalik.cancel();
                    if (selectedDate.equals("Now")) {
                        startActivity(new Intent(mContext, PickupActivity.class));
                        Bungee.slideLeft(mContext);
                    } else {
                        btnCancelRide.setVisibility(View.GONE);
                        errorTv.setVisibility(View.GONE);
                        tipsTv.setVisibility(View.GONE);
                        tvtips.setVisibility(View.GONE);

                        fireDialogFragment(59);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the pickup time label for onCreate to restore; selectedDate is not saved, so
        // after recreation it comes from the launch bundle again.
        outState.putCharSequence(STATE_TEXTVIEW, pickuptimeTv.getText());
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a progress toast, then, for a non-zero quote id, asks for a price with the current
     * time and counts. On 200 the shown price and xl are updated and the requote is logged; other
     * codes show two toasts, the second with the code. With quote id 0 only the first toast
     * appears.
     */
    public void requote(int quote_id) {
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            Client client = new RetrofitUtils().getClient();
            RequoteRequest request = new RequoteRequest(getString(R.string.api_key), quote_id, selectedDate, globalPax, globalBag, 0);

            client.requote(request).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    RequoteResponse requoteResponse = response.body();

                    if (response.code() == 200) {
                        priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", requoteResponse.getXL())));
                        xl = requoteResponse.getXL();
                        Toast.makeText(SummaryXLActivity.this, "Price updated.", Toast.LENGTH_SHORT).show();
                        String stringLog = AppActivity.getInstance().getLogContent("Quote id: ".concat(String.valueOf(quote_id)), "(Dart Car) Requote");
                        String[] stringArray = new String[]{
                                getString(R.string.api_key),
                                FirebaseInstanceId.getInstance().getToken(),
                                stringLog
                        };
                        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
                    } else {
                        Toast.makeText(SummaryXLActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryXLActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryXLActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same request shape as requote, but sent to the reset-to-now endpoint. The price shown is
     * getXL, and xl is updated to match.
     */
    public void resetToNow(int quote_id) {
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            Client client = new RetrofitUtils().getClient();
            // The assignments inside the call set the fields to 2 passengers and 0 bags before the
            // request is built, so the new price is for those defaults.
            RequoteRequest request = new RequoteRequest(getString(R.string.api_key), quote_id, selectedDate, globalPax = 2, globalBag = 0, 0);

            client.resetToNow(request).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    RequoteResponse requoteResponse = response.body();

                    if (response.code() == 200) {
                        priceTv.setText("$".concat(String.format(Locale.getDefault(), "%.2f", requoteResponse.getXL())));
                        xl = requoteResponse.getXL();
                        // These icons match what paxAndBags draws for the reset counts: 2
                        // passengers, and 0 bags, which maps to the bag_1 icon.
                        ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                        ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
                        String stringLog = AppActivity.getInstance().getLogContent("Quote Id: ".concat(String.valueOf(quote_id)), "(Dart Car) reset quote from future to now");
                        String[] stringArray = new String[]{
                                getString(R.string.api_key),
                                FirebaseInstanceId.getInstance().getToken(),
                                stringLog
                        };
                        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
                    } else {
                        Toast.makeText(SummaryXLActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryXLActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryXLActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reprices the quote for an immediate pickup with default counts through resetToNow.
     */
    public void onDialogXLCancel() {
        resetToNow(quote_id);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.infoIcon: {
                fireDialogFragment(60);
                break;
            }
            // An immediate booking first checks for an active trip, while a scheduled one is
            // submitted directly; showLoading disables the button so a second tap cannot submit
            // again.
            case R.id.bookRideTv: {
                showLoading();
                if (selectedDate.equals("Now")) {
                    checkActiveTrip();
                } else {
                    call_upcoming();
                }
                break;
            }
            // The submit tasks and the poll timer are stopped as well, so their results cannot
            // restart the search after the cancel request.
            case R.id.btnCancelRide: {
                if (selectedDate.equals("Now")) {
                    cancelRide();
                } else {
                    cancelUpcomingRide();
                }
                if (submitApiTask != null) {
                    submitApiTask.cancel(true);
                }
                if (dartAroundRideRequestSubmitApiTask != null) {
                    dartAroundRideRequestSubmitApiTask.cancel(true);
                }
                balikbalik.cancel();
                break;
            }
            case R.id.tvSetTime: {
                determineSetTime();
                break;
            }
            // Passes route, quote, time, prices, notes and counts to ChangePaymentActivity with
            // package "xl", under the keys onCreate and loadDataFromBundle read.
            case R.id.changeTv: {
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
                intent.putExtra("package", "xl");
                break;
            }
            // Opens the notes editor with the current values; edits come back through onDataPass.
            case R.id.constNote: {
                NotesFragmentXL notesFragment = NotesFragmentXL.newInstance(globalNotes, globalPax, globalBag);
                notesFragment.show(getSupportFragmentManager(), notesFragment.getClass().getName());
                break;
            }
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
            Bungee.slideLeft(mContext);
            finish();
        }
    }

    /**
     * Toggles between immediate and scheduled pickup from the shown label. From "Now" it opens a
     * bottom-sheet picker; otherwise it returns to "Now" and reprices with resetToNow.
     */
    private void determineSetTime() {
        if (pickuptimeTv.getText().equals("Now")) {
            Date currentTime = Calendar.getInstance().getTime();
            long currentTimeL = Calendar.getInstance().getTimeInMillis();
            // Offsets in milliseconds: 27 * 60 * 1000 = 1,620,000 (27 minutes) for the earliest
            // and default time, and 4 * 24 * 60 * 60 * 1000 = 345,600,000 (4 days) for the latest;
            // both fit in int before being added to the long current time.
            Date mustBefore = new Date(currentTimeL + 27 * 60 * 1000);
            Date addMin = new Date(currentTimeL + 120 * 60 * 1000);
            Date maxRange = new Date(currentTimeL + 4 * 24 * 60 * 60 * 1000);

            // The picker offers times in 15-minute steps between the two limits and only in the
            // future.
            singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                    .bottomSheet()
                    .curved()
                    .mainColor(Color.DKGRAY)
                    .titleTextColor(Color.BLACK)
                    .displayHours(true)
                    .displayMinutes(true)
                    .defaultDate(mustBefore)
                    .minutesStep(15)
                    .mustBeOnFuture()
                    .minDateRange(mustBefore)
                    .maxDateRange(maxRange)
                    .displayListener(picker -> {

                    })
                    .title("Select Pickup Time [Up to 4 days]")
                    .listener(date -> {
                        // selectedDate takes the server format, which also moves later submits to
                        // the scheduled path; the label takes the display format, and requote
                        // prices the new time.
                        selectedDate = serverDateFormat.format(date);
                        pickuptimeTv.setText(simpleDateFormat.format(date));
                        tvSetTime.setText("X");

                        requote(getIntent().getExtras().getInt("quote_id"));
                    });

            singleBuilder.display();
        } else {
            selectedDate = "Now";
            tvSetTime.setText("Future Booking");
            pickuptimeTv.setText("Now");
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
            // This bag icon is replaced by the bag_1 icon when resetToNow succeeds.
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
            resetToNow(getIntent().getExtras().getInt("quote_id"));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.constNote && !hasFocus) {
            hideKeyboard(v);
        }
    }

    /**
     * Picks a payment method from the rider's credit. A null credit returns without changes, codes
     * above 400 show a connection toast, and other non-200 codes do nothing. On 200, credit that
     * covers xl selects credit (2), else cash (1): credit 30.00 against xl 25.50 gives 2, credit
     * 20.00 gives 1. The choice is saved through setPaymentMethod and shown, with the credit
     * amount for 2.
     */
    public void checkEligibilityResponse(int code, Double credit) {
        if (credit == null) {
            return;
        }
        if (code <= 400) {
            if (code == 200) {
                int paymentMethod = 1;
                if (credit >= xl) {
                    paymentMethod = 2;
                }
                setPaymentMethod(String.valueOf(paymentMethod));
                this.selectedPayment = paymentMethod;
                if (paymentMethod == 1) {
                    this.paymentMethod.setText(getString(R.string.payment_method_cash));
                    // Glide sets the drawable as the background once it is ready, so the icon
                    // change arrives asynchronously after the text change.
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
                    this.paymentMethod.setText(getString(R.string.payment_method_credit));
                    Glide.with(this)
                            .load(R.drawable.dart_credit_grey)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    priceIcon.setBackground(resource);
                                }
                            });
                    tvCredit.setVisibility(View.VISIBLE);
                    tvCredit.setText("$ ".concat(String.format(Locale.getDefault(), "%.2f", credit)));

                }
            }
        } else {
            Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored user id must parse as an integer; Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    private void checkEligiblePaymentMethod() {
        checkPaymentEligibilityTask = new CheckPaymentEligibilityTask(new WeakReference<>(this),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),
                FirebaseInstanceId.getInstance().getToken());
        checkPaymentEligibilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves the chosen method, passed as text, in the background without waiting for a result.
     */
    private void setPaymentMethod(String paymentMethod) {
        new SetPaymentMethodTask(paymentMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the keyboard hidden on entry and creates the shared objects: the context reference,
     * the database instance, the receiver onResume registers, and the rider id checkActiveTrip
     * sends.
     */
    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        database = FirebaseDatabase.getInstance();
        myReceiver = new ReceiveMessages();
        riderId = AppActivity.getInstance().getDbHelper().getUserId();
    }

    /**
     * Finds every view this class uses and then styles them; setStyle must run after the lookups
     * because it dereferences these fields.
     */
    private void initViews() {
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
        ivBaggage = findViewById(R.id.ivBaggage);
        dartLoading = findViewById(R.id.dartLoading);
        // The loader starts hidden; showLoading reveals it when a search begins.
        dartLoading.setVisibility(View.INVISIBLE);
        timeTv = findViewById(R.id.timeTv);
        priceIcon = findViewById(R.id.priceIcon);
        paymentMethod = findViewById(R.id.paymentMethod);
        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        changeTv = findViewById(R.id.changeTv);

        setStyle();

    }

    private void setStyle() {
        // Adds the strike-through flag to priceTv2 while keeping its other paint flags.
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
     * Maps the counts to icons. Passengers 1 to 3 have their own icons, and any other count, 0
     * included, shows the 4-passenger icon. Bag icons are offset by one: 0 bags shows bag_1, 1
     * shows bag_2 and any other count bag_3.
     */
    private void paxAndBags() {
        //pax implementation
        if (globalPax == 1) {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_1_active_min);
        } else if (globalPax == 2) {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);

        } else if (globalPax == 3) {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_3_active_min);
        } else {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_4_active_min);
        }

        //bags implementation
        if (globalBag == 0) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
        } else if (globalBag == 1) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
        } else {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_3_active_min);
        }
    }

    /**
     * Shows a dialog by code: 59 the booking alert, 60 the XL fare info pages, and any other code
     * nothing. commitAllowingStateLoss lets it show from broadcast or database callbacks after
     * state has been saved, where a plain commit would throw.
     */
    private void fireDialogFragment(int code) {
        DialogFragment fragment = null;
        switch (code) {
            case 59:
                fragment = DartBookingAlertDialogFragment.newInstance();
                break;
            case 60:
                fragment = DartInfoIconAlertDialogFragment.newInstance(R.layout.fare_dart_xl_viewpager);
                break;
        }

        if (fragment == null) {
            return;
        }
        String fragmentTag = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
    }

    /**
     * Switches the screen to search mode: loader, status text, enabled cancel button, dimmed
     * overlay and a disabled grey book button, plus a new tip.
     */
    private void showLoading() {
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

    /**
     * Picks tips1 to tips12 by name: nextInt(12) yields 0 to 11, so a draw of 4 gives "tips5". A
     * missing resource makes getIdentifier return 0 and getString throw.
     */
    private void showTips() {
        String randomNo = "tips" + (new Random().nextInt(12) + 1);
        int tipsId = getResources().getIdentifier(randomNo, "string", getPackageName());
        String tips = getResources().getString(tipsId);
        tipsTv.setText(tips);
    }

    private void disableLoading() {
    }

    @Override
    public void onBackPressed() {
    }

}
