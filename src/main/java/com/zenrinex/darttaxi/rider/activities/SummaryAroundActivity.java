/*
 * Runs the booking summary for an hourly hire: it shows the route, fare and payment choice, lets
 * the rider pick a pickup time, a hire length and three area flags, and submits the ride request.
 * Each change to time, length or flags goes through changeSpinner, onItemSelected and
 * requoteAround, which sends a requote for the same quote id. Booking is a polling loop:
 * call_upcoming submits, a 200 reply in tripSubmitResponse starts a Firebase status listener and a
 * 20 second timer, and the timer's check_upcoming either submits again or ends the search. A
 * status above zero from Firebase, a positive poll, or an "accept" broadcast all lead to the same
 * accepted state and the booking dialog. Cancelling, by button or by leaving through gotoPrevious,
 * sends an UpcomingCancelApiTask for the quote.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.AsyncTasks.DartAroundRideRequestSubmitApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.UpcomingCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.requoteAroundApiTask;
import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.DialogFragments.DartBookingAlertDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartInfoIconAlertDialogFragment;
import com.zenrinex.darttaxi.rider.Objects.Area;
import com.zenrinex.darttaxi.rider.Objects.AreaCategory;
import com.zenrinex.darttaxi.rider.Objects.DartAroundTripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingResponse;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import iammert.com.expandablelib.ExpandableLayout;
import iammert.com.expandablelib.Section;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Serves as its own listener for the hire-length Spinner, clicks, note focus and the Firebase
 * trip-status value, so each of these callbacks shares the fields below.
 */
public class SummaryAroundActivity extends AppCompatActivity implements  AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnFocusChangeListener, ValueEventListener {


    static final String TAG = "com.zenrinex.darttaxi";

    TextView dropOffAddress, pickupAddress, dropOffTv, hireIcon, pickupTv, tipsTv, tvtips, errorTv;


    Button bookRideTv;
    TextView changeTv;
    TextView grey_lineBefore, timeTv,tvCredit, priceIcon,paymentMethod, tvEmail, carTypeDesc, tvSetTime, optionalTv;
    Spinner hireTv;
    TextView priceTv, est, durationHourTv;
    Button btnCancelRide;
    EditText noteTv;
    ConstraintLayout bookingAccepted, constPopup, constNote, bgBlack;
    Button btTrip;
    /**
     * Set by renderParent to the section's current expanded state each time the parent row is
     * drawn.
     */
    Boolean expandedArea;
    TextView strokeHire, strokeArea;
    private ScrollView scrollView;
    private ActionBarDrawerToggle mToggle;
    AlertDialog alertDialog;
    /**
     * Intent extras read once in onCreate and again later by changeSpinner, onItemSelected, the
     * picker listener and the change-payment intent, so it must stay non-null after onCreate.
     */
    Bundle mBundle;

    TextView pickuptimeTv;

    SingleDateAndTimePickerDialog.Builder singleBuilder;
    DatabaseReference tripStatus;

    String  pickup;
    String area;
    String type;
    /**
     * Filled only by a 200 submit reply; it keys both the Firebase path upcoming/<trip_id>/status
     * and the check_upcoming poll.
     */
    Integer trip_id;
    /**
     * Quote sent with every submit and cancel; requoteAround skips the network call when it is 0.
     */
    int quote_id;
    SpinKitView spinkit;

    private Context mContext;
    /**
     * Fare amount from the "around" extra; checkEligiblePaymentMethod compares the rider's credit
     * against it.
     */
    Double around;
    String name;


    /**
     * One-shot 20 second timer that drives the polling loop; it is started by each 200 submit
     * reply and cancelled when the ride is accepted, cancelled or the screen is destroyed.
     */
    CountDownTimer balikbalik;
    ImageView carTypeIcon;
    /**
     * The instance initializer gives these defaults, but displayDate in onCreate replaces
     * selectedDate with the "selectedDate" extra, which may be null.
     */
    String selectedHour, selectedDate;
    {
        selectedDate = "Now";
        selectedHour = "1 hour";
    }
    /**
     * These three 0/1 flags mirror the three checkboxes in the expandable section and are sent
     * with each requote; changeSpinner also reads the first and third.
     */
    int bn = 1;
    int kb = 0;
    int tt;
    SimpleDateFormat serverDateFormat;

    Date currentlySelectedDate;

    UpcomingCancelApiTask cancelUpcomingTask;
    DartAroundRideRequestSubmitApiTask submitApiTask;

    private TextView textView;
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";

    /**
     * Guards against registering myReceiver twice and against unregistering it when it is not
     * registered.
     */
    Boolean myReceiverIsRegistered = false;
    ReceiveMessages myReceiver = null;
    /**
     * Hire length in hours; the values offered are 1, 2, 4, 6 and 8 and it is parsed back from the
     * Spinner labels in onItemSelected.
     */
    int duration = 1;
    Double balance;
    ImageView dartLoading;
    /**
     * Display format for the pickup label, while serverDateFormat is the "yyyy-MM-dd HH:mm:ss"
     * form sent to the server in selectedDate.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * Earliest pickup the picker allows: the later of one hour from now and the server's min_time
     * plus 45 minutes.
     */
    Date minimumDate;
    ImageView infoIcon;
    ImageView ivProfilePic;
    /**
     * One entry is picked at random as the title of the single expandable section built by
     * getSection2.
     */
    String[] parents2 = {"Fruits", "Nice Fruits", "Cool Fruits", "Perfect Fruits", "Frozen Fruits", "Warm Fruits"};
    FirebaseDatabase database;

