/*
 * Lets a rider switch a pending booking between cash (1) and credit (2) payment, and carries the
 * booking's details from the launch extras on to the next screen. onCreate reads the extras,
 * builds the views in declareViews and wires the cash and top-up actions in setActionToViews. It
 * then has checkCredit fetch the rider's balance, and only that response attaches a credit-row
 * handler: it accepts credit if the balance covers the chosen package's fare, and otherwise offers
 * cash. The choice lives in selectedPayment. It is sent through SetPaymentMethodTask when cash is
 * touched and whenever the screen is left, and it is forwarded as an extra to the summary or
 * top-up screen.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.AsyncTasks.SetPaymentMethodTask;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Acts as its own touch listener, but it is registered only on the cash row, so onTouch handles
 * just that view.
 */
public class ChangePaymentActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * These fields hold the launch extras and are filled by declareViews. selectedPayment is 0
     * until then, and it stays 0 if the extras have no selectedPayment, because Bundle.getInt
     * falls back to 0.
     */
    int bn, kb, tt, quote_id, globalBabySeat, selectedPayment = 0, globalPax = 0;
    int globalBag = 0, duration;
    /**
     * Fares per package, read with Bundle.getDouble, so a missing key gives 0.0 rather than null.
     * checkCredit compares the balance against around, xl and car.
     */
    Double latitude, longitude, car, xl, passXL, around, dLatitude, dLongitude, taxi;
    String dName, name, globalNotes, selectedDate, timeToCar, timeToTaxi;
    TextView cashPayment, creditPayment, creditNumber, creditNumberNav, noteTv, pickuptimeTv, tvEmail, tvNavTitle;
    ImageView selectCard, selectCash,ivProfilePic;
    Button btAddCard;
    Bundle mBundle;
    /**
     * Shared by the failed-payment popup and the insufficient-credit popup. Each new popup
     * overwrites it, and each dismiss button acts on whichever popup was created last.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    ConstraintLayout constCredit, constCash, bgBlack;
    private Context mContext;
    String credit;
    /**
     * Starts empty so the switch in checkCredit never sees null when the extras carry no package.
     * An empty or unknown package matches no case.
     */
    String productPackage = "", type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_payment);
        mContext = this;
        // declareViews and the forwarding methods read mBundle later without a null check, so the
        // activity has to be started with extras.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // A launch with a fail key first shows a blocking notice. Back and outside touches
            // cannot cancel it; only btDismiss closes it.
            if (mBundle.containsKey("fail")) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alertView = inflater.inflate(R.layout.popup_invalidate_payment, null);
                builder = new AlertDialog.Builder(mContext);
                builder.setView(alertView);
                Button btDismiss = alertView.findViewById(R.id.btDismiss);
                btDismiss.setOnClickListener(v -> {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                Window window = Objects.requireNonNull(alertDialog.getWindow());
                // A transparent window background keeps the dialog frame from drawing behind the
                // inflated layout.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
            if (mBundle.containsKey("package")) {
                productPackage = mBundle.getString("package");
            }
        }
        // declareViews must run before setActionToViews and before the credit response arrives,
        // because both use the views it looks up.
        declareViews();
        setActionToViews();
        checkCredit();
    }

    /**
     * Asks the server for the rider's credit balance, keyed by the API key and the user id from
     * the local database. The response decides what tapping the credit row does, so until a 200
     * response arrives the credit row has no click handler.
     */
    private void checkCredit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Client client = retrofit.create(Client.class);
        RiderCreditRequest riderCreditRequest = new RiderCreditRequest(getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()));
        Call<RiderCreditRespond> call = client.riderCredit(riderCreditRequest);
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which is why
        // onResponse and onFailure can touch views directly.
        call.enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond respond = response.body();
                int responseCode = response.code();
                // Only HTTP 200 counts as success. Any other code shows a generic error and leaves
                // the credit row without a handler.
                if (responseCode == 200) {
                    // Shows the balance with two decimals, so a credit of 7.5 displays as "$
                    // 7.50". The format uses the device's default locale, so the decimal mark can
                    // differ.
                    creditNumber.setText("$ " + String.format("%.2f", Double.valueOf(respond.getCredit())));
                    boolean isValidate = false;
                    // The balance must be at least the booked package's fare. With package around
                    // and around = 10.0, a credit of 12.5 passes and a credit of 9.99 fails. Any
                    // package outside these four cases leaves isValidate false, so credit is
                    // refused.
                    switch (productPackage) {
                        case "around": {
                            if (respond.getCredit() >= around) {
                                isValidate = true;
                            }
                            break;
                        }
                        case "xl": {
                            if (respond.getCredit() >= xl) {
                                isValidate = true;
                            }
                            break;
                        }
                        case "car": {
                            if (respond.getCredit() >= car) {
                                isValidate = true;
                            }
                            break;
                        }
                        case "stl": {
                            // stl is read straight from the extras rather than from a field, and
                            // is 0.0 if absent, which any non-negative balance covers.
                            if (respond.getCredit() >= mBundle.getDouble("stl")) {
                                isValidate = true;
                            }
                            break;
                        }
                    }
                    // With too little balance, tapping credit opens a cancelable popup whose only
                    // action switches to cash. That choice is not sent through setPaymentMethod
                    // until the screen is left.
                    if (!isValidate) {
                        constCredit.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View alertView = inflater.inflate(R.layout.popup_insufficient_credit, null);
                            builder.setView(alertView);
                            Button btUseCash = alertView.findViewById(R.id.btUseCash);
                            btUseCash.setOnClickListener(v1 -> {
                                selectedPayment = 1;
                                constCash.setPressed(true);
                                constCredit.setPressed(false);
                                selectCash.setBackgroundResource(R.drawable.choosegreen);
                                selectCard.setBackgroundResource(R.drawable.choosegrey);
                                // Dismisses the shared field, which at this point holds the popup
                                // just created in the enclosing click.
                                alertDialog.dismiss();
                            });
                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        });
                    } else {
                        // With enough balance, tapping credit selects payment 2 locally. As with
                        // the cash fallback, it reaches SetPaymentMethodTask only when the screen
                        // is left.
                        constCredit.setOnClickListener(v -> {
                            selectedPayment = 2;
                            constCash.setPressed(false);
                            constCredit.setPressed(true);
                            selectCash.setBackgroundResource(R.drawable.choosegrey);
                            selectCard.setBackgroundResource(R.drawable.choosegreen);
                            Toast.makeText(mContext,"Credit Payment selected.",Toast.LENGTH_SHORT).show();
                        });
                    }
                } else {
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                // After a network failure the credit row also has no handler, and since
                // checkCredit runs only from onCreate, credit cannot be chosen until the activity
                // is created again.
                System.out.println(t.toString());
                Toast.makeText(mContext, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the top-up button and the cash row are wired here; checkCredit's response wires the
     * credit row later.
     */
    private void setActionToViews() {
        btAddCard.setOnClickListener(v -> intentToTopUpPaymentActivity());
        constCash.setOnTouchListener(this);
    }

    /**
     * Opens the top-up screen with the booking extras, mostly passed through from mBundle, plus
     * the current selectedPayment, xl, productPackage and globalBabySeat fields. The payment
     * method is sent before the new screen starts, but the task runs on the thread pool, so it may
     * finish after this activity is gone.
     */
    private void intentToTopUpPaymentActivity() {
        Intent intent = new Intent(mContext, TopupPaymentActivity.class);

        intent.putExtra("quote_id", mBundle.getInt("quote_id"));
        intent.putExtra("name", mBundle.getString("name"));
        intent.putExtra("dName", mBundle.getString("dName"));
        intent.putExtra("type", mBundle.getString("type"));
        intent.putExtra("latitude", mBundle.getDouble("latitude"));
        intent.putExtra("longitude", mBundle.getDouble("longitude"));
        intent.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
        intent.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
        intent.putExtra("selectedPayment", selectedPayment);

        intent.putExtra("selectedDate", mBundle.getString("selectedDate"));
        intent.putExtra("timeToTaxi", mBundle.getString("timeToTaxi"));
        intent.putExtra("timeToCar", mBundle.getString("timeToCar"));

        intent.putExtra("noteTv", mBundle.getString("noteTv"));
        intent.putExtra("taxi", mBundle.getDouble("taxi"));
        intent.putExtra("car", mBundle.getDouble("car"));
        intent.putExtra("around", mBundle.getDouble("around"));
        intent.putExtra("xl", mBundle.getDouble("xl"));

        intent.putExtra("xl", xl);
        intent.putExtra("globalNotes", mBundle.getString("globalNotes"));
        intent.putExtra("globalPax", mBundle.getInt("globalPax"));
        intent.putExtra("globalBag", mBundle.getInt("globalBag"));
        intent.putExtra("duration", mBundle.getInt("duration"));
        intent.putExtra("country_brunei", mBundle.getInt("country_brunei"));
        intent.putExtra("tt", mBundle.getInt("tt"));
        intent.putExtra("kb", mBundle.getInt("kb"));
        intent.putExtra("package", productPackage);
        intent.putExtra("stl", mBundle.getDouble("stl"));
        intent.putExtra("globalBabySeat", globalBabySeat);

        setPaymentMethod(String.valueOf(selectedPayment));

        startActivity(intent);
        // finish removes this screen from the stack, so Back from the top-up screen does not come
        // back here.
        finish();
        Bungee.slideLeft(mContext);
    }


    /**
     * Copies the launch extras into fields, loads the three Muli font weights and looks up the
     * views, then marks the row that matches selectedPayment. Any other value, such as 0, leaves
     * both rows as the layout defines them.
     */
    private void declareViews() {
        quote_id = mBundle.getInt("quote_id");
        name = mBundle.getString("name");
        dName = mBundle.getString("dName");
        type = mBundle.getString("type");
        latitude = mBundle.getDouble("latitude");
        longitude = mBundle.getDouble("longitude");
        dLatitude = mBundle.getDouble("dLatitude");
        dLongitude = mBundle.getDouble("dLongitude");
        selectedDate = mBundle.getString("selectedDate");
        selectedPayment = mBundle.getInt("selectedPayment");

        car = mBundle.getDouble("car");
        taxi = mBundle.getDouble("taxi");
        xl = mBundle.getDouble("xl");
        passXL = mBundle.getDouble("xl");
        around = mBundle.getDouble("around");
        globalNotes = mBundle.getString("globalNotes");
        globalPax = mBundle.getInt("globalPax");
        globalBag = mBundle.getInt("globalBag");
        globalBabySeat = mBundle.getInt("globalBabySeat");
        timeToTaxi = mBundle.getString("timeToTaxi");
        timeToCar = mBundle.getString("timeToCar");

        duration = mBundle.getInt("duration");
        bn = mBundle.getInt("country_brunei");
        tt = mBundle.getInt("tt");
        kb = mBundle.getInt("kb");

        // createFromAsset throws if an asset path is missing, so these font files must exist in
        // assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface semiBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);

        cashPayment = findViewById(R.id.cashPayment);
        creditPayment = findViewById(R.id.creditPayment);
        creditNumber = findViewById(R.id.creditNumber);
        noteTv = findViewById(R.id.noteTv);
        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        btAddCard = findViewById(R.id.btAddCard);

        selectCash = findViewById(R.id.selectCash);
        selectCard = findViewById(R.id.selectCard);

        constCash = findViewById(R.id.constCash);
        constCredit = findViewById(R.id.constCredit);

        cashPayment.setTypeface(font);
        creditPayment.setTypeface(font);
        btAddCard.setTypeface(font);
        creditNumber.setTypeface(light);
        tvNavTitle.setTypeface(semiBold);

        // Shows the selectedDate extra exactly as it was passed, with no formatting.
        pickuptimeTv.setText(selectedDate);

        // 1 = cash, 2 = credit
        switch (selectedPayment) {
            case 1:
                constCash.setPressed(true);
                constCredit.setPressed(false);

                selectCash.setBackgroundResource(R.drawable.choosegreen);
                selectCard.setBackgroundResource(R.drawable.choosegrey);

                break;
            case 2:
                constCash.setPressed(false);
                constCredit.setPressed(true);

                selectCash.setBackgroundResource(R.drawable.choosegrey);
                selectCard.setBackgroundResource(R.drawable.choosegreen);

                break;
        }
    }

    /*********************************
     * Button Click
     ********************************/

    public void goToPrevious(View view) {
        // super.onBackPressed runs first and normally finishes this activity; the summary screen
        // below is still started with the current selection.
        super.onBackPressed();

        Intent intent;
        // The type extra chooses which summary screen to return to. dart, dartAround, meter and
        // stl each have their own, and any other value goes to SummaryXLActivity. A switch on a
        // null String throws NullPointerException, so the type extra must be present.
        switch (type) {
            case "dart":
                intent = new Intent(mContext, SummaryCarActivity.class);
                break;
            case "dartAround":
                intent = new Intent(mContext, SummaryAroundActivity.class);
                break;
            case "meter":
                intent = new Intent(mContext, SummaryTaxiActivity.class);
                break;
            case "stl":
                intent = new Intent(mContext, SummaryDartCarPlusActivity.class);
                break;
            default:
                intent = new Intent(mContext, SummaryXLActivity.class);
                break;
        }

        intent.putExtra("quote_id", mBundle.getInt("quote_id"));
        intent.putExtra("name", mBundle.getString("name"));
        intent.putExtra("dName", mBundle.getString("dName"));
        intent.putExtra("type", mBundle.getString("type"));
        intent.putExtra("latitude", mBundle.getDouble("latitude"));
        intent.putExtra("longitude", mBundle.getDouble("longitude"));
        intent.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
        intent.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
        // Taken from the field, so the summary screen receives what the rider picked here rather
        // than the value it passed in.
        intent.putExtra("selectedPayment", selectedPayment);
        
        intent.putExtra("selectedDate", mBundle.getString("selectedDate"));
        intent.putExtra("timeToTaxi", mBundle.getString("timeToTaxi"));
        intent.putExtra("timeToCar", mBundle.getString("timeToCar"));

        intent.putExtra("noteTv", mBundle.getString("noteTv"));
        intent.putExtra("taxi", mBundle.getDouble("taxi"));
        intent.putExtra("car", mBundle.getDouble("car"));
        intent.putExtra("around", mBundle.getDouble("around"));

        intent.putExtra("xl", xl);
        intent.putExtra("globalNotes", mBundle.getString("globalNotes"));
        intent.putExtra("globalPax", mBundle.getInt("globalPax"));
        intent.putExtra("globalBag", mBundle.getInt("globalBag"));
        intent.putExtra("duration", mBundle.getInt("duration"));
        intent.putExtra("country_brunei", mBundle.getInt("country_brunei"));
        intent.putExtra("tt", mBundle.getInt("tt"));
        intent.putExtra("kb", mBundle.getInt("kb"));
        intent.putExtra("stl", mBundle.getDouble("stl"));
        intent.putExtra("globalBabySeat", globalBabySeat);

        // Sends the final choice, for example "2" after credit was accepted, so a credit pick,
        // which onTouch never sends, is recorded on leaving.
        setPaymentMethod(String.valueOf(selectedPayment));

        startActivity(intent);
        finish();
        // The backward slide animation; the top-up path uses slideLeft instead.
        Bungee.slideRight(mContext);
    }

    @Override
    public void onBackPressed() {
        // Same flow as goToPrevious, reached from the system Back action: it returns to the type's
        // summary screen with the current selection and sends the payment method.
        super.onBackPressed();

        Intent intent;
        switch (type) {
            case "dart":
                intent = new Intent(mContext, SummaryCarActivity.class);
                break;
            case "dartAround":
                intent = new Intent(mContext, SummaryAroundActivity.class);
                break;
            case "meter":
                intent = new Intent(mContext, SummaryTaxiActivity.class);
                break;
            case "stl":
                intent = new Intent(mContext, SummaryDartCarPlusActivity.class);
                break;
            default:
                intent = new Intent(mContext, SummaryXLActivity.class);
                break;
        }

        intent.putExtra("quote_id", mBundle.getInt("quote_id"));
        intent.putExtra("name", mBundle.getString("name"));
        intent.putExtra("dName", mBundle.getString("dName"));
        intent.putExtra("type", mBundle.getString("type"));
        intent.putExtra("latitude", mBundle.getDouble("latitude"));
        intent.putExtra("longitude", mBundle.getDouble("longitude"));
        intent.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
        intent.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
        intent.putExtra("selectedPayment", selectedPayment);

        intent.putExtra("selectedDate", mBundle.getString("selectedDate"));
        intent.putExtra("timeToTaxi", mBundle.getString("timeToTaxi"));
        intent.putExtra("timeToCar", mBundle.getString("timeToCar"));

        intent.putExtra("noteTv", mBundle.getString("noteTv"));
        intent.putExtra("taxi", mBundle.getDouble("taxi"));
        intent.putExtra("car", mBundle.getDouble("car"));
        intent.putExtra("around", mBundle.getDouble("around"));
        intent.putExtra("xl", mBundle.getDouble("xl"));

        intent.putExtra("xl", xl);
        intent.putExtra("globalNotes", mBundle.getString("globalNotes"));
        intent.putExtra("globalPax", mBundle.getInt("globalPax"));
        intent.putExtra("globalBag", mBundle.getInt("globalBag"));
        intent.putExtra("duration", mBundle.getInt("duration"));
        intent.putExtra("country_brunei", mBundle.getInt("country_brunei"));
        intent.putExtra("tt", mBundle.getInt("tt"));
        intent.putExtra("kb", mBundle.getInt("kb"));
        intent.putExtra("stl", mBundle.getDouble("stl"));
        intent.putExtra("globalBabySeat", globalBabySeat);

        setPaymentMethod(String.valueOf(selectedPayment));


        startActivity(intent);
        finish();
        Bungee.slideRight(mContext);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the cash row is registered, so other views fall through to false. Every event of a
        // touch on the cash row returns true, so the selection runs once at ACTION_DOWN, the rest
        // of the gesture is consumed, and no click fires on the row.
        switch (v.getId()) {
            case R.id.constCash:
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                selectedPayment = 1;
                constCash.setPressed(true);
                constCredit.setPressed(false);

                selectCash.setBackgroundResource(R.drawable.choosegreen);
                selectCard.setBackgroundResource(R.drawable.choosegrey);
                Toast.makeText(mContext,"Cash Payment selected.",Toast.LENGTH_SHORT).show();
                // Cash is sent as soon as it is touched, unlike credit, which is sent only when
                // the screen is left.
                setPaymentMethod(String.valueOf(selectedPayment));
                return true;
        }
        return false;
    }

    /**
     * Runs SetPaymentMethodTask on the shared thread pool instead of the default serial executor,
     * so it can run alongside other AsyncTasks. Callers neither wait for it nor check its result.
     */
    private void setPaymentMethod(String paymentMethod) {
        new SetPaymentMethodTask(paymentMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
