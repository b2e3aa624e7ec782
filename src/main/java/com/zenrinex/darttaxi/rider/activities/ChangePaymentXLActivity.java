/*
 * Lets a rider choose cash or credit payment for an XL trip quote, then sends that choice back to
 * the summary screen or on to the top-up screen. onCreate reads the trip extras from the caller,
 * shows the fare and pickup date, marks the preselected method and asks the server for the rider's
 * credit balance. The credit row gets its click handler only when that reply arrives, and which
 * handler it gets depends on the balance. selectedPayment (1 = cash, 2 = credit) is the shared
 * state that every handler writes and both exits pass on.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenrinex.darttaxi.rider.AsyncTasks.SetPaymentMethodTask;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class ChangePaymentXLActivity extends AppCompatActivity{


    private Context mContext;

    String name, dName, type, timeToCar, globalNotes,  selectedDate;
    int quote_id, globalPax, globalBag;
    /**
     * Boxed Doubles filled from the extras; xl is the fare that the credit balance is compared
     * against, and it is 0.0 when the extra is absent, since Bundle.getDouble returns 0.0 for a
     * missing key.
     */
    Double latitude, longitude, dLatitude, dLongitude, xl;
    TextView pickuptimeTv, cashPayment, creditPayment, creditNumber, tvNavTitle, creditNumberNav, tvEmail, noteTv;
    ImageView selectCash, selectCard,ivProfilePic;
    private Toolbar mtoolbar;
    ConstraintLayout bgBlack,constCash,constCredit;
    Button btAddCard;
    String credit;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    Bundle mBundle;

    /**
     * Kept as a field so the Use Cash button's listener, created before the dialog exists, can
     * dismiss it later; each tap on the credit row replaces it with a new dialog.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    final String TAG = "com.zenrinex.darttaxi";

    /**
     * 0 means no choice yet; onCreate then overwrites it with the caller's value.
     */
    int selectedPayment = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_payment);
        mContext = this;
        // mBundle is dereferenced throughout the class without a null check, so this screen must
        // be started with extras.
        mBundle = this.getIntent().getExtras();


        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(DartTextUtils.setFontMuliSemiBold());

        cashPayment = findViewById(R.id.cashPayment);
        cashPayment.setTypeface(DartTextUtils.setFontMuliRegular());

        creditPayment = findViewById(R.id.creditPayment);
        creditPayment.setTypeface(DartTextUtils.setFontMuliRegular());

        creditNumber = findViewById(R.id.creditNumber);
        creditNumber.setTypeface(DartTextUtils.setFontMuliLight());

        btAddCard = findViewById(R.id.btAddCard);
        btAddCard.setTypeface(DartTextUtils.setFontMuliRegular());
        btAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards every trip extra as received, except selectedPayment, which carries the
                // choice made on this screen.
                Intent getIntent = getIntent();
                Bundle getExtras = getIntent.getExtras();

                Intent intent = new Intent(mContext, TopupPaymentActivity.class);
                intent.putExtra("quote_id", getExtras.getInt("quote_id"));
                intent.putExtra("name", getExtras.getString("name"));
                intent.putExtra("dName", getExtras.getString("dName"));
                intent.putExtra("type", getExtras.getString("type"));
                intent.putExtra("latitude", getExtras.getDouble("latitude"));
                intent.putExtra("longitude", getExtras.getDouble("longitude"));
                intent.putExtra("dLatitude", getExtras.getDouble("dLatitude"));
                intent.putExtra("dLongitude", getExtras.getDouble("dLongitude"));
                intent.putExtra("selectedPayment", selectedPayment);
                intent.putExtra("selectedDate", getExtras.getString("selectedDate"));
                intent.putExtra("timeToTaxi", getExtras.getString("timeToTaxi"));
                intent.putExtra("timeToCar", getExtras.getString("timeToCar"));
                intent.putExtra("noteTv", getExtras.getString("noteTv"));
                intent.putExtra("xl", getExtras.getDouble("xl"));
                intent.putExtra("globalNotes", getExtras.getString("globalNotes"));
                intent.putExtra("globalPax", getExtras.getInt("globalPax"));
                intent.putExtra("globalBag", getExtras.getInt("globalBag"));

                // Also stores the current choice in the app's private preferences under the same
                // key before leaving.
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.my_pref), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("selectedPayment", selectedPayment);
                editor.apply();

                startActivity(intent);
                // finish removes this screen from the back stack, so going back from the top-up
                // screen does not land here again.
                finish();
                Bungee.slideLeft(mContext);
            }
        });

        quote_id = mBundle.getInt("quote_id");
        name = mBundle.getString("name");
        dName = mBundle.getString("dName");
        type = mBundle.getString("type");
        latitude = mBundle.getDouble("latitude");
        longitude = mBundle.getDouble("longitude");
        dLatitude = mBundle.getDouble("dLatitude");
        dLongitude = mBundle.getDouble("dLongitude");
        selectedDate = mBundle.getString("selectedDate");
        // A missing key yields 0, and then neither row is highlighted by the block below.
        selectedPayment = mBundle.getInt("selectedPayment");
        xl = mBundle.getDouble("xl");
        System.out.println("Pass XL: " + xl);
        globalNotes = mBundle.getString("globalNotes");
        globalPax = mBundle.getInt("globalPax");
        globalBag = mBundle.getInt("globalBag");
        timeToCar = mBundle.getString("timeToCar");

        noteTv = findViewById(R.id.noteTv);
        // Example: xl = 12.5 shows "$12.50"; the default locale decides the decimal separator, so
        // some locales show "$12,50".
        noteTv.setText("$" + String.format(Locale.getDefault(), "%.2f", mBundle.getDouble("xl")));//convert number to two d.p


        pickuptimeTv = findViewById(R.id.pickuptimeTv);
        pickuptimeTv.setText(mBundle.getString("selectedDate"));

        selectCash = findViewById(R.id.selectCash);
        selectCard = findViewById(R.id.selectCard);
        constCash = findViewById(R.id.constCash);
        constCredit = findViewById(R.id.constCredit);

        // 1 = cash, 2 = credit
        if(selectedPayment == 1){
            constCash.setPressed(true);
            constCredit.setPressed(false);
            selectCash.setBackgroundResource(R.drawable.choosegreen);
            selectCard.setBackgroundResource(R.drawable.choosegrey);

        }else if(selectedPayment == 2){
            constCash.setPressed(false);
            constCredit.setPressed(true);
            selectCash.setBackgroundResource(R.drawable.choosegrey);
            selectCard.setBackgroundResource(R.drawable.choosegreen);
        }

        // Cash needs no balance check, so this handler is attached at once.
        constCash.setOnClickListener(v -> {
            selectedPayment = 1;

            constCash.setPressed(true);
            constCredit.setPressed(false);
            selectCash.setBackgroundResource(R.drawable.choosegreen);
            selectCard.setBackgroundResource(R.drawable.choosegrey);

            Toast.makeText(mContext, "Cash Payment selected.", Toast.LENGTH_SHORT).show();
        });

        //get credit
        new RetrofitUtils().getClient().riderCredit(new
                RiderCreditRequest(getString(R.string.api_key), Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()))).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond riderCreditRespond = response.body();
                // Only status 200 counts as success; any other code shows "error" and leaves the
                // credit row without a handler from this code.
                if(response.code()==200){
                    creditNumber.setText("$ " + String.format(Locale.getDefault(), "%.2f", riderCreditRespond.getCredit()));

                    // Equality counts as insufficient: a balance of 20.00 against a fare of 20.00
                    // opens the popup, while 25.00 against 20.00 allows credit.
                    if(riderCreditRespond.getCredit() <= xl){

                        // This branch never sets selectedPayment to 2; the popup's only button
                        // switches the choice to cash.
                        constCredit.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View popupView = inflater.inflate(R.layout.popup_insufficient_credit, null);
                            builder.setView(popupView);

                            Button btUseCash = popupView.findViewById(R.id.btUseCash);
                            btUseCash.setOnClickListener(v1 -> {
                                selectedPayment = 1;

                                constCash.setPressed(true);
                                constCredit.setPressed(false);
                                selectCash.setBackgroundResource(R.drawable.choosegreen);
                                selectCard.setBackgroundResource(R.drawable.choosegrey);
                                alertDialog.dismiss();
                            });

                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            // The window background is made transparent so that only the inflated
                            // popup layout's own shape shows.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        });

                    }else{
                        constCredit.setOnClickListener(v -> {
                            selectedPayment = 2;

                            constCash.setPressed(false);
                            constCredit.setPressed(true);
                            selectCash.setBackgroundResource(R.drawable.choosegrey);
                            selectCard.setBackgroundResource(R.drawable.choosegreen);

                            Toast.makeText(mContext, "Credit Payment selected.", Toast.LENGTH_SHORT).show();
                        });
                    }

                }else{
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(mContext, "Failed to connect to server..", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Leaves the same way as the system back key.
     */
    public void goToPrevious(View v){
        super.onBackPressed();
        gotoSummaryXL();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; gotoSummaryXL then starts the summary screen
        // carrying the current choice.
        super.onBackPressed();
        gotoSummaryXL();
    }

    /**
     * Rebuilds the summary extras from the bundle this screen received; only selectedPayment
     * reflects what the user did here.
     */
    private void gotoSummaryXL(){
        Intent intent = new Intent(mContext, SummaryXLActivity.class);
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
        intent.putExtra("xl", mBundle.getDouble("xl"));
        intent.putExtra("globalNotes", mBundle.getString("globalNotes"));
        intent.putExtra("globalPax", mBundle.getInt("globalPax"));
        intent.putExtra("globalBag", mBundle.getInt("globalBag"));
        // Sent before navigation; the task runs on its own, and nothing here waits for its result.
        setPaymentMethod(String.valueOf(selectedPayment));

        Bungee.slideRight(mContext);
        startActivity(intent);
        finish();
    }


    private void setPaymentMethod(String paymentMethod){
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new SetPaymentMethodTask(paymentMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