    /**
     * 1 selects cash and 2 selects credit, as the label and icon changes throughout the class
     * show; it is sent as the third submit parameter.
     */
    int selectedPayment =1;

    /**
     * Builds the screen from the intent extras and returns early to PickupActivity when the route
     * extras are incomplete. Time fields are set up last because changeHours and changeSpinner
     * need currentlySelectedDate, duration and the flags already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_around);


        ExpandableLayout mExpandableLayout = findViewById(R.id.el2);


        // Keeps the soft keyboard closed when the screen opens, so the note field does not take
        // over the view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;



        database = FirebaseDatabase.getInstance();
        expandedArea = false;
        hireTv = findViewById(R.id.hireTv);
        mBundle = getIntent().getExtras();
        myReceiver = new ReceiveMessages();
        infoIcon = findViewById(R.id.infoIcon);
        carTypeIcon = findViewById(R.id.carTypeIcon);

        final Typeface mLightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        final Typeface LightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        final Typeface mBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");


        constPopup = findViewById(R.id.constPopup);

        durationHourTv = findViewById(R.id.durationHourTv);
        durationHourTv.setTypeface(LightTypeface);
        est = findViewById(R.id.est);
        est.setTypeface(LightTypeface);

        pickupTv = findViewById(R.id.pickupTv);
        pickupTv.setTypeface(mLightTypeface);
        tipsTv = findViewById(R.id.tipsTv);
        tipsTv.setTypeface(LightTypeface);
        tvtips = findViewById(R.id.tvtips);
        tvtips.setTypeface(LightTypeface);
        errorTv = findViewById(R.id.errorTv);
        errorTv.setTypeface(LightTypeface);
        pickupAddress = findViewById(R.id.pickupAddress);
        pickupAddress.setTypeface(LightTypeface);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffTv.setTypeface(mLightTypeface);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        dropOffAddress.setTypeface(LightTypeface);
        grey_lineBefore = findViewById(R.id.grey_lineBefore);
        grey_lineBefore.setTypeface(LightTypeface);

        carTypeDesc = findViewById(R.id.carTypeDesc);
        carTypeDesc.setTypeface(LightTypeface);

        tvCredit = findViewById(R.id.tvCredit);
        tvCredit.setTypeface(LightTypeface);

        // Shows the credit line only when the caller passed credit; the payment switch and block
        // below may change this again.
        if(mBundle.getInt("selectedPayment")==2){
            tvCredit.setVisibility(View.VISIBLE);
        } else {
            tvCredit.setVisibility(View.GONE);
        }

        scrollView = findViewById(R.id.scrollView);

        strokeHire = findViewById(R.id.strokeHire);
        strokeArea = findViewById(R.id.strokeArea);
        hireIcon = findViewById(R.id.hireIcon);

        timeTv = findViewById(R.id.timeTv);
        timeTv.setTypeface(LightTypeface);
        paymentMethod = findViewById(R.id.paymentMethod);
        paymentMethod.setTypeface(LightTypeface);
        priceIcon= findViewById(R.id.priceIcon);

        // The stored payment method decides the first display: 1 is shown as cash at once, while 2
        // and 0 ask the server for the rider's credit, whose reply arrives later.
        int paymentMethod = AppActivity.getInstance().getDbHelper().getPaymentMethod();
        switch (paymentMethod) {
            case 1:
                selectedPayment = 1;
                this.paymentMethod.setText(getString(R.string.payment_method_cash));
                tvCredit.setVisibility(View.GONE);
                priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
                break;
            case 2 :
                checkEligiblePaymentMethod();
                break;
            case 0:
                checkEligiblePaymentMethod();
                break;
            default:
        }


        tvSetTime = findViewById(R.id.tvSetTime);
        tvSetTime.setTypeface(LightTypeface);
        tvSetTime.setText(getString(R.string.tv_set_time));


        optionalTv = findViewById(R.id.optionalTv);
        optionalTv.setTypeface(LightTypeface);

        noteIcon = findViewById(R.id.noteIcon);

        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        pickuptimeTv.setTypeface(LightTypeface);

        // Flags and duration come back from the extras so that a return from the change-payment
        // screen restores the earlier choices; a missing key reads as 0.
        quote_id = mBundle.getInt("quote_id");
        around = mBundle.getDouble("around");
        duration = mBundle.getInt("duration");
        bn = mBundle.getInt("country_brunei");
        tt = mBundle.getInt("tt");
        kb = mBundle.getInt("kb");


        // An explicit selectedPayment extra overrides the stored method for the display, though a
        // pending credit check can still replace it when its reply arrives.
        if(mBundle.getInt("selectedPayment")==1){
            selectedPayment = 1;
            this.paymentMethod.setText(getString(R.string.payment_method_cash));
            tvCredit.setVisibility(View.GONE);
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);

        } else if(mBundle.getInt("selectedPayment")==2){
            selectedPayment = 2;
            this.paymentMethod.setText(getString(R.string.payment_method_credit));
            tvCredit.setVisibility(View.VISIBLE);
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);

        }
        // Runs after pickuptimeTv is found, since it writes to it; it also sets selectedDate from
        // the extras.
        displayDate();


        changeTv = findViewById(R.id.changeTv);
        changeTv.setTypeface(LightTypeface);
        changeTv.setOnClickListener(this);


        constNote = findViewById(R.id.constNote);
        noteTv = findViewById(R.id.noteTv);
        noteTv.setText(mBundle.getString("noteTv"));
        noteTv.setTypeface(LightTypeface);
        noteIcon = findViewById(R.id.noteIcon);
        // Matches the note hint and icon to any note text carried over in the extras, the same
        // rule the TextWatcher below applies on each edit.
        if (noteTv.length() > 0) {
            optionalTv.setVisibility(View.INVISIBLE);
            noteIcon.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
            noteTv.setTextColor(Color.BLACK);

        } else {
            optionalTv.setVisibility(View.VISIBLE);
            noteIcon.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));

        }



        // Draws the single section: the parent row with its title and arrow, and one child row
        // holding the three flag checkboxes.
        mExpandableLayout.setRenderer(new ExpandableLayout.Renderer<AreaCategory, Area>() {

            @Override
            public void renderParent(View view, AreaCategory model, boolean isExpanded, int parentPosition) {
                ((TextView)view.findViewById(R.id.tvParent2)).setText(model.name);
                view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.arrow_down);

                // Records whether the section is open so the rest of the class can read it.
                expandedArea = isExpanded;
            }

            @Override
            public void renderChild(View view, Area model, int parentPosition, int childPosition) {
                ((TextView)view.findViewById(R.id.tvChild2)).setText(model.name);


                CheckBox bnCheck = view.findViewById(R.id.bnCheck);
                CheckBox ttCheck = view.findViewById(R.id.ttCheck);
                CheckBox kbCheck = view.findViewById(R.id.kbCheck);

                // Captured once per child render; each checkbox listener reads the quote id from
                // this bundle.
                Bundle extras = getIntent().getExtras();


                // Checkboxes start from the current flag values; a flag of 0 leaves the box in its
                // layout default.
                if (bn == 1) {
                    bnCheck.setChecked(true);
                }
                if (tt == 1) {
                    ttCheck.setChecked(true);
                }
                if (kb == 1) {
                    kbCheck.setChecked(true);
                }


                // Each listener copies the box state into its flag, then rebuilds the hire-length
                // list and requests a new quote so the price follows the selection.
                bnCheck.setOnClickListener(view1 -> {
                    if (bnCheck.isChecked()) {
                        bn = 1;
                    } else {
                        bn = 0;
                    }

                    // When the first and third flags are on and the second is off, a programmatic
                    // click turns the second box on; its own listener then sets tt to 1 and
                    // requotes before this listener continues.
                    if (kb == 1 && bn == 1 && tt == 0 && bn ==1) {
                        ttCheck.performClick();
                    }


                    // changeSpinner ends with its own requoteAround call, so this click sends a
                    // requote from there and again on the next line.
                    changeSpinner();
                    requoteAround(extras.getInt("quote_id"));
                });

                // The second flag has no linked rule; it only updates tt and requotes.
                ttCheck.setOnClickListener(view1 -> {
                    if (ttCheck.isChecked()) {
                        tt = 1;
                    } else {
                        tt =0;
                    }

                    changeSpinner();
                    requoteAround(extras.getInt("quote_id"));

                });

                kbCheck.setOnClickListener(view1 -> {
                    if (kbCheck.isChecked()) {
                        kb = 1;
                    } else {
                        kb = 0;
                    }

                    // Same rule as for the first box: with both the first and third flags on, the
                    // second is switched on by a simulated click.
                    if (kb == 1 && bn == 1 && tt == 0 && bn == 1) {
                        ttCheck.performClick();

                    }

                    changeSpinner();

                    requoteAround(extras.getInt("quote_id"));
                });

            }
        });



        // Only one section is added, so parentPosition in the listeners below is 0.
        mExpandableLayout.addSection(getSection2());


        // Opening the section flips the arrow and, after layout, scrolls so the hire-length row at
        // strokeHire sits at the top.
        mExpandableLayout.setExpandListener((parentPosition, parent, view) -> {

            view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.arrow_up);
            scrollView.post(() ->
                    scrollView.scrollTo(0, (int)findViewById(R.id.strokeHire).getY()));

        });


        // Closing the section flips the arrow back and scrolls to the top once the layout has
        // settled.
        mExpandableLayout.setCollapseListener((parentPosition, parent, view) -> {

            view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.arrow_down);
            scrollView.post(() ->
                    scrollView.scrollTo(0, 0));

        });


        noteTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                // A non-empty note hides the "optional" hint and shows the active note icon;
                // clearing it shows both again.
                if (editable.length() > 0) {
                    optionalTv.setVisibility(View.INVISIBLE);
                    noteIcon.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
                    noteTv.setTextColor(Color.BLACK);

                } else {
                    optionalTv.setVisibility(View.VISIBLE);
                    noteIcon.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence noteTv, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence noteTv, int i, int i2, int i3) {

            }
        });

        bookRideTv = findViewById(R.id.bookRideTv);
        bookRideTv.setTypeface(mBoldTypeface);


        btnCancelRide = findViewById(R.id.btnCancelRide);
        btnCancelRide.setTypeface(mBoldTypeface);

        btTrip = findViewById(R.id.btTrip);
        btTrip.setTypeface(mBoldTypeface);
        bgBlack = findViewById(R.id.bgBlack);
        bookingAccepted = findViewById(R.id.bookingAccepted);

        priceTv = findViewById(R.id.priceTv);
        priceTv.setTypeface(LightTypeface);


        dartLoading = findViewById(R.id.dartLoading);
        dartLoading.setVisibility(View.INVISIBLE);
        // The loading animation is loaded now but stays hidden until call_upcoming starts a
        // search.
        Glide.with(mContext)
                .asGif()
                .load(Uri.parse("file:///android_asset/gif/loading_final.gif")).into(dartLoading);


        // The price shown comes from the extra "around", the same key read above.
        // When it is absent the text reads $0.00.
        Double areoundDouble = mBundle.getDouble("around");
        priceTv.setText("$".concat(String.format(Locale.getDefault(),"%.2f", areoundDouble)));




        btnCancelRide.setOnClickListener(this);

        // Interval and length are both 20000 ms, so only onFinish does any work, 20 seconds after
        // start.
        balikbalik = new CountDownTimer(20000, 20000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Polls the server for the trip; depending on the reply, check_upcoming either
                // ends the search or submits again, which restarts this timer on a 200 reply.
                check_upcoming(trip_id);

                // Picks a random tip between 1 and 12 and looks it up as string resource tips1 to
                // tips12 by name.
                Random rand = new Random();
                int id = rand.nextInt(12) + 1;
                final String tips = "tips" + id;
                final int resourceId = getResources().getIdentifier(tips, "string", getPackageName());
                final String text = getResources().getString(resourceId);
                tipsTv.setText(text);
            }
        };

        bookRideTv.setOnClickListener(this);
        // COME FROM NEW BOOKING
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude") && getIntent().hasExtra("dName") && getIntent().hasExtra("dLatitude") && getIntent().hasExtra("dLongitude") && getIntent().hasExtra("type")) {



            String pickup = mBundle.getString("name");
            String dropoff = mBundle.getString("dName");
            String address;
            String dAddress = "";
            // Split "place, address" into the place name and the address after the comma
            try {
                // Example: "Central Mall, 12 Main St" gives the name "Central Mall" and the
                // address "12 Main St", the +2 skipping the comma and space. With no comma,
                // indexOf returns -1, substring(0, -1) throws, and the catch leaves the full text
                // as the name with an empty address.
                String pickupName = pickup.substring(0, pickup.indexOf(","));
                address = pickup.substring(pickup.indexOf(",") + 2);
                pickup = pickupName;
            } catch (Exception e) {
                address = "";
            }
            // Same split for drop-off; on failure dAddress stays the empty string set above.
            try {
                String dropoffName = dropoff.substring(0, dropoff.indexOf(","));
                dAddress = dropoff.substring(dropoff.indexOf(",") + 2);
                dropoff = dropoffName;
            } catch (Exception e) {
            }

            type = mBundle.getString("type");
            area = mBundle.getString("area");


            pickupTv.setText(pickup);
            pickupAddress.setText(address);
            dropOffTv.setText(dropoff);
            dropOffAddress.setText(dAddress);


            est.setVisibility(View.INVISIBLE);
            timeTv.setText(mBundle.getString("timeToCar").concat("minutes"));
            hireIcon.setVisibility(View.VISIBLE);

            tvSetTime.setText(getString(R.string.tv_set_time));
            // The Spinner listener is only set on this path, before changeSpinner runs, so the
            // first adapter set below already reports a selection.
            hireTv.setOnItemSelectedListener(this);
            infoIcon.setOnClickListener(this);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable._rhdartaround, getApplicationContext().getTheme()));
            } else {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable._rhdartaround));
            }
            carTypeDesc.setText(getString(R.string.product_dart_around));


        } else {
            // Without all seven route extras there is nothing to summarize, so the rider goes back
            // to pickup and onCreate stops here.
            Intent intent = new Intent(mContext, PickupActivity.class);
            startActivity(intent);
            Bungee.slideRight(mContext);
            finish();
            return;
        }

        noteTv.setOnFocusChangeListener(this);


        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        simpleDateFormat = new SimpleDateFormat("dd LLL yyyy hh:mm a", Locale.getDefault());
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // One hour ahead of the device clock, the least notice the app allows for a pickup.
        long appTimeMillis = Calendar.getInstance().getTimeInMillis() + 3_600_000;

        Date minDate = new Date(appTimeMillis);

        // If no date came in the extras, the submit date defaults to one hour from now in server
        // format.
        if (selectedDate == null)
            selectedDate = serverDateFormat.format(minDate);

        if(savedInstanceState != null)
            pickuptimeTv.setText(
                    savedInstanceState.getCharSequence(STATE_TEXTVIEW));

        pickuptimeTv.setText(simpleDateFormat.format(minDate));


        // min_time is read as seconds and converted to milliseconds, then 45 minutes are added.
        // Example: now 10:00 and min_time 10:30 give 11:15 against 11:00, so minimumDate is 11:15.
        // A missing min_time reads as 0 and the device-clock value wins.
        long servTimeMillis  = (mBundle.getLong("min_time") * 1000) + (45L * 60 * 1000);

        System.out.println("Server time: " + servTimeMillis + " ms");
        System.out.println("App time: " + appTimeMillis + " ms");

        if(servTimeMillis > appTimeMillis){
            minimumDate = new Date(servTimeMillis);
        }else{
            minimumDate = new Date(appTimeMillis);
        }


        // The selected date starts at the earliest allowed time, and the label is then overwritten
        // by the formats below.
        currentlySelectedDate = minimumDate;
        pickuptimeTv.setText(simpleDateFormat.format(minimumDate));
        // When the extras carried a date, the parsed value replaces minimumDate, so a date chosen
        // earlier is kept; a parse failure keeps minimumDate.
        if (mBundle.getString("selectedDate") != null) {
            try {
                currentlySelectedDate = serverDateFormat.parse(selectedDate);
                pickuptimeTv.setText(simpleDateFormat.format(currentlySelectedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Hours label first, then the Spinner list, both based on currentlySelectedDate and
        // duration as set above.
        changeHours();
        changeSpinner();
        tvSetTime.setOnClickListener(this);

        // The first post scrolls to the top, while the direct fullScroll and the later posted
        // fullScroll move to the bottom; the last queued one decides where the view ends.
        scrollView.post(() -> scrollView.scrollTo(0, 0));

        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Shows the pickup time from the "selectedDate" extra and stores that extra in selectedDate,
     * null when absent. Example: "2024-01-05 14:30:00" becomes "05 Jan 2024 | 02:30 PM"; text that
     * does not parse is shown as it is.
     */
    private void displayDate() {

        selectedDate = mBundle.getString("selectedDate");
        if (null != selectedDate) {



            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());

            Date strDate = null;
            try {
                strDate = sf.parse(selectedDate);

                SimpleDateFormat sf1 = new SimpleDateFormat("dd LLL yyyy | hh:mm a", Locale.getDefault());


                String strDate1 = sf1.format(strDate);

                pickuptimeTv.setText(sf1.format(strDate));

            } catch (ParseException e) {
                e.printStackTrace();

                pickuptimeTv.setText(selectedDate);

            }


        }
    }

    /**
     * Asks the server for the rider's credit and picks the payment method from it. The choice is
     * written to the local store, so the next opening of the screen starts from it.
     */
    private void checkEligiblePaymentMethod() {

        RiderCreditRequest request = new RiderCreditRequest(getString(R.string.api_key), Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()));
        new RetrofitUtils().getClient().riderCredit(request).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {

                RiderCreditRespond responseBody = response.body();

                // Any status other than 200 ends with a toast and leaves the current payment
                // display as it is.
                if (response.code() != 200) {
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (responseBody == null) return;
                tvCredit.setText("$ ".concat(String.format(Locale.getDefault(),"%.2f", responseBody.getCredit())));

                // Credit is chosen unless the balance is below the fare. Example: a credit of
                // 15.00 against a fare of 20.00 switches to cash, while 20.00 against 20.00 keeps
                // credit.
                selectedPayment = 2;

                if (responseBody.getCredit() < around) {
                    selectedPayment = 1;
                }

                if (selectedPayment == 1) {
                    paymentMethod.setText(getString(R.string.payment_method_cash));
                    tvCredit.setVisibility(View.GONE);
                    priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
                } else if (selectedPayment == 2) {
                    paymentMethod.setText(getString(R.string.payment_method_credit));
                    tvCredit.setVisibility(View.VISIBLE);
                    priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
                }


                // Stores the method as text, the same 1 or 2 that onCreate's switch reads back.
                AppActivity.getInstance().getDbHelper().setPaymentMethod(String.valueOf(selectedPayment));


            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(mContext, "Failed to connect to server..", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Handles the submit task's result status. Only 200 starts listening and polling; 203 offers a
     * fresh search; the other statuses show an error.
     */
    public void tripSubmitResponse(DartAroundTripResponseObject responseObject, int status) {
        switch (status) {
            case 200:
                // Each resubmit from the polling loop gets a new trip id, so the listener on the
                // previous trip's status is removed first; on the first submit tripStatus is still
                // null and the catch absorbs the failure.
                try {
                    tripStatus.removeEventListener(this);

                } catch (Exception e) {

                }
                noteTv.setEnabled(false);
                infoIcon.setEnabled(false);
                trip_id = responseObject.getTripId();

                // The status node is reset to 0 before the listener is added, so the first
                // onDataChange sees 0 and does not count as an acceptance.
                tripStatus = database.getReference("upcoming/" + trip_id+"/status");
                tripStatus.setValue(0);
                tripStatus.addValueEventListener(this);

                bookRideTv.setVisibility(View.INVISIBLE);
                btnCancelRide.setVisibility(View.VISIBLE);

                // Starts the 20 second wait before the next check_upcoming poll.
                balikbalik.start();

                break;

            case 201:
                errorTv.setText("General error. Please select new pick-up and drop-off location.");
                errorTv.setVisibility(View.VISIBLE);
                dartLoading.setVisibility(View.INVISIBLE);
                noteTv.setEnabled(true);
                break;

            case 202:
                errorTv.setText("General error. Please select new pick-up and drop-off location.");
                errorTv.setVisibility(View.VISIBLE);
                break;

            // No driver was found: the book button comes back as "Search Again?" and the cancel
            // button is hidden, so the next tap runs call_upcoming from scratch.
            case 203:
                errorTv.setText("No driver currently available. Please try again soon.");


                errorTv.setVisibility(View.VISIBLE);
                dartLoading.setVisibility(View.INVISIBLE);
                bookRideTv.setVisibility(View.VISIBLE);
                bookRideTv.setText("Search Again?");
                bookRideTv.setEnabled(true);
                bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));

                btnCancelRide.setVisibility(View.INVISIBLE);
                noteTv.setEnabled(true);
                break;

            default:
                errorTv.setText("General error. Please contact Orbit support line.");


                errorTv.setVisibility(View.VISIBLE);
                dartLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Submits the ride request in the background. It is called by the book button and again by
     * each poll that is not yet accepted, so the UI setup runs only when the loader is not already
     * visible.
     */
    public void call_upcoming() {

        if (dartLoading.getVisibility() != View.VISIBLE) {

            dartLoading.setVisibility(View.VISIBLE);
            errorTv.setText("Searching for Driver.\nThis can take a minute. Please stay on this page.");
            errorTv.setVisibility(View.VISIBLE);

            btnCancelRide.setVisibility(View.VISIBLE);
            btnCancelRide.setEnabled(true);

            bookRideTv.setEnabled(false);
            bookRideTv.setVisibility(View.GONE);

            bgBlack.setVisibility(View.VISIBLE);
        }

        // A new random tip is shown on each submit, from the same tips1 to tips12 resources as the
        // timer.
        Random rand = new Random();
        int id = rand.nextInt(12) + 1;
        final String tips = "tips" + id;
        final int resourceId = getResources().getIdentifier(tips, "string", getPackageName());
        final String text = getResources().getString(resourceId);

        tipsTv.setVisibility(View.VISIBLE);
        tipsTv.setText(text);

        balance = mBundle.getDouble("balance");

        // Submit parameters in order: quote id, two fixed values, payment method, the note text
        // and the selected pickup date, which can be null if no date is known.
        String[] parameters = {String.valueOf(quote_id), "3", String.valueOf(selectedPayment), "0", noteTv.getText().toString(), selectedDate};

        // The task holds the activity only weakly, so a finished screen is not kept alive by a
        // running request.
        submitApiTask = new DartAroundRideRequestSubmitApiTask(new WeakReference<>(this));
        submitApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);

    }

    /**
     * Polls the trip status through Retrofit. A status above 0 other than 7 ends the search as
     * accepted; 0, 7 and status 203 lead to call_upcoming, which submits again.
     */
    public void check_upcoming(Integer trip_id) {
        CheckUpcomingRequest request = new CheckUpcomingRequest(getString(R.string.api_key), trip_id);
        new RetrofitUtils().getClient().checkUpcoming(request).enqueue(new Callback<CheckUpcomingResponse>() {
            @Override
            public void onResponse(Call<CheckUpcomingResponse> call, Response<CheckUpcomingResponse> response) {

                // Any code above 400 stops with a general error and leaves the loader running.
                if (response.code() > 400) {
                    errorTv.setText("General error. Please contact Orbit support line.");
                    errorTv.setVisibility(View.VISIBLE);
                    return;
                }

                CheckUpcomingResponse responseBody = response.body();

                if (response.code() == 200) {

                    // A 200 reply with no body is ignored; the loop then stops, since nothing
                    // restarts the timer.
                    if (responseBody == null) return;

                    // Example: status 3 counts as accepted, while 0 or 7 means the search goes on
                    // with a fresh submit.
                    if (responseBody.getStatus() > 0 & responseBody.getStatus() != 7) {
                        dartLoading.setVisibility(View.INVISIBLE);

                        showBookingDialog();

                        errorTv.setVisibility(View.GONE);
                        tipsTv.setVisibility(View.GONE);
                        tvtips.setVisibility(View.GONE);
                        // After acceptance no more broadcasts are needed, so the receiver is
                        // released.
                        if (myReceiverIsRegistered) {
                            unregisterReceiver(myReceiver);
                            myReceiverIsRegistered = false;
                        }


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
                    errorTv.setText("General error. Please contact Orbit support line.");
                    errorTv.setVisibility(View.VISIBLE);
                    dartLoading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckUpcomingResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryAroundActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the receiver for the "com.zenrinex.darttaxi" action as not exported, so only
     * broadcasts from this app reach it; the flag stops a second registration on each resume.
     */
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
        // Stops the poll timer, the Firebase listener, the receiver and both background tasks, so
        // no callback touches the views after the activity is gone.
        balikbalik.cancel();
        if (tripStatus != null) tripStatus.removeEventListener(this);

        if (myReceiverIsRegistered) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
        // Cancels any submit or cancel request still running; a cancel started by gotoPrevious is
        // no longer referenced here, so it runs to completion.
        stopAllTask();
        finish();
    }

    /**
     * Gives the drawer toggle the first chance to handle the item before the default handling.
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
     * Opens the service's web page in whatever browser handles ACTION_VIEW.
     */
    public void gotowebRef() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ridehail.example/"));
        startActivity(browserIntent);
    }


    /**
     * Leaves the screen and cancels the quote on the server. The reference is cleared at once, so
     * stopAllTask in onDestroy does not cancel this request.
     */
    public void gotoPrevious(View view) {
        stopAllTask();
        cancelUpcomingRide();
        cancelUpcomingTask = null;

        Bungee.slideRight(mContext);

        finish();

    }

    /**
     * Hides the keyboard when the note field loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.noteTv && !hasFocus)
            AppActivity.hideKeyboard(SummaryAroundActivity.this, noteTv);
    }


    /**
     * Sends the cancel for this quote as a background task with an empty fourth argument and the
     * around product type; the result comes back through cancelUpcomingRideResponse.
     */
    public void cancelUpcomingRide() {
        cancelUpcomingTask = new UpcomingCancelApiTask(
                new WeakReference<Activity>(this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "",
                DartConstants.dartProductType.dart_around
        );
        cancelUpcomingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelUpcomingRideResponse(int status) {
        // On 200, the screen returns to its pre-booking state and the timer and Firebase listener
        // stop, so no later poll or status change reopens the search.
        if (status == 200) {
            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));

            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            bgBlack.setVisibility(View.INVISIBLE);
            tipsTv.setVisibility(View.INVISIBLE);
            noteTv.setEnabled(true);
            balikbalik.cancel();
            if (tripStatus != null) tripStatus.removeEventListener(this);
            infoIcon.setEnabled(true);

            Toast.makeText(SummaryAroundActivity.this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "unable to cancel, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the pickup label text under STATE_TEXTVIEW before the default state is written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putCharSequence(STATE_TEXTVIEW, pickuptimeTv.getText());
        super.onSaveInstanceState(savedInstanceState);
    }




    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {


    }

    /**
     * Asks the server to reprice the quote with the current date, duration and flags; the task
     * gets weak references to the activity and priceTv.
     */
    public void requoteAround(int quoteId) {

        // A quote id of 0, the value a missing extra reads as, sends no request.
        if (quoteId != 0) {

            requoteAroundApiTask requoteAroundApiTask = new requoteAroundApiTask(
                    new WeakReference(this),
                    new WeakReference(priceTv),
                    String.valueOf(quoteId),
                    selectedDate, String.valueOf(duration), bn, tt, kb);

            requoteAroundApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }








    ImageView noteIcon;

    /**
     * Builds the single section: a parent titled from parents2 at random and one child with an
     * empty name, which renderChild fills with the three checkboxes. It starts collapsed.
     */
    @SuppressWarnings("ConstantConditions")
    public Section<AreaCategory, Area> getSection2() {
        Section<AreaCategory, Area> section = new Section<>();

        AreaCategory ac;

        // Math.random() is below 1.0, so the index runs from 0 to parents2.length - 1.
        ac = new AreaCategory(parents2[(int) (Math.random() * parents2.length)]);

        Area area = new Area("");

        section.parent = ac;
        section.children.add(area);
        section.expanded = false;
        return section;
    }







    /**
     * Writes the start and end of the hire as "hh:mm a - hh:mm a". Example: a pickup at 11:15 with
     * duration 2 shows "11:15 AM - 01:15 PM".
     */
    public void changeHours() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());


        String startTime, endTime;


        Calendar c = Calendar.getInstance();

        c.setTime(currentlySelectedDate);

        startTime = sdf.format(currentlySelectedDate);

        // Calendar.HOUR adds hours to the time and carries into the next day when the end passes
        // midnight.
        c.add(Calendar.HOUR, duration);
        sdf2.setCalendar(c);
        endTime = sdf2.format(c.getTime());


        String timeLabel = startTime + " - " + endTime;

        durationHourTv.setText(timeLabel);

    }

    /**
     * Rebuilds the hire-length choices so the hire ends by the midnight after the selected pickup,
     * then selects the entry that matches duration and requotes.
     */
    public void changeSpinner() {

        List<String> list = new ArrayList<>();

        int max = 1;
        int counter = 1;
        int selectedIndex = 0;
        Calendar c = Calendar.getInstance();


        c.setTime(currentlySelectedDate);

        // Adding 24 hours and cutting to the date gives 00:00 at the start of the next day.
        // Example: a pickup on 5 Jan at 18:30 gives 6 Jan 00:00:00.
        c.add(Calendar.HOUR, 24);
        String midnight = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime()) + " 00:00:00";

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Hours left until midnight; only durations that fit are offered
        long diffHours = 8;
        try {
            Date d = f.parse(midnight);
            long milliseconds = d.getTime();
            long date1 = currentlySelectedDate.getTime();
            long diff1 = milliseconds - date1;
            // Hours until that midnight, truncated. Example: 18:30 gives 5.5 hours, stored as 5;
            // if parsing fails the default of 8 offers every length.
            diffHours = (int) TimeUnit.MILLISECONDS.toHours(diff1);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // With the first and third flags both on, the shortest hire is 2 hours, so duration 1 is
        // raised to 2 and "1 hour" is left out.
        if (kb == 1 && bn == 1) {
            max = 2;
            if(duration == 1){
                duration = 2;
            }
        }

        // counter is the list index the next option will take: 1 after "1 hour", or 0 when that
        // entry is skipped.
        if(max == 1){
            list.add("1 hour");
        } else {
            counter = 0;
        }

        // Example: 5 hours left with duration 4 gives "1 hour", "2 hours", "4 hours" and selects
        // index 2. If duration is not among the options, index 0 stays selected.
        if (diffHours>=2) {
            if (duration == 2) selectedIndex = counter;
            counter++;
            list.add("2 hours");
        }
        if (diffHours>=4) {
            if (duration == 4) selectedIndex = counter;
            counter++;
            list.add("4 hours");

        }
        if (diffHours>=6) {
            if (duration == 6) selectedIndex = counter;
            counter++;
            list.add("6 hours");
        }
        // The last option needs no counter increment, since nothing follows it.
        if (diffHours>=8) {
            if (duration == 8) selectedIndex = counter;
            list.add("8 hours");
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter and selection makes the Spinner report the selected item through
        // onItemSelected, which sets duration from the label.
        hireTv.setAdapter(dataAdapter);
        hireTv.setSelection(selectedIndex);

        requoteAround(mBundle.getInt("quote_id"));

    }


    /**
     * Turns the selected label back into duration hours, redraws the time range and requotes; a
     * label not in the list leaves duration unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if (hireTv.getSelectedItem().toString().equals("1 hour")) {
            duration = 1;
        } else if (hireTv.getSelectedItem().toString().equals("2 hours")) {
            duration = 2;
        } else if (hireTv.getSelectedItem().toString().equals("4 hours")) {
            duration = 4;
        } else if (hireTv.getSelectedItem().toString().equals("6 hours")) {
            duration = 6;
        } else if (hireTv.getSelectedItem().toString().equals("8 hours")) {
            duration = 8;
        }

        changeHours();

        requoteAround(mBundle.getInt("quote_id"));


    }

    /**
     * Handles the five clickable views. Only the change-payment case sets i, so only that path
     * starts an activity and finishes this one after the switch.
     */
    @Override
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.bookRideTv:
                call_upcoming();

                break;
            case R.id.btnCancelRide:
            cancelUpcomingRide();

                break;
            case R.id.changeTv:

                // Copies the route extras plus the current payment, date, duration, flags, fare
                // and note, so the next screen can send them back and onCreate can restore them.
                i = new Intent(mContext, ChangePaymentActivity.class);
                i.putExtra("quote_id", mBundle.getInt("quote_id"));
                i.putExtra("name", mBundle.getString("name"));
                i.putExtra("dName", mBundle.getString("dName"));
                i.putExtra("type", mBundle.getString("type"));
                i.putExtra("latitude", mBundle.getDouble("latitude"));
                i.putExtra("longitude", mBundle.getDouble("longitude"));
                i.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
                i.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
                i.putExtra("selectedPayment", selectedPayment);
                i.putExtra("selectedDate", selectedDate);
                i.putExtra("selectedHour", selectedHour);
                i.putExtra("duration", duration);
                i.putExtra("country_brunei", bn);
                i.putExtra("tt", tt);
                i.putExtra("kb", kb);
                i.putExtra("timeToCar", mBundle.getString("timeToCar"));
                i.putExtra("around", around);

                i.putExtra("noteTv", noteTv.getText().toString());
                i.putExtra("package", "around");

                break;
            case R.id.infoIcon:
                showInfoDialog();
                break;
            case R.id.tvSetTime:

                // minDate0 is computed here, but the picker limits use minimumDate from onCreate.
                long timeInMillis = Calendar.getInstance().getTimeInMillis();

                Date minDate0 = new Date(timeInMillis + 3_600_000);
                // 86,400,000 ms is one day, so picks can be up to 345,600,000 ms, four days,
                // ahead.
                Date maxDate = new Date(timeInMillis + (86_400_000L * 4)); // 4 days

                // The bottom-sheet picker starts at the earliest allowed time, steps minutes by 15
                // and keeps picks between minimumDate and four days ahead.
                singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                        .bottomSheet()
                        .curved()
                        .mainColor(Color.DKGRAY)
                        .titleTextColor(Color.BLACK)
                        .displayHours(true)
                        .displayMinutes(true)
                        .defaultDate(minimumDate)
                        .minutesStep(15)
                        .mustBeOnFuture()
                        .minDateRange(minimumDate)
                        .maxDateRange(maxDate)
                        .displayListener(picker -> {

                        })
                        .title("Pickup Time [1 hour in advance]")
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                                      @Override
                                      public void onDateSelected(Date date) {

                                          // Stores the pick both as a Date for the hour math and
                                          // in server format for the submit and requote calls.
                                          currentlySelectedDate = date;

                                          selectedDate = serverDateFormat.format(date);

                                          pickuptimeTv.setText(simpleDateFormat.format(date));

                                          requoteAround(mBundle.getInt("quote_id"));

                                          // changeSpinner runs before changeHours, since it can
                                          // raise duration from 1 to 2 and the range label must
                                          // use the final value.
                                          changeSpinner();
                                          changeHours();


                                      }

                                      @Override
                                      protected void finalize() throws Throwable {
                                          super.finalize();

                                      }
                                  }
                        );

                singleBuilder.display();



                break;
        }
        if (i != null) {
            startActivity(i);
            Bungee.slideLeft(mContext);
            finish();
        }
    }



    /**
     * Shows the fare information pages for this product as a dialog.
     */
    private void showInfoDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DartInfoIconAlertDialogFragment.newInstance(R.layout.fare_dart_around_viewpager).show(fm, "Info Dialog");
    }

    /**
     * Shows the booking dialog used for every acceptance path: poll, Firebase status and
     * broadcast.
     */
    private void showBookingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DartBookingAlertDialogFragment.newInstance().show(fm, "Booking Dialog");
    }


    /**
     * Firebase calls this with the trip's status value. Any value above 0 is treated as accepted:
     * it ends the search, releases the receiver and stops both the listener and the poll timer.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // A missing node gives null, which is ignored, as is the 0 written when listening started.
        Integer val = dataSnapshot.getValue(int.class);

        if (val != null) {
            if (val > 0)
            {

                dartLoading.setVisibility(View.INVISIBLE);

                showBookingDialog();
                btnCancelRide.setVisibility(View.GONE);

                errorTv.setVisibility(View.GONE);
                tipsTv.setVisibility(View.GONE);
                tvtips.setVisibility(View.GONE);

                if (myReceiverIsRegistered) {
                    unregisterReceiver(myReceiver);
                    myReceiverIsRegistered = false;
                }
                // Removing the listener here keeps later status changes from showing the booking
                // dialog again.
                tripStatus.removeEventListener(this);
                balikbalik.cancel();

            }
        }
    }

    /**
     * Only logs the error; polling continues, so the search is not left without updates.
     */
    @Override
    public void onCancelled(DatabaseError error) {
        Log.v(TAG, error.toString());
    }

    /**
     * Reacts to in-app broadcasts whose "action" extra is "accept" with the same accepted state as
     * onDataChange, including stopping the poll timer.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = (intent.getStringExtra("action"));
            if (action.equals("accept")) {
                // If no submit has set up the listener yet, a reference to the same path is built
                // only so removeEventListener has a target.
                if (tripStatus == null) {
                    tripStatus = database.getReference("upcoming/" + trip_id+"/status");
                }
                tripStatus.removeEventListener(SummaryAroundActivity.this);

                dartLoading.setVisibility(View.INVISIBLE);
                balikbalik.cancel();
                showBookingDialog();
                btnCancelRide.setVisibility(View.GONE);
                errorTv.setVisibility(View.GONE);
                tipsTv.setVisibility(View.GONE);
                tvtips.setVisibility(View.GONE);

            }
        }
    }

    /**
     * cancel(true) also interrupts a running request; a task reference that is still null is
     * skipped.
     */
    private void stopAllTask() {
        if (submitApiTask != null) submitApiTask.cancel(true);
        if (cancelUpcomingTask != null) cancelUpcomingTask.cancel(true);

    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
