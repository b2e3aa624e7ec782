/*
 * Lets the rider choose cash or credit as the payment method and stores that choice on leaving.
 * onCreate reads the stored method from the DB helper and highlights the matching row. It then
 * asks the server for the rider's credit through Retrofit. Only when that answer arrives does the
 * credit row get a handler: a popup for a balance under 5, or a touch listener that selects
 * credit. selectedPayment holds the current choice, 1 for cash and 2 for credit. gotoPrevious and
 * onBackPressed both pass it as a string to SetPaymentMethodTask on the way back to
 * PickupActivity.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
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

public class PaymentActivity extends CustomActivity  {
    private Context mContext;
    Bundle mBundle;
    private Toolbar mtoolbar;
    SharedPreferences sharedpreference;

    ConstraintLayout bgBlack;
    ConstraintLayout Payment;

    TextView tvNavTitle;
    TextView cashPayment;
    TextView creditPayment;
    TextView creditNumber;
    TextView creditNumberNav;
    TextView topupBox;
    TextView tvEmail;
    TextView tvTitle;

    ImageView selectCash;
    ImageView selectCard;
    ImageView ivProfilePic;

    ConstraintLayout constCash;
    ConstraintLayout constCredit;


    Button btAddCard;

    /**
     * Starts at 0. onCreate changes it to 1 or 2 only when the stored value is 0, 1 or 2; any
     * other stored value leaves it at 0.
     */
    int selectedPayment = 0;
    int paymentSelected = 0;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;


    TextView tvText1;
    Button btDismiss;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mContext = this;

        mBundle = getIntent().getExtras();
        sharedpreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(DartTextUtils.setFontMuliSemiBold());
        cashPayment = findViewById(R.id.cashPayment);
        cashPayment.setTypeface(DartTextUtils.setFontMuliRegular());
        creditPayment = findViewById(R.id.creditPayment);
        creditPayment.setTypeface(DartTextUtils.setFontMuliRegular());
        btAddCard = findViewById(R.id.btAddCard);
        btAddCard.setTypeface(DartTextUtils.setFontMuliRegular());

        // Only the presence of the "success" key matters; its value is never read. The popup opens
        // before the rest of the screen setup runs.
        if(mBundle != null && mBundle.containsKey("success")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View custom_layout = inflater.inflate(R.layout.popup_validate_payment, null);
            builder.setView(custom_layout);

            Button btDismiss = custom_layout.findViewById(R.id.btDismiss);
            // The lambda reads the alertDialog field when clicked, not when created, so it
            // dismisses the dialog assigned a few lines below.
            btDismiss.setOnClickListener(v -> {
                alertDialog.dismiss();
            });

            alertDialog = builder.create();
            // With both cancel paths turned off, the dismiss button is the only way to close this
            // popup.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // A transparent window background leaves only the inflated layout visible, without the
            // dialog's default background.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.show();
        }

        // Opens the top-up screen with a slide-left transition, without finishing this one.
        btAddCard.setOnClickListener(view -> {
            Intent intent = new Intent(mContext,TopupPaymentActivity.class);
            startActivity(intent);
            Bungee.slideLeft(mContext);
        });
        creditNumber = findViewById(R.id.creditNumber);
        creditNumber.setTypeface(DartTextUtils.setFontMuliLight());
        bgBlack = findViewById(R.id.bgBlack);
        selectCash = findViewById(R.id.selectCash);
        selectCard = findViewById(R.id.selectCard);
        constCash = findViewById(R.id.constCash);
        constCredit = findViewById(R.id.constCredit);

        // Reads the choice that setPaymentMethod saves to SQLite (where the booking screens read it).
        paymentSelected = AppActivity.getInstance().getDbHelper().getPaymentMethod();

        // A stored 0 gets the same cash state as a stored 1, so the screen starts with cash
        // highlighted in both cases.
        if(paymentSelected == 0){
            selectedPayment = 1;
            // setPressed gives the row its pressed look. The two marker images swap between the
            // green and grey drawables to show which row is chosen.
            constCash.setPressed(true);
            constCredit.setPressed(false);
            selectCash.setBackgroundResource(R.drawable.choosegreen);
            selectCard.setBackgroundResource(R.drawable.choosegrey);
        }else if (paymentSelected == 1){
            selectedPayment = 1;
            constCash.setPressed(true);
            constCredit.setPressed(false);
            selectCash.setBackgroundResource(R.drawable.choosegreen);
            selectCard.setBackgroundResource(R.drawable.choosegrey);
        }else if (paymentSelected == 2){
            selectedPayment = 2;
            constCash.setPressed(false);
            constCredit.setPressed(true);
            selectCash.setBackgroundResource(R.drawable.choosegrey);
            selectCard.setBackgroundResource(R.drawable.choosegreen);
        }

        // Cash can be picked at any time with no server check. Credit has no listener at this
        // point and only gets one in the credit response below.
        constCash.setOnClickListener(view -> {
            selectedPayment = 1;
            constCash.setPressed(true);
            constCredit.setPressed(false);
            selectCash.setBackgroundResource(R.drawable.choosegreen);
            selectCard.setBackgroundResource(R.drawable.choosegrey);
            Toast.makeText(mContext,"Cash Payment selected.", Toast.LENGTH_SHORT).show();
        });

        // Load the rider's credit; credit payment needs a balance of at least 5
        RetrofitUtils retrofitUtils = new RetrofitUtils();

        // The request carries the API key string resource and the user id from the DB helper,
        // converted to an Integer.
        RiderCreditRequest request = new RiderCreditRequest(getString(R.string.api_key),Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()));

        // enqueue returns at once and runs the callback later on the main thread, so until it
        // does, tapping the credit row does nothing.
        retrofitUtils.getClient().riderCredit(request).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond respond = response.body();
                if(response.code()==200){
                    // For a credit of 12.5 this shows "$12.50". The default locale decides the
                    // decimal mark, so some locales show "$12,50".
                    creditNumber.setText("$".concat(String.format(Locale.getDefault(),"%.2f",respond.getCredit())));
                    // The threshold is strict. A credit of 4.99 opens the insufficient-credit
                    // popup on tap, while exactly 5 takes the else branch and lets credit be
                    // selected.
                    if(respond.getCredit() < 5){
                        constCredit.setOnClickListener(view -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View custom_layout = inflater.inflate(R.layout.popup_insufficient_credit, null);
                            builder.setView(custom_layout);

                            // Use cash switches the selection to cash and closes the popup.
                            // Closing the popup any other way leaves selectedPayment as it was,
                            // which can still be 2 if credit was the stored choice.
                            Button btUseCash = custom_layout.findViewById(R.id.btUseCash);
                            btUseCash.setOnClickListener(view1 -> {
                                selectedPayment = 1;
                                constCash.setPressed(true);
                                constCredit.setPressed(false);
                                selectCash.setBackgroundResource(R.drawable.choosegreen);
                                selectCard.setBackgroundResource(R.drawable.choosegrey);
                                alertDialog.dismiss();
                            });

                            // Each tap builds a new dialog and overwrites the alertDialog field,
                            // which the button above then dismisses.
                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            alertDialog.show();
                        });
                    }else{
                        // A touch listener runs on every event of a gesture, such as down, move
                        // and up. It acts on the up event only, and consumes each event by
                        // returning true.
                        constCredit.setOnTouchListener((view, motionEvent) -> {
                                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                                    return true;
                                }
                                selectedPayment = 2;
                                constCash.setPressed(false);
                                constCredit.setPressed(true);
                                selectCash.setBackgroundResource(R.drawable.choosegrey);
                                selectCard.setBackgroundResource(R.drawable.choosegreen);
                                Toast.makeText(mContext,"Credit Payment selected.", Toast.LENGTH_SHORT).show();
                            return true;
                        });
                    }
                }else{
                    // On a non-200 code, as on a network failure, the credit row gets no listener,
                    // so credit can't be chosen on this visit. A stored credit choice still stays
                    // selected.
                    Toast.makeText(PaymentActivity.this,"error",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(PaymentActivity.this,"Failed to connect to server..",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        if (mToggle != null && mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts ProfileActivity on top of this screen, which stays open.
     */
    public void gotoProfile(View v) {

        Intent nextActivityIntent = new Intent(this, ProfileActivity.class);
        startActivity(nextActivityIntent);


    }
    /**
     * Starts a new PickupActivity without finishing this one, then saves the choice. Any value
     * other than 1 takes the else branch. So a selectedPayment still at 0 (a stored value outside
     * 0 to 2) enables the credit row and is saved as "0".
     */
    public void gotoPrevious(View v) {
        Intent intent = new Intent(mContext,PickupActivity.class);
        startActivity(intent);
        if(selectedPayment == 1){
            constCredit.setEnabled(false);
            constCash.setEnabled(true);
        }else {
            constCredit.setEnabled(true);
            constCash.setEnabled(false);
        }
        setPaymentMethod(String.valueOf(selectedPayment));
        Bungee.slideRight(mContext);
    }

    /**
     * The inherited back handling runs first. Then the same steps as gotoPrevious follow:
     * PickupActivity is started and the choice is saved.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(mContext,PickupActivity.class);
        startActivity(intent);
        if(selectedPayment == 1){
            constCredit.setEnabled(false);
            constCash.setEnabled(true);
        }else {
            constCredit.setEnabled(true);
            constCash.setEnabled(false);
        }
        setPaymentMethod(String.valueOf(selectedPayment));
        Bungee.slideRight(mContext);
    }

    /**
     * THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks instead of waiting in the
     * default serial queue. The call returns before the save finishes, while navigation is already
     * under way.
     */
    private void setPaymentMethod(String paymentMethod) {
        new SetPaymentMethodTask(paymentMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
