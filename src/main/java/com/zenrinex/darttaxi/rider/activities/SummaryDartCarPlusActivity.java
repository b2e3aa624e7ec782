/*
 * Shows the summary of one quoted car ride and books it, either at once or for a chosen later
 * time, depending on whether selectedDate holds "Now". onCreate fills the screen from the
 * launching intent's extras and stored preferences, fetches the rider's credit, and wires the time
 * picker, notes dialog, payment change and booking buttons. Booking goes through call_driver or
 * call_upcoming. Each submits to the server, watches a Firebase status node, polls every 20
 * seconds through check_trip or check_upcoming, and listens for an "accept" broadcast; any of
 * these three can move the rider on once a driver accepts. Cancelling, requoting and lifecycle
 * cleanup share the timer, listener, receiver flag and trip_id fields.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.AsyncTasks.XLRideCancelApiTask;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.fragments.CarConfirmationFragment;
import com.zenrinex.darttaxi.rider.fragments.NotesFragmentSTL;
import com.zenrinex.darttaxi.rider.models.ActiveTripResponse;
import com.zenrinex.darttaxi.rider.models.CancelUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripResponse;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingResponse;
import com.zenrinex.darttaxi.rider.models.RequoteRequest;
import com.zenrinex.darttaxi.rider.models.RequoteResponse;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.zenrinex.darttaxi.rider.models.TripRequest;
import com.zenrinex.darttaxi.rider.models.TripResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingSummaryRequest;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Implements NotesFragmentSTL.OnDataPass so the notes dialog opened from constNote can hand back
 * the edited notes and the passenger, bag and baby seat counts through onDataPass, which then asks
 * for a new price.
 */
public class SummaryDartCarPlusActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, NotesFragmentSTL.OnDataPass {
    Bundle dateBundle;
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    Bundle mBundle;
    FirebaseDatabase database;
    DatabaseReference tripStatus;
    ImageView dartLoading;
    TextView tipsTv, tvtips, errorTv;
    Button btnCancelRide;

    String name;
    String pickupSub;
    String pickupMain;
    String dropofSub;
    String dropoffMain;
    String globalPaymentType;
    String globalPrice;
    String globalTime;
    String globalPickupMain;
    String globalPickupSub;
    String globalDropOffMain;
    String globalDropOffSub;
    /**
     * Starts empty, so a rider who never opens the notes dialog still sends a non-null note with
     * the booking and with the notes dialog's initial text.
     */
    String globalNotes="";
    int globalQuoteID;
    /**
     * The defaults of two passengers, no bags and no baby seat match the values and icons that
     * resetToNow and the switch back to "Now" restore.
     */
    int globalPax=2,globalBag=0,globalBabySeat=0;
    Double balance;
    Button btConfirm,cancelButton;
    /**
     * The fare currently shown. It comes from the "stl" extra, is replaced after each successful
     * requote or resetToNow, is compared with the rider's credit, and is forwarded when the
     * payment screen is opened.
     */
    Double stl;
    /**
     * Stays null until call_driver or call_upcoming gets a 200 response carrying a trip id;
     * cancelUpcomingRide sends nothing while it is null.
     */
    Integer trip_id;
    ConstraintLayout bgBlack,bookingAccepted;
    Button btTrip;
    private ScrollView scrollView;
    String area, type;
    ImageView infoIcon;
    Button btProceedXL, btCancel;
    ImageView carTypeIcon;
    ImageView ivPassenger,ivBaggage,ivBabySeat;
    TextView carTypeDesc, tvSetTime;

    ConstraintLayout constPopup;
    TextView est;
    TextView creditNumberNav;
    TextView grey_lineBefore;
    ImageView noteIcon;
    ConstraintLayout constNote;

    Button bookRideTv;
    TextView priceTv;
    TextView priceTv2;

    TextView stroke3;
    TextView tvCredit,tvEmail,pickupTv, dropOffTv, changeTv,timeTv,paymentMethod,pickuptimeTv,notesHeader,optionalTv;
    TextView pickupAddress,dropOffAddress;
    TextView noteTv;
    ImageView ivProfilePic;
    TextView priceIcon;
    /**
     * Holds the same "quote_id" extra as globalQuoteID. This copy is used by requote and
     * cancelRide, while globalQuoteID goes to the confirmation dialog.
     */
    int quote_id;
    int use_wallet;

    private DrawerLayout mDrawerLayout;
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";

    public int selectedTimepicker;

    // Widgets
    private TextView textView;

    // Vars
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat simpleDateOnlyFormat;
    /**
     * Either the literal "Now" or a pickup time in server format "yyyy-MM-dd HH:mm:ss". Every
     * choice between an immediate and a future booking in this class compares it with "Now", so
     * any other value is treated as a future booking.
     */
    String selectedDate = "Now"; //TRIP BOOK TO SERVER
    String selectedHour = "1 hours";
    SingleDateAndTimePickerDialog.Builder singleBuilder;

    private ConstraintLayout driverFound;
    private ActionBarDrawerToggle mToggle;
    private Toolbar mtoolbar;

    private Context mContext;

    ReceiveMessages myReceiver = null;
    /**
     * Keeps registration and unregistration of myReceiver paired. onResume registers only when the
     * flag is false, and every unregister site clears it, so unregisterReceiver is never called
     * twice on the same registration.
     */
    Boolean myReceiverIsRegistered = false;

    AlertDialog alertDialog;

    /**
     * The 20-second polling timer. It fires once per start, and call_driver and call_upcoming
     * restart it after each successful submission, which makes the polling repeat.
     */
    CountDownTimer balikbalik;
    CountDownTimer tips;
    SpinKitView spinkit;
    /**
     * 1 means cash and 2 means credit, matching the texts and icons set wherever this changes; 0
     * is the starting value until the preferences or the extras supply one.
     */
    int selectedPayment = 0;
    double credit;
    static final String TAG = "com.zenrinex.darttaxi";


    /**
     * The Firebase listener attached to tripStatus. It is swapped for a new one on every
     * successful submission so that only the latest trip node is watched.
     */
    ValueEventListener listener = null;

    /**
     * Asks the input method manager to close the soft keyboard for the window that the given view
     * belongs to; the trailing 0 passes no extra flags.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * onCreate must run in order: the extras are read into fields before any listener can use
     * them, the stored payment is applied before the extras override it, and the polling timer is
     * created before the booking buttons can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_dartcarplus);
        // Keeps the soft keyboard closed when the screen opens, because no text field here should
        // grab focus at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;

        database = FirebaseDatabase.getInstance();
        myReceiver = new ReceiveMessages();

        mBundle = getIntent().getExtras();

        infoIcon = findViewById(R.id.infoIcon);
        btProceedXL = findViewById(R.id.btProceedXL);
        btCancel = findViewById(R.id.btCancel);
        carTypeIcon = findViewById(R.id.carTypeIcon);


        // The three typefaces are loaded from the app's assets. A missing font file throws here,
        // so these files must ship with the app.
        Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface tp_light = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface tp_SemiBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        creditNumberNav = findViewById(R.id.creditNumberNav);
        constPopup = findViewById(R.id.constPopup);
        est = findViewById(R.id.est);
        est.setTypeface(tp_light);
        pickupTv = findViewById(R.id.pickupTv);
        pickupTv.setTypeface(tp);
        notesHeader = findViewById(R.id.notesHeader);

        tipsTv = findViewById(R.id.tipsTv);
        tipsTv.setTypeface(tp_light);
        tvtips = findViewById(R.id.tvtips);
        tvtips.setTypeface(tp_light);
        errorTv = findViewById(R.id.errorTv);
        errorTv.setTypeface(tp_light);
        changeTv = findViewById(R.id.changeTv);

        changeTv.setTypeface(tp_light);
        noteIcon = findViewById(R.id.noteIcon);
        pickupAddress = findViewById(R.id.pickupAddress);
        pickupAddress.setTypeface(tp_light);
        dropOffTv = findViewById(R.id.dropOffTv);
        dropOffTv.setTypeface(tp);
        dropOffAddress = findViewById(R.id.dropOffAddress);
        dropOffAddress.setTypeface(tp_light);

        grey_lineBefore = findViewById(R.id.grey_lineBefore);
        grey_lineBefore.setTypeface(tp_light);
        carTypeDesc = findViewById(R.id.carTypeDesc);
        carTypeDesc.setTypeface(tp_light);
        stroke3 = findViewById(R.id.stroke3);
        stroke3.setTypeface(tp_light);
        mBundle = getIntent().getExtras();
        // getInt returns 0 when the extra is absent. requote and resetToNow then skip the network
        // call because they check for 0.
        quote_id = mBundle.getInt("quote_id");

        globalQuoteID = mBundle.getInt("quote_id");
        scrollView = findViewById(R.id.scrollView);
        tvSetTime = findViewById(R.id.tvSetTime);
        tvSetTime.setTypeface(tp_light);
        cancelButton = findViewById(R.id.cancelButton);
        btConfirm = findViewById(R.id.btConfirm);
        bookRideTv = findViewById(R.id.bookRideTv);
        bookRideTv.setTypeface(tp_SemiBold);

        btnCancelRide = findViewById(R.id.btnCancelRide);
        btnCancelRide.setTypeface(tp_SemiBold);

        btTrip = findViewById(R.id.btTrip);
        btTrip.setTypeface(tp_SemiBold);


        bgBlack = findViewById(R.id.bgBlack);
        bookingAccepted = findViewById(R.id.bookingAccepted);
        priceTv = findViewById(R.id.priceTv);
        priceTv.setTypeface(tp_light);
        priceTv2 = findViewById(R.id.priceTv2);
        // ORs the strike-through flag into the existing paint flags so the other flags stay set;
        // this view shows the pre-discount price crossed out.
        priceTv2.setPaintFlags(priceTv2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceTv2.setTypeface(tp_light);
        tvCredit = findViewById(R.id.tvCredit);
        tvCredit.setTypeface(tp_light);
        constNote = findViewById(R.id.constNote);
        // A new notes dialog is made on each tap and seeded with the current notes and counts, so
        // reopening it always shows what onDataPass last stored.
        constNote.setOnClickListener(v -> {
            alert = new NotesFragmentSTL();
            alert.showDialog(this, globalNotes, globalPax, globalBag, globalBabySeat);  //send updated note back to return_note fragment

        });

        constNote.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }

        });

        ivPassenger = findViewById(R.id.ivPassenger);
        ivBaggage = findViewById(R.id.ivBaggage);
        ivBabySeat = findViewById(R.id.ivBabySeat);


        // This sets only the first visibility of the credit line. The credit response, the stored
        // preference and the payment branches further down can each change it again.
        if(mBundle.getInt("selectedPayment") == 2) {
            tvCredit.setVisibility(View.VISIBLE);
         } else {
            tvCredit.setVisibility(View.GONE);
        }


        RetrofitUtils retrofitUtils = new RetrofitUtils();
        // Fetches the rider's credit asynchronously using the stored user id. Retrofit runs the
        // callback on the main thread after onCreate returns, so stl, paymentMethod and priceIcon
        // are already set when it compares and updates them.
        retrofitUtils.getClient().riderCredit(new RiderCreditRequest(getString(R.string.api_key),Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()))).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond r = response.body();
                if(response.code() == 200) {
                    // Formats the credit to two decimals, so a credit of 12.5 is shown as "$
                    // 12.50".
                    tvCredit.setText("$ "+String.format("%.2f",r.getCredit()));
                    // Not enough credit for this fare: fall back to cash
                    if(r.getCredit() < stl) {
                        selectedPayment = 1;
                        paymentMethod.setText("Cash");
                        priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
                        tvCredit.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());

                Toast.makeText(mContext, "Failed to connect to server..", Toast.LENGTH_SHORT).show();



            }
        });

        dartLoading = findViewById(R.id.dartLoading);
        dartLoading.setVisibility(View.INVISIBLE);
        timeTv = findViewById(R.id.timeTv);
        timeTv.setTypeface(tp_light);
        priceIcon = findViewById(R.id.priceIcon);
        paymentMethod = findViewById(R.id.paymentMethod);
        paymentMethod.setTypeface(tp_light);

        // The last payment choice saved by this screen. It defaults to the current selectedPayment
        // (0) when nothing is stored, and then neither branch below runs.
        SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
        int selectedPaymentN1 = sharedpreferences.getInt("selectedPayment", selectedPayment);

        if (selectedPaymentN1 == 1) {
            selectedPayment = 1;
            paymentMethod.setText("Cash");
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
            tvCredit.setVisibility(View.GONE);
        } else if (selectedPaymentN1 == 2) {
            selectedPayment = 2;
            paymentMethod.setText("Credit");
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
            tvCredit.setVisibility(View.VISIBLE);
        }



        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        pickuptimeTv.setTypeface(tp_light);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getDouble returns 0.0 when "stl" is missing, which would make any credit balance pass
        // the credit check in the callback above.
        stl = bundle.getDouble("stl");


        Bundle bundle3 = getIntent().getExtras();

        // When the intent carries a payment choice of 1 or 2, it overrides the stored preference.
        // It also brings back the notes, counts and pickup time chosen before, for example when
        // returning from ChangePaymentActivity, which sends these same extras.
        if (bundle3.getInt("selectedPayment") == 1) {
            selectedPayment = 1;
            paymentMethod.setText("Cash");
            tvCredit.setVisibility(View.GONE);
            priceIcon.setBackgroundResource(R.drawable.dart_cash_rec);
            globalNotes = bundle3.getString("globalNotes");

            globalPax =  bundle3.getInt("globalPax");
            // Passenger icons: 1 maps to the one-person icon, 2 to the two-person icon, and any
            // other count, including 0, to the three-person icon.
            if (bundle3.getInt("globalPax") == 1 ) {
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_1_active_min);
            } else if (bundle3.getInt("globalPax") == 2){
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
            } else {
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_3_active_min);
            }

            globalBag =  bundle3.getInt("globalBag");
            // Bag icons are shifted by one: 0 bags shows bag_1, 1 bag shows bag_2, and 2 or more
            // shows bag_3.
            if (bundle3.getInt("globalBag") == 0) {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
            } else if (bundle3.getInt("globalBag") == 1) {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
            } else {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_3_active_min);
            }

            // The baby seat count comes from the same extras through either bundle reference. 0
            // shows the unselected icon and any other value shows the selected one.
            globalBabySeat = bundle.getInt("globalBabySeat");
            if (mBundle.getInt("globalBabySeat") == 0 ) {
                ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select1);
            } else {
                ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select);
            }


            selectedDate = bundle3.getString("selectedDate");
            // Converts the stored server time into display form; for example a time of "13:45:00"
            // is shown as "01:45 PM" after the day, short month and year, separated by " | ". When
            // the parse succeeds the toggle shows "X" to allow switching back to "Now".
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date1 = fromUser.parse(bundle3.getString("selectedDate"));
                SimpleDateFormat myFormat = new SimpleDateFormat("dd LLL yyyy | hh:mm a");
                String pickupTime = myFormat.format(date1);

                pickuptimeTv.setText(myFormat.format(date1));
                tvSetTime.setText("X");
            } catch (ParseException e) {
                e.printStackTrace();
                // A value that does not parse, such as "Now", is shown as it is, and the toggle
                // offers "Future Booking". A null extra ends in this path as well, through the
                // exception the parser throws.
                pickuptimeTv.setText(bundle3.getString("selectedDate"));
                tvSetTime.setText("Future Booking");
            }
        } else if (bundle3.getInt("selectedPayment") == 2) {
            selectedPayment = 2;
            paymentMethod.setText("Credit");
            tvCredit.setVisibility(View.VISIBLE);
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
            globalNotes = bundle3.getString("globalNotes");
            globalPax =  bundle3.getInt("globalPax");
            globalBag =  bundle3.getInt("globalBag");

            selectedPayment = 2;
            paymentMethod.setText("Credit");
            priceIcon.setBackgroundResource(R.drawable.dart_credit_grey);
            tvCredit.setVisibility(View.VISIBLE);


            if (bundle3.getInt("globalPax") == 1 ) {
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_1_active_min);
            } else if (bundle3.getInt("globalPax") == 2){
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
            } else {
                ivPassenger.setBackgroundResource(R.drawable.relative_pax_3_active_min);
            }

            if (bundle3.getInt("globalBag") == 0) {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
            } else if (bundle3.getInt("globalBag") == 1) {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
            } else {
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_3_active_min);
            }

            globalBabySeat = bundle.getInt("globalBabySeat");
            if (mBundle.getInt("globalBabySeat") == 0 ) {
                ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select1);
            } else {
                ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select);
            }


            selectedDate = bundle3.getString("selectedDate");
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date1 = fromUser.parse(bundle3.getString("selectedDate"));
                SimpleDateFormat myFormat =new SimpleDateFormat("dd LLL yyyy | hh:mm a");
                String pickupTime = myFormat.format(date1);

                pickuptimeTv.setText(myFormat.format(date1));
                tvSetTime.setText("X");
            } catch (ParseException e) {
                e.printStackTrace();
                pickuptimeTv.setText(bundle3.getString("selectedDate")); //if cannot parse, give the original string.
                tvSetTime.setText("Future Booking");
                //Format parse error happens when bundle3.getString("selectedDate") is "now", set as default
            }
        }

        changeTv = findViewById(R.id.changeTv);
        changeTv.setTypeface(tp_light);
        // Opens the payment change screen with everything needed to rebuild this summary,
        // including the current notes, counts, time and fare, then finishes this activity so that
        // screen restarts it with fresh extras.
        changeTv.setOnClickListener(v -> {

            Intent modifyFareIntent = new Intent(mContext, ChangePaymentActivity.class);
            modifyFareIntent.putExtra("quote_id", mBundle.getInt("quote_id"));;
            modifyFareIntent.putExtra("name", mBundle.getString("name"));
            modifyFareIntent.putExtra("dName", mBundle.getString("dName"));
            modifyFareIntent.putExtra("type", mBundle.getString("type"));
            modifyFareIntent.putExtra("latitude", mBundle.getDouble("latitude"));
            modifyFareIntent.putExtra("longitude", mBundle.getDouble("longitude"));
            modifyFareIntent.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
            modifyFareIntent.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
            modifyFareIntent.putExtra("selectedPayment", selectedPayment);
            modifyFareIntent.putExtra("selectedDate", selectedDate);

            modifyFareIntent.putExtra("timeToCar", mBundle.getString("timeToCar"));
            modifyFareIntent.putExtra("stl", stl);
            modifyFareIntent.putExtra("globalNotes", globalNotes);
            modifyFareIntent.putExtra("globalPax", globalPax);
            modifyFareIntent.putExtra("globalBag", globalBag);
            modifyFareIntent.putExtra("globalBabySeat", globalBabySeat);
            modifyFareIntent.putExtra("package", "stl");


            // Saves the current payment choice under the same key that onCreate reads, so any
            // selectedPayment other than 1, including 0, is stored as credit.
            if (selectedPayment == 1) {
                SharedPreferences sharedpreferences2 = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences2.edit();
                editor.putInt("selectedPayment", 1);
                editor.apply();
            } else {
                SharedPreferences sharedpreferences2 =getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences2.edit();
                editor.putInt("selectedPayment", 2);
                editor.apply();

            }

            startActivity(modifyFareIntent);
            finish();

        });

        // Loads the animated loading image from the app's assets into dartLoading, which stays
        // invisible until a booking starts.
        Glide.with(mContext)
                .asGif()
                .load(Uri.parse("file:///android_asset/gif/loading_final.gif"))
                .into(dartLoading);
        balance = getIntent().getExtras().getDouble("balance");

        // Cancels through the path that matches the booking type: cancelRide for an immediate trip
        // and cancelUpcomingRide for a future one. The dark overlay is hidden at once, without
        // waiting for the server's answer.
        btnCancelRide.setOnClickListener(v -> {

            if (selectedDate.equals("Now")) {
                cancelRide();
            } else {
                cancelUpcomingRide();
            }

            bgBlack.setVisibility(View.INVISIBLE);



        });


        // Polls the trip status every 20 seconds and shows a new random tip
        balikbalik = new CountDownTimer(20000, 20000) {
            public void onTick(long f) {} public void onFinish() {

                // Runs once, 20 seconds after each start, because onFinish is the only active
                // callback. It checks the trip that trip_id points to through the immediate or
                // future endpoint.
                if (selectedDate.equals("Now")) {

                    check_trip(trip_id);

                } else {

                    check_upcoming(trip_id);
                }

                // nextInt(12) + 1 gives 1 to 12, so the text is read from a string resource named
                // tips1 to tips12; all twelve must exist, or getString throws for the missing
                // identifier 0.
                int randomNumber = new Random().nextInt(12) + 1;
                String aString="tips";
                String combined = aString + randomNumber;
                int resourceId = getResources().getIdentifier(combined, "string", getPackageName());
                String tipText = getResources().getString(resourceId);
                tipsTv.setText(tipText);
            }
        };

        // All seven location and type extras must be present before the addresses, price and car
        // type are filled in; otherwise the app starts PickupActivity, and this activity is not
        // finished.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")
                && getIntent().hasExtra("dName") && getIntent().hasExtra("dLatitude") && getIntent().hasExtra("dLongitude")
                && getIntent().hasExtra("type") ) {

            String pickupAddrs = mBundle.getString("name");
            String dropoffAddrs = mBundle.getString("dName");

            // Split "main, sub" addresses; without a comma the whole text is the main part
            String pickupMain;
            String pickupSub;
            try{
                pickupMain = pickupAddrs.substring(0, pickupAddrs.indexOf(","));
                // The sub part starts two characters after the comma to skip ", ". For example
                // "Alpha, Beta" splits into "Alpha" and "Beta". Without a comma, indexOf returns
                // -1, substring throws, and the catch uses the whole text as the main part.
                pickupSub = pickupAddrs.substring(pickupAddrs.indexOf(",") + 2);
            } catch (Exception e) {
                pickupMain  = pickupAddrs;
                pickupSub = "";
            }


            String dropoffMain;
            String dropofSub;
            try{

                dropoffMain = dropoffAddrs.substring(0, dropoffAddrs.indexOf(","));
                dropofSub = dropoffAddrs.substring(dropoffAddrs.indexOf(",") + 2);

            } catch (Exception e) {
                dropofSub = "";
                dropoffMain = dropoffAddrs;

            }
            type = mBundle.getString("type");
            area = mBundle.getString("area");
            pickupTv.setText(pickupMain);
            pickupAddress.setText(pickupSub);
            dropOffTv.setText(dropoffMain);
            dropOffAddress.setText(dropofSub);
            est.setVisibility(View.VISIBLE);

            // The "timeToCar" string is shown as it is with the unit added, so "7" becomes "7
            // minutes away"; a missing extra would print "null minutes away".
            timeTv.setText(mBundle.getString("timeToCar")+" minutes away");



            // Builds the fare information popup on each tap. Its close button dismisses
            // alertDialog, which is assigned before show and so refers to this popup when the tap
            // happens.
            infoIcon.setOnClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                View popup_view = inflater.inflate(R.layout.fare_dart_plus_viewpager, null);
                builder.setView(popup_view);

                TextView closeT = popup_view.findViewById(R.id.closeT);

                TextView webRef = popup_view.findViewById(R.id.webRef);
                webRef.setOnClickListener(v3 ->  {
                    gotoWebsite();

                });

                closeT.setOnClickListener(v2 ->  {
                    alertDialog.dismiss();

                });

                alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

            });

            // The Theme-taking getDrawable overload exists only from API 21 (Lollipop); older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_plus_icon, getApplicationContext().getTheme()));
            } else {
                carTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.dart_plus_icon));
            }
            carTypeDesc.setText("Acme Car +");

            priceTv.setText("$"+String.format("%.2f", mBundle.getDouble("stl")));
            priceTv2.setText("$"+String.format("%.2f", mBundle.getDouble("car_disc")));

            // Only a "stl_dist" of 1 shows the crossed-out "car_disc" price next to the fare; any
            // other value, including a missing extra, hides it.
            int stl_dist = mBundle.getInt("stl_dist");

            if (stl_dist ==1) {
                priceTv2.setVisibility(View.VISIBLE);
            } else {
                priceTv2.setVisibility(View.GONE);
            }
            if (stl_dist ==1) {
                priceTv2.setVisibility(View.VISIBLE);
            } else {
                priceTv2.setVisibility(View.GONE);
            }
            // A "free" extra of 1 replaces the price with the text BETA. Otherwise the "stl" extra
            // is shown as the price.
            if (mBundle.getInt("free") ==1) {
                priceTv.setText("BETA");
            } else {
                priceTv.setText("$"+String.format("%.2f", mBundle.getDouble("stl")));
            }


        } else {
            // Reached when location extras are missing; the rider is sent back to pick locations.
            Intent i = new Intent(mContext, PickupActivity.class);
            startActivity(i);
        }

        // Find Views
        pickuptimeTv = findViewById(R.id.pickuptimeTv);

        // Recover state if there is an orientation change
        if (savedInstanceState != null) {
            // Put back after the extras have set the pickup time, so after an orientation change
            // the saved text replaces the value rebuilt from the intent.
            pickuptimeTv.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW));
        }

        // Create Vars
        simpleDateFormat = new SimpleDateFormat("dd LLL yyyy hh:mm a", java.util.Locale.getDefault());
        // The picker's choice is sent to the server as "yyyy-MM-dd HH:mm:ss" and shown with the
        // display format above, which has no " | " between date and time, unlike the format used
        // in the extras branches.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", java.util.Locale.getDefault());


        tvSetTime.setOnClickListener(view -> {

            // The pickup time text decides the toggle: "Now" opens the picker for a future time,
            // and any other text switches back to an immediate booking.
            if (pickuptimeTv.getText().equals("Now")) {


                // Get current time
                Date currentTime = Calendar.getInstance().getTime();

                // The earliest allowed time is now plus 27 × 60000 ms = 1,620,000 ms, i.e. 27
                // minutes. The latest is now plus 345,600,000 ms, which is 4 × 24 × 3,600,000 ms,
                // i.e. four days.
                long now = Calendar.getInstance().getTimeInMillis();
                int oneMinuteInMilli = 60000;
                int oneHourInMilli = 3600000;
                int fourDaysInMilli = 345600000;

                Date currentTimePlus15 = new Date(now + (oneMinuteInMilli * 27));
                Date currentTimePlus2Hours = new Date(now + (oneHourInMilli * 2));
                Date currentTimePlus4Days = new Date(now + fourDaysInMilli);




                // The picker shows hours and minutes in 15-minute steps, only between the earliest
                // and latest times, and opens on the earliest allowed time.
                singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                        .bottomSheet()
                        .curved()
                        .mainColor(Color.DKGRAY)
                        .titleTextColor(Color.BLACK)
                        .displayHours(true)
                        .displayMinutes(true)
                        .defaultDate(currentTimePlus15)
                        .minutesStep(15)
                        .mustBeOnFuture()
                        .minDateRange(currentTimePlus15)
                        .maxDateRange(currentTimePlus4Days)
                        .displayListener(picker -> {
                            /**
                             * adds a DisplayListener
                             */
                        })
                        .title("Select Pickup Time [Up to 4 days]")
                        .listener(date -> {

                            // Stores the server-format time that booking and requote send, shows
                            // the readable time, and asks for a new price, because the fare
                            // depends on the chosen time.
                            selectedDate = serverDateFormat.format(date);
                            pickuptimeTv.setText(simpleDateFormat.format(date));
                            tvSetTime.setText("X");
                            requote(mBundle.getInt("quote_id"));

                        });
                singleBuilder.display();



            } else {
                // Going back to an immediate booking resets the counts to their defaults, both in
                // the icons here and in resetToNow, which also asks the server for the matching
                // fare.
                selectedDate = "Now";
                tvSetTime.setText("Future Booking");
                pickuptimeTv.setText("Now");

                ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
                ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select1);

                resetToNow(mBundle.getInt("quote_id"));
            }


        });



        bookRideTv.setOnClickListener(view -> {

            CarConfirmationFragment alert = new CarConfirmationFragment();
            alert.showDialog(this, globalQuoteID, pickupTv.getText().toString(), pickupAddress.getText().toString(), dropOffTv.getText().toString(), dropOffAddress.getText().toString(), paymentMethod.getText().toString(), priceTv.getText().toString(), pickuptimeTv.getText().toString(), globalPax, globalBag);
            bookRideTv.setVisibility(View.GONE);

        });

        // Shows the searching state first, then books by the type selectedDate points to. The
        // steps are the same as in runFunction.
        bookRideTv.setOnClickListener(v -> {

            dartLoading.setVisibility(View.VISIBLE);
            String placeText = "Searching for Driver.\nThis can take a minute. Please stay on this page.";
            errorTv.setText(placeText);
            errorTv.setVisibility(View.VISIBLE);

            if (selectedDate.equals("Now")) {

                call_driver();
            } else {

                call_upcoming();
            }

        });



    }

    /**
     * Shows the text of the selected spinner item in a long toast and does nothing else.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long longArr) {
        String result = adapterView.getItemAtPosition(position).toString();
        Toast.makeText(adapterView.getContext(),"Selected: "+result,Toast.LENGTH_LONG).show();
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Performs the booking button's steps so that code holding this activity can start a driver
     * search without a tap.
     */
    public void runFunction() {

        dartLoading.setVisibility(View.VISIBLE);
        String placeText = "Searching for Driver.\nThis can take a minute. Please stay on this page.";
        errorTv.setText(placeText);
        errorTv.setVisibility(View.VISIBLE);

        if (selectedDate.equals("Now")) {
            call_driver();
        } else {

            call_upcoming();
        }


    }

    public void call_driver() {
        // Disables and greys the button while the request is in flight. The response handler
        // enables it again whatever the status, while the 203 branch also restores its colour and
        // visibility.
        bookRideTv.setEnabled(false);

        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));

        bgBlack.setVisibility(View.VISIBLE);

        int randomNumber = new Random().nextInt(12) + 1;
        String aString="tips";
        String combined = aString + randomNumber;
        int resourceId = getResources().getIdentifier(combined, "string", getPackageName());
        String tipText = getResources().getString(resourceId);
        tipsTv.setText(tipText);

        Bundle bundle = getIntent().getExtras();

        // Sent as a fixed value with the quote id, payment choice, wallet flag and notes to build
        // the trip request.
        Integer requestAccept = 5;

        TripRequest ar = new TripRequest(getString(R.string.api_key), bundle.getInt("quote_id"), requestAccept, selectedPayment, use_wallet, globalNotes);
        // Each booking attempt builds its own listener; it is attached only if the submission
        // returns 200, and it then replaces the one stored in the field.
        ValueEventListener newListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The status node holds an integer; a value above 0 means the trip was taken. The
                // node is set to 0 right after submission, so the first callback reports 0 and is
                // ignored.
                int status = dataSnapshot.getValue(int.class);
                if (status>0){
                    dartLoading.setVisibility(View.INVISIBLE);

                    Intent intent;

                    if (selectedDate.equals("Now")) {
                        intent = new Intent(SummaryDartCarPlusActivity.this, PickupActivity.class);
                    } else {
                        intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                    }
                    startActivity(intent);
                    Toast.makeText(mContext,"Driver accepted!",Toast.LENGTH_LONG).show();
                    if (myReceiverIsRegistered) {
                        unregisterReceiver(myReceiver);
                        myReceiverIsRegistered = false;
                    }
                    // Removes this listener and stops the polling timer once the driver accepts,
                    // so later status changes and timer runs do not restart the flow.
                    tripStatus.removeEventListener(listener);
                    balikbalik.cancel();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // Failed to read value
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        };

        RetrofitUtils retrofitUtils = new RetrofitUtils();
        retrofitUtils.getClient().submitTrip(ar).enqueue(new Callback<TripResponse>() {
            @Override
            public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                // Runs before the status checks, so even error responses leave the button
                // clickable again.
                bookRideTv.setEnabled(true);

                if (response.code() <= 400) {
                    TripResponse r = response.body();
                    if (response.code() == 200 ){
                        // Detaches the listener from the previous trip node before tripStatus is
                        // pointed at a new one. On the first booking tripStatus is still null, so
                        // the call throws and the empty catch ignores it.
                        try {tripStatus.removeEventListener(listener);}catch (Exception e){};
                        infoIcon.setEnabled(false);

                        // Each successful submission returns a new trip id. For example, id 42
                        // makes the watched path "42/status", and the node is reset to 0 before
                        // the listener is attached.
                        trip_id = r.getTrip_id();
                        tripStatus = database.getReference(trip_id + "/status");
                        tripStatus.setValue(0);
                        listener = newListener;
                        tripStatus.addValueEventListener(listener);

                        bookRideTv.setVisibility(View.INVISIBLE);
                        btnCancelRide.setVisibility(View.VISIBLE);
                        // Starts one 20-second wait; its onFinish polls through check_trip, which
                        // can submit again and so restart this timer.
                        balikbalik.start();
                    } else if (response.code() == 201) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);

                    } else if (response.code() == 202) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);

                    } else if (response.code() == 203) {
                        // 203 means no driver was available, so the screen returns to its bookable
                        // state: the loading image and cancel button are hidden and the yellow
                        // book button is shown again.
                        errorTv.setText("No driver currently available. Please try again soon.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                        bookRideTv.setVisibility(View.VISIBLE);
                        bookRideTv.setEnabled(true);
                        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                        btnCancelRide.setVisibility(View.INVISIBLE);
                    } else {

                        errorTv.setText("General error. Please contact Acme support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }


                } else {
                    errorTv.setText("General error. Please contact Acme support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The future-booking version of call_driver. It submits the chosen time and watches the status
     * node under "upcoming/"; on acceptance it shows a confirmation popup and, after 5 seconds,
     * opens the trip list.
     */
    public void call_upcoming() {
        bookRideTv.setEnabled(false);

        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));

        bgBlack.setVisibility(View.VISIBLE);

        int randomNumber = new Random().nextInt(12) + 1;
        String aString="tips";
        String combined = aString + randomNumber;
        int resourceId = getResources().getIdentifier(combined, "string", getPackageName());
        String tipText = getResources().getString(resourceId);
        tipsTv.setText(tipText);

        Bundle bundle = getIntent().getExtras();

        Integer requestAccept = 5;
        ValueEventListener newListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int status = dataSnapshot.getValue(int.class);
                if (status>0){

                    dartLoading.setVisibility(View.INVISIBLE);


                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popup_view = inflater.inflate(R.layout.popup_booking_accepted, null);
                    builder.setView(popup_view);
                    Button btnOK = popup_view.findViewById(R.id.btTrip);
                    btnCancelRide.setVisibility(View.GONE);
                    errorTv.setVisibility(View.GONE);
                    tipsTv.setVisibility(View.GONE);
                    tvtips.setVisibility(View.GONE);
                    // A one-shot 5-second timer. When it ends it hides the overlays and opens
                    // MyTripsActivity, whether or not the rider pressed the popup's button.
                    CountDownTimer acceptedTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long f) {
                        } public void onFinish() {
                            bookingAccepted.setVisibility(View.INVISIBLE);
                            bgBlack.setVisibility(View.INVISIBLE);

                            Intent intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                            startActivity(intent);

                        }
                    };
                    acceptedTimer.start();
                    btnOK.setOnClickListener(v -> {

                        Intent intent;
                        if (selectedDate.equals("Now")) {
                            intent = new Intent(SummaryDartCarPlusActivity.this, PickupActivity.class);
                        } else {
                            intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                        }

                        startActivity(intent);

                    });

                    alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Showing the popup can fail if the activity's window is no longer usable; the
                    // exception is caught and reported with a toast.
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        Toast.makeText(mContext,"ALERT ERROR",Toast.LENGTH_LONG).show();
                    }

                    Toast.makeText(mContext,"Booking accepted!",Toast.LENGTH_LONG).show();
                    if (myReceiverIsRegistered) {
                        unregisterReceiver(myReceiver);
                        myReceiverIsRegistered = false;
                    }
                    tripStatus.removeEventListener(listener);

                    balikbalik.cancel();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // Failed to read value
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        };


        // The wallet flag is sent as the string "0" here, and the chosen server-format time goes
        // with the notes.
        UpcomingSummaryRequest ar = new UpcomingSummaryRequest(getString(R.string.api_key), bundle.getInt("quote_id"), requestAccept, selectedPayment, "0", globalNotes, selectedDate);
        RetrofitUtils retrofitUtils = new RetrofitUtils();
        retrofitUtils.getClient().submitUpcoming(ar).enqueue(new Callback<UpcomingResponse>() {
            @Override
            public void onResponse(Call<UpcomingResponse> call, Response<UpcomingResponse> response) {
                bookRideTv.setEnabled(true);

                if (response.code() <= 400) {
                    UpcomingResponse r = response.body();
                    if (response.code() == 200 ){
                        try {tripStatus.removeEventListener(listener);}catch (Exception e){};
                        infoIcon.setEnabled(false);

                        trip_id = r.getTrip_id();
                        // Future trips are watched under "upcoming/<id>/status", separate from
                        // immediate trips, so the two kinds never share a node.
                        tripStatus = database.getReference("upcoming/" + trip_id + "/status");
                        tripStatus.setValue(0);
                        listener = newListener;
                        tripStatus.addValueEventListener(listener);

                        bookRideTv.setVisibility(View.INVISIBLE);
                        btnCancelRide.setVisibility(View.VISIBLE);
                        balikbalik.start();
                    } else if (response.code() == 201) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);

                    } else if (response.code() == 202) {
                        errorTv.setText("General error. Please select new pick-up and drop-off location.");
                        errorTv.setVisibility(View.VISIBLE);

                    } else if (response.code() == 203) {
                        errorTv.setText("No driver currently available. Please try again soon.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                        bookRideTv.setVisibility(View.VISIBLE);
                        bookRideTv.setEnabled(true);
                        bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                        btnCancelRide.setVisibility(View.INVISIBLE);
                    } else {

                        errorTv.setText("General error. Please contact Acme support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }


                } else {
                    errorTv.setText("General error. Please contact Acme support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<UpcomingResponse> call, Throwable t) {
                System.out.println("apasja" +t.toString());
                Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Called by the polling timer with the current trip_id. Status above 0 moves the rider to
     * PickupActivity; status 0 or code 203 calls call_driver again, which submits a new trip and
     * restarts the timer.
     */
    public void check_trip(Integer trip_id){
        Bundle b = getIntent().getExtras();
        CheckTripRequest ctr = new CheckTripRequest(getString(R.string.api_key), trip_id);
        RetrofitUtils retrofitUtils = new RetrofitUtils();
        retrofitUtils.getClient().checkTrip(ctr).enqueue(new Callback<CheckTripResponse>() {
            @Override
            public void onResponse(Call<CheckTripResponse> call, Response<CheckTripResponse> response) {
                if (response.code() <= 400) {
                    CheckTripResponse r = response.body();
                    if (response.code() == 200 ){
                        if (r.getStatus()>0){
                            dartLoading.setVisibility(View.INVISIBLE);

                            Toast.makeText(mContext,"Driver accepted!",Toast.LENGTH_LONG).show();
                            if (myReceiverIsRegistered) {
                                unregisterReceiver(myReceiver);
                                myReceiverIsRegistered = false;
                            }
                            Intent i = new Intent(SummaryDartCarPlusActivity.this, PickupActivity.class);
                            startActivity(i);
                        } else {
                            // No driver has accepted yet, so the trip is submitted again;
                            // call_driver swaps the Firebase listener for the new trip id.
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
                        // The retry text is replaced at once by the usual searching text, so the
                        // rider sees the searching text during the retry.
                        errorTv.setText("Driver did not respond. Retrying..");
                        String placeText = "Searching for Driver.\nThis can take a minute. Please stay on this page.";
                        errorTv.setText(placeText);
                        bookRideTv.setEnabled(true);
                        errorTv.setVisibility(View.VISIBLE);
                        call_driver();
                    } else {

                        errorTv.setText("General error. Please contact Acme support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }


                } else {
                    errorTv.setText("General error. Please contact Acme support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckTripResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Polls a future booking in the same way. Status above 0 shows the accepted popup and, 5
     * seconds later, the trip list; status 0 or code 203 calls call_upcoming again.
     */
    public void check_upcoming(Integer trip_id){
        Bundle b = getIntent().getExtras();
        CheckUpcomingRequest ctr = new CheckUpcomingRequest(getString(R.string.api_key), trip_id);
        RetrofitUtils retrofitUtils = new RetrofitUtils();
        retrofitUtils.getClient().checkUpcoming(ctr).enqueue(new Callback<CheckUpcomingResponse>() {
            @Override
            public void onResponse(Call<CheckUpcomingResponse> call, Response<CheckUpcomingResponse> response) {
                if (response.code() <= 400) {
                    CheckUpcomingResponse r = response.body();
                    if (response.code() == 200 ){
                        if (r.getStatus()>0){
                            dartLoading.setVisibility(View.INVISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popup_view = inflater.inflate(R.layout.popup_booking_accepted, null);
                            builder.setView(popup_view);
                            Button btnOK = popup_view.findViewById(R.id.btTrip);
                            btnCancelRide.setVisibility(View.GONE);
                            errorTv.setVisibility(View.GONE);
                            tipsTv.setVisibility(View.GONE);
                            tvtips.setVisibility(View.GONE);
                            // This local timer has the same name as the polling field but is a
                            // separate object; the polling timer field is not touched here.
                            CountDownTimer balikbalik = new CountDownTimer(5000, 1000) {
                                public void onTick(long f) {
                                } public void onFinish() {
                                    bookingAccepted.setVisibility(View.INVISIBLE);
                                    bgBlack.setVisibility(View.INVISIBLE);

                                    Intent intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                                    startActivity(intent);

                                }
                            };
                            balikbalik.start();
                            btnOK.setOnClickListener(v -> {

                                bookingAccepted.setVisibility(View.INVISIBLE);
                                bgBlack.setVisibility(View.INVISIBLE);

                                Intent intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                                startActivity(intent);

                            });

                            alertDialog = builder.create();
                            // Unlike the popup in call_upcoming, this one cannot be dismissed with
                            // the back key, so the rider leaves through the button or the 5-second
                            // timer.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();

                            Toast.makeText(mContext,"Booking accepted!",Toast.LENGTH_LONG).show();
                            if (myReceiverIsRegistered) {
                                unregisterReceiver(myReceiver);
                                myReceiverIsRegistered = false;
                            }

                        } else {
                            // Not accepted yet, so the future booking is submitted again, which
                            // gives a new trip_id and restarts the polling timer.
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

                        errorTv.setText("General error. Please contact Acme support line.");
                        errorTv.setVisibility(View.VISIBLE);
                        dartLoading.setVisibility(View.INVISIBLE);
                    }


                } else {
                    errorTv.setText("General error. Please contact Acme support line.");
                    errorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CheckUpcomingResponse> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag prevents registering twice. With RECEIVER_NOT_EXPORTED only broadcasts from
        // this app with action "com.zenrinex.darttaxi" arrive. The receiver stays registered
        // while paused and is removed on acceptance or in onDestroy.
        if (!myReceiverIsRegistered) {
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("com.zenrinex.darttaxi"), ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }

    }

    /**
     * Dismisses whichever popup alertDialog last held so that no dialog window is left attached
     * when the activity goes to the background. A popup dismissed this way is not shown again on
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (alertDialog != null) {
            alertDialog.dismiss();

        }
    }


    /**
     * The polling timer was created in onCreate, so it can be cancelled without a null check. The
     * Firebase listener exists only after a successful booking, so it is checked before removal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        balikbalik.cancel();

        if (tripStatus != null && listener != null) {
            tripStatus.removeEventListener(listener);
        }

        if (myReceiverIsRegistered) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }

        // Cancels a running ride cancel task so its work stops with the activity.
        stopAllTasks();
    }

    //Sidebar

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        System.out.println("Sidebar:"+item.getItemId());

        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the service website in whichever app handles ACTION_VIEW for web addresses.
     */
    public void gotoWebsite() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.ridehail.example/"));
        startActivity(i);
    }

    public void gotoTariff() {
        Intent i3 = new Intent(Intent.ACTION_VIEW);
        i3.setData(Uri.parse("https://www.ridehail.example/taxitariff/"));
        startActivity(i3);
    }

    public void gotowebRef() {
        Intent i2 = new Intent(Intent.ACTION_VIEW);
        i2.setData(Uri.parse("https://www.ridehail.example/"));
        startActivity(i2);

    }


    /**
     * Its View parameter lets a layout bind it as a click handler. Unlike onBackPressed, it also
     * cancels the current search before it saves the payment choice and closes with a slide-right
     * animation.
     */
    public void gotoPrevious(View view) {

        if (selectedDate.equals("Now")) {
            cancelRide();
        } else {
            cancelUpcomingRide();
        }



        // Saves the payment choice under the key that onCreate reads; any value other than 1 is
        // stored as credit (2).
        if (selectedPayment == 1) {
            SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            tvCredit.setVisibility(View.INVISIBLE);
            editor.putInt("selectedPayment", 1);
            editor.apply();
        } else {
            SharedPreferences sharedpreferences =getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            tvCredit.setVisibility(View.VISIBLE);
            editor.putInt("selectedPayment", 2);
            editor.apply();

        }

        Bungee.slideRight(mContext);
        finish();

    }

    /**
     * Saves the payment choice and closes with a slide-right animation, but sends no cancel
     * request, unlike gotoPrevious.
     */
    @Override
    public void onBackPressed() {
        if (selectedPayment == 1) {
            SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            tvCredit.setVisibility(View.INVISIBLE);
            editor.putInt("selectedPayment", 1);
            editor.apply();
        } else {
            SharedPreferences sharedpreferences =getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            tvCredit.setVisibility(View.VISIBLE);
            editor.putInt("selectedPayment", 2);
            editor.apply();

        }

        Bungee.slideRight(mContext);
        finish();
    }


    //amendNote

    @Override
    public void onDataPass(String noteText, int odoPax, int odoBag, int odoBabySeat) {
        // Stores what the notes dialog returns, sets the icons with the same mappings used in
        // onCreate, and then asks for a new fare, because the counts change the price.
        globalNotes = noteText ;// note that is editable, return updated note

        globalPax = odoPax ;
        globalBag = odoBag ;
        globalBabySeat =odoBabySeat;


        //now add Pax, Bag, Baby Seat button images.
        if (globalPax == 1) {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_1_active_min);
        } else if (globalPax == 2) {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
        } else {
            ivPassenger.setBackgroundResource(R.drawable.relative_pax_3_active_min);
        }

        if (globalBag == 0) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
        } else if (globalBag == 1) {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_2_active_min);
        } else {
            ivBaggage.setBackgroundResource(R.drawable.relative_bag_3_active_min);
        }

        if (globalBabySeat == 0) {
            ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select1);
        } else {
            ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select);
        }

        // Uses quote_id, the copy of the "quote_id" extra, so a 0 here means no quote and requote
        // only shows its toast.
        requote(quote_id);
    }

    NotesFragmentSTL alert;

    XLRideCancelApiTask cancelApiTask;

    /**
     * Runs the cancel request off the main thread on the shared pool. The weak reference lets the
     * activity be collected while the task runs. The user id, quote_id, two empty strings and the
     * fixed value 3 are passed to the task unchanged.
     */
    public void cancelRide() {
        cancelApiTask = new XLRideCancelApiTask(
                new WeakReference<Activity>(this),
                AppActivity.getInstance().getDbHelper().getUserId(),
                quote_id,
                "",
                "",
                3);
        cancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A result of 200 puts the screen back to its bookable state and stops polling; any other code
     * is only shown as a toast, and the search state is left as it is.
     */
    public void cancelRideResponse(int code) {
        if (code!=200){
            Toast.makeText(this, String.valueOf(code), Toast.LENGTH_SHORT).show();
        } else {

            bookRideTv.setEnabled(true);
            bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            bookRideTv.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.INVISIBLE);
            dartLoading.setVisibility(View.INVISIBLE);
            btnCancelRide.setVisibility(View.INVISIBLE);
            balikbalik.cancel();
            infoIcon.setEnabled(true);
            Toast.makeText(this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels a future booking by trip id, so it does nothing before a submission has returned an
     * id; on 200 it restores the same bookable state as cancelRideResponse.
     */
    public void cancelUpcomingRide() {

        if(trip_id!=null) {
            RetrofitUtils retrofitUtils = new RetrofitUtils();
            retrofitUtils.getClient().cancelUpcoming( new CancelUpcomingRequest(
                    getString(R.string.api_key),
                    AppActivity.getInstance().getDbHelper().getUserId(),
                    trip_id,
                    ""))
                    .enqueue(new Callback<ActiveTripResponse>() {
                        @Override
                        public void onResponse(Call<ActiveTripResponse> call, Response<ActiveTripResponse> response) {
                            ActiveTripResponse r = response.body();
                            if (response.code() == 200 ){
                                bookRideTv.setEnabled(true);
                                bookRideTv.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                                bookRideTv.setVisibility(View.VISIBLE);
                                errorTv.setVisibility(View.INVISIBLE);
                                dartLoading.setVisibility(View.INVISIBLE);
                                btnCancelRide.setVisibility(View.INVISIBLE);
                                balikbalik.cancel();
                                infoIcon.setEnabled(true);
                                Toast.makeText(SummaryDartCarPlusActivity.this, "Ride search cancelled.", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(SummaryDartCarPlusActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ActiveTripResponse> call, Throwable t) {
                            System.out.println(t.toString());
                            Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the pickup time text; onCreate puts it back after a configuration change.
        outState.putCharSequence(STATE_TEXTVIEW, pickuptimeTv.getText());
        super.onSaveInstanceState(outState);
    }
    /**
     * Sends the quote id with the current time choice and counts, and shows the returned fare with
     * two decimals, for example 18.4 as "$18.40". stl is updated too, so later screens and credit
     * checks use the new fare. A quote id of 0 shows the toast but sends nothing.
     */
    public void requote(int quote_id){
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            RetrofitUtils retrofitUtils = new RetrofitUtils();
            retrofitUtils.getClient().requote(new RequoteRequest(getString(R.string.api_key), quote_id, selectedDate ,globalPax, globalBag, globalBabySeat)).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    RequoteResponse r = response.body();
                    if (response.code() == 200) {
                        priceTv.setText("$"+String.format("%.2f", r.getSTL()));
                        stl = r.getSTL();
                        Toast.makeText(SummaryDartCarPlusActivity.this, "Price updated.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SummaryDartCarPlusActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryDartCarPlusActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void resetToNow(int quote_id){
        Toast.makeText(this, "Getting new quotation..", Toast.LENGTH_SHORT).show();
        if (quote_id != 0) {
            RetrofitUtils retrofitUtils = new RetrofitUtils();
            // The counts are reset before the request is sent, so they stay at their defaults even
            // if the request fails; the icons, however, are reset only on a 200 response.
            globalPax  = 2;
            globalBag = 0;
            globalBabySeat = 0;
            retrofitUtils.getClient().resetToNow(new RequoteRequest(getString(R.string.api_key), quote_id, selectedDate ,2, 0, 0)).enqueue(new Callback<RequoteResponse>() {
                @Override
                public void onResponse(Call<RequoteResponse> call, Response<RequoteResponse> response) {
                    RequoteResponse r = response.body();
                    if (response.code() == 200) {
                        priceTv.setText("$"+String.format("%.2f", r.getSTL()));
                        stl = r.getSTL();
                        ivPassenger.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                        ivBaggage.setBackgroundResource(R.drawable.relative_bag_1_active_min);
                        ivBabySeat.setBackgroundResource(R.drawable.relative_baby_seat_select1);

                    } else {
                        Toast.makeText(SummaryDartCarPlusActivity.this, "Unable to update price.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SummaryDartCarPlusActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequoteResponse> call, Throwable t) {
                    System.out.println(t.toString());
                    Toast.makeText(SummaryDartCarPlusActivity.this, "error :(", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only the ride cancel task is tracked; the Retrofit calls and timers are stopped elsewhere or
     * not at all.
     */
    private void stopAllTasks() {
        if (cancelApiTask != null) {
            cancelApiTask.cancel(true);
        }
    }

    /**
     * Handles the app's broadcasts with the filter action registered in onResume. Only an "action"
     * extra equal to "accept" does anything.
     */
    public class ReceiveMessages extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, @NonNull Intent intent){


            String action = intent.getStringExtra("action");
            if (action.equals("accept")){
                dartLoading.setVisibility(View.INVISIBLE);


                balikbalik.cancel();


                // An immediate trip goes straight to PickupActivity. A future trip shows the
                // accepted popup, and its local 5-second timer then opens MyTripsActivity.
                if (selectedDate.equals("Now")) {

                    Intent intent2 = new Intent(SummaryDartCarPlusActivity.this, PickupActivity.class);
                    startActivity(intent2);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popup_view = inflater.inflate(R.layout.popup_booking_accepted, null);
                    builder.setView(popup_view);
                    Button btnOK = popup_view.findViewById(R.id.btTrip);
                    btnCancelRide.setVisibility(View.GONE);
                    errorTv.setVisibility(View.GONE);
                    tipsTv.setVisibility(View.GONE);
                    tvtips.setVisibility(View.GONE);
                    CountDownTimer balikbalik = new CountDownTimer(5000, 1000) {
                        public void onTick(long f) {
                        } public void onFinish() {
                            bookingAccepted.setVisibility(View.INVISIBLE);
                            bgBlack.setVisibility(View.INVISIBLE);

                            Intent intent = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                            startActivity(intent);

                        }
                    };
                    balikbalik.start();
                    btnOK.setOnClickListener(v -> {

                        Intent intent2 = new Intent(SummaryDartCarPlusActivity.this, MyTripsActivity.class);
                        startActivity(intent2);

                    });

                    alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                }


                // Runs after both branches, so 3 seconds after an accept broadcast PickupActivity
                // is started as well, before the 5-second timer of a future booking ends.
                CountDownTimer balikbalik2 = new CountDownTimer(3000, 1000) {
                    public void onTick(long f) {
                    } public void onFinish() {

                        Intent intent2 = new Intent(SummaryDartCarPlusActivity.this, PickupActivity.class);
                        startActivity(intent2);
                    }
                };
                balikbalik2.start();
            }

        }

    }

}
