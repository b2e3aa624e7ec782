/*
 * Lets a rider top up through one of two popups and then either open the payment screen or go back
 * to the previous payment step. onCreate copies the trip details from the launching intent's
 * extras into fields and wires two tappable panels. The credit panel only shows an informational
 * dialog. The voucher panel shows a dialog whose Apply button sends the typed code to the redeem
 * endpoint, colours the reply, and on success starts PaymentActivity after a timer delay.
 * gotoPrevious and onBackPressed both rebuild an intent to ChangePaymentXLActivity from the
 * original extras and save the selected payment method before finishing.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRequest;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRespond;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Trip data arrives only through the intent extras, so the activity requires that it was started
 * with a non-null extras Bundle; onCreate and both back paths dereference it without a check.
 */
public class TopupXLPaymentActivity extends CustomActivity {

    ImageView creditIcon, voucherIcon;
    TextView creditTxt, voucherTxt;
    /**
     * Created during activity construction, so it is bound to the main thread's looper; the timer
     * task posts through it so that the activity start and view changes happen on the UI thread
     * rather than on the Timer's own thread.
     */
    private Handler mTimerHandler = new Handler();
    private Context mContext;
    Bundle mBundle;
    String credit;
    ConstraintLayout constCredit, constVoucher;
    /**
     * Shared by both popups and holds whichever dialog was created last; each dismiss button reads
     * this field when clicked, which works because the field is assigned before the dialog is
     * shown.
     */
    AlertDialog alertDialog;
    /**
     * Payment method chosen on the earlier screen, read from the extras and handed back unchanged
     * to ChangePaymentXLActivity and to shared preferences when leaving.
     */
    int selectedPayment = 0;
    AlertDialog.Builder builder;
    SpinKitView spinKitView;
    int quote_id;
    String name,dName,type,selectedDate, timeToTaxi, timeToCar;
    int globalBag = 0, globalPax = 0, duration;
    Double latitude,longitude,dLatitude,dLongitude, car, taxi, around, xl;
    Double dcp;
    int use_wallet;
    int bn, tt, kb;
    SpinKitView spin_kit;
    /**
     * Together with mTt1, this holds the one-shot delayed launch of PaymentActivity after a
     * successful redeem, so that stopTimer can cancel it from the posted runnable.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    String globalNotes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_payment);
        mContext = this;
        mBundle = getIntent().getExtras();


        // The font is loaded from the assets folder on every onCreate and applied only to the two
        // panel labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");


        creditTxt = findViewById(R.id.creditTxt);

        creditTxt.setTypeface(typeface);
        voucherTxt = findViewById(R.id.voucherTxt);
        voucherTxt.setTypeface(typeface);


        // Missing keys do not fail: getInt and getDouble return 0 and getString returns null, so a
        // caller that omits a value silently gets zero or null in these fields.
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
        around = mBundle.getDouble("around");

        globalNotes = mBundle.getString("globalNotes");
        globalPax = mBundle.getInt("globalPax");
        globalBag = mBundle.getInt("globalBag");
        timeToTaxi = mBundle.getString("timeToTaxi");
        timeToCar = mBundle.getString("timeToCar");
        duration = mBundle.getInt("duration");
        bn = mBundle.getInt("country_brunei");
        tt = mBundle.getInt("tt");
        kb = mBundle.getInt("kb");


        constCredit = findViewById(R.id.constCredit);

        // Opens a popup that only explains how to add a payment method; its single button closes
        // it and nothing is sent or changed.
        constCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.popup_add_payment, null);
                alertDialogBuilder.setView(dialogLayout);

                Button button = dialogLayout.findViewById(R.id.btDismiss);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });

                alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                // A transparent window background lets only the inflated layout's own drawable
                // show, so its shape is not boxed by the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });



        constVoucher = findViewById(R.id.constVoucher);
        // Builds the redeem popup each time the panel is tapped, so the input field, message text
        // and spinner always start fresh rather than keeping state from an earlier attempt.
        constVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.popup_redeem_voucher, null);
                alertDialogBuilder.setView(dialogLayout);

                Button button = dialogLayout.findViewById(R.id.btApply);
                EditText editBox1 = dialogLayout.findViewById(R.id.editBox1);
                TextView message = dialogLayout.findViewById(R.id.message);
                SpinKitView spin_kit = dialogLayout.findViewById(R.id.spin_kit);
                // The spinner stays hidden until a redeem succeeds, when it marks the pending move
                // to the payment screen.
                spin_kit.setVisibility(View.INVISIBLE);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {

                        // This watcher is attached when Apply is pressed, so empty-field warnings
                        // appear only while the user edits after a first Apply; an empty field
                        // when it goes blank turns the box red and repeats the warning in the
                        // message line.
                        editBox1.addTextChangedListener(new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {}
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {}
                            @Override
                            public void afterTextChanged(Editable s)
                            {
                                if (editBox1.getText().toString().isEmpty())
                                {
                                    editBox1.setError("Please enter Voucher.");
                                    editBox1.setBackgroundResource(R.drawable.edit_box_red);
                                    message.setText("Please enter Voucher.");
                                    message.setTextColor(Color.RED);
                                }
                                else
                                {
                                    editBox1.setError(null);
                                }
                            }
                        });

                        // The request carries the app's API key, the logged-in user's id parsed
                        // from the local database as an integer, and the current text of the box
                        // exactly as typed, so an empty code is still sent. Integer.valueOf throws
                        // if the stored id is not numeric.
                        new RetrofitUtils().getClient().redeemVoucher(new RedeemVoucherRequest(getString(R.string.api_key),Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),editBox1.getText().toString()))
                                .enqueue(new Callback<RedeemVoucherRespond>() {
                                    @Override
                                    public void onResponse(Call<RedeemVoucherRespond> call, Response<RedeemVoucherRespond> response) {

                                        RedeemVoucherRespond respond = response.body();

                                        // Only HTTP 200 reaches the status handling; any other
                                        // code just shows a generic toast and leaves the dialog as
                                        // it was.
                                        if (response.code() == 200) {

                                            TextView message = dialogLayout.findViewById(R.id.message);
                                            EditText editBox1 = dialogLayout.findViewById(R.id.editBox1);

                                            String str = respond.getMessage();
                                            int status = respond.getStatus();

                                            // Status 1 counts as a successful redeem and is shown
                                            // in green with the normal box background. Status 2
                                            // and every other value are shown in red with the
                                            // server's message, so the user sees why the code was
                                            // refused.
                                            if (respond.getStatus() == 1)
                                            {
                                                message.setText(respond.getMessage());
                                                message.setVisibility(View.VISIBLE);
                                                editBox1.setBackgroundResource(R.drawable.edit_box);
                                                message.setTextColor(Color.GREEN);
                                                spin_kit.setVisibility(View.VISIBLE);

                                                // Open the payment screen after a short delay
                                                mTimer1 = new Timer();
                                                mTt1 = new TimerTask()
                                                {
                                                    public void run()
                                                    {
                                                        // TimerTask.run executes on the Timer's background
                                                        // thread, so the work is re-posted to the
                                                        // main-thread handler before touching views or
                                                        // starting an activity.
                                                        mTimerHandler.post(new Runnable()
                                                        {
                                                            public void run()
                                                            {

                                                                Intent intent = new Intent(mContext, PaymentActivity.class);
                                                                startActivity(intent);
                                                                // Cancelling here, after the first run, turns the
                                                                // repeating schedule into a single launch of
                                                                // PaymentActivity.
                                                                stopTimer();
                                                                spin_kit.setVisibility(View.INVISIBLE);

                                                            }
                                                        });
                                                    }
                                                };

                                                // The first run comes 2000 ms after a successful
                                                // reply, which leaves the green message on screen
                                                // for two seconds. The 500 ms period matters only if
                                                // the timer is not cancelled before the next tick.
                                                mTimer1.schedule(mTt1, 2000, 500);
                                            }
                                            else if (respond.getStatus() == 2)
                                            {
                                                message.setText(respond.getMessage());
                                                editBox1.setBackgroundResource(R.drawable.edit_box_red);
                                                message.setTextColor(Color.RED);
                                                message.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                message.setText(respond.getMessage());
                                                editBox1.setBackgroundResource(R.drawable.edit_box_red);
                                                message.setTextColor(Color.RED);
                                                message.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            // Reached for any non-200 reply, for example 401 or
                                            // 500; the server's body is not read in this case.
                                            Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // Network or parse failures are printed and shown as a
                                    // generic toast.
                                    @Override
                                    public void onFailure(Call<RedeemVoucherRespond> call, Throwable t) {
                                        System.out.println(t.toString());
                                        Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                });

                // Cancel closes the redeem popup through the shared alertDialog field, which at
                // that point holds this dialog.
                Button button1 = dialogLayout.findViewById(R.id.btCancel);

                button1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });

                // Cancelable and touch-outside dismissal let the user leave the popup without
                // pressing Cancel; a pending request may still complete later and update the
                // detached views.
                alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

    }




    /**
     * Safe to call when no redeem has succeeded yet, since mTimer1 is then null. cancel stops
     * future runs, and purge drops the cancelled task from the timer's queue.
     */
    private void stopTimer() {
        if(mTimer1 != null){
            mTimer1.cancel();
            mTimer1.purge();
        }
    }
    /**
     * Called from the layout's back control. It rebuilds the previous screen from the original
     * extras rather than from the fields, except selectedPayment, which comes from the field. Only
     * these keys go back; car, taxi, around, duration and the three region flags are not
     * forwarded.
     */
    public  void gotoPrevious(View view){

        Bundle b = getIntent().getExtras();

        Intent intent = new Intent(mContext,ChangePaymentXLActivity.class);

        intent.putExtra("quote_id",b.getInt("quote_id"));
        intent.putExtra("name",b.getString("name"));
        intent.putExtra("dName",b.getString("dName"));
        intent.putExtra("type",b.getString("type"));
        intent.putExtra("latitude",b.getDouble("latitude"));
        intent.putExtra("longitude",b.getDouble("longitude"));
        intent.putExtra("dLatitude",b.getDouble("dLatitude"));
        intent.putExtra("dLongitude",b.getDouble("dLongitude"));
        intent.putExtra("selectedPayment",selectedPayment);
        intent.putExtra("selectedDate",b.getString("selectedDate"));
        intent.putExtra("timeToTaxi",b.getString("timeToTaxi"));
        intent.putExtra("timeToCar",b.getString("timeToCar"));
        // noteTv is read straight from the incoming extras and never stored in a field here, so it
        // is passed through as received, or null if absent.
        intent.putExtra("noteTv",b.getString("noteTv"));
        intent.putExtra("xl",b.getDouble("xl"));
        intent.putExtra("globalNotes",b.getString("globalNotes"));
        intent.putExtra("globalPax",b.getInt("globalPax"));
        intent.putExtra("globalBag",b.getInt("globalBag"));

        // The preference file name comes from a string resource, so any screen that reads
        // selectedPayment back must use the same resource name and MODE_PRIVATE.
        final String sharedPrefFile =
                mContext.getString(R.string.my_pref);

        SharedPreferences preferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("selectedPayment",selectedPayment);
        // apply writes asynchronously, so the next activity may start before the value reaches
        // disk; the in-memory preferences are updated at once.
        editor.apply();

        startActivity(intent);
        finish();
        Bungee.slideRight(mContext);

    }

    /**
     * The system back button follows the same path as gotoPrevious. It does not call super, so the
     * default back behaviour never runs; this activity is closed by finish after starting
     * ChangePaymentXLActivity, with a slide-right transition.
     */
    @Override
    public void onBackPressed() {

        Bundle b = getIntent().getExtras();

        Intent intent = new Intent(mContext,ChangePaymentXLActivity.class);

        intent.putExtra("quote_id",b.getInt("quote_id"));
        intent.putExtra("name",b.getString("name"));
        intent.putExtra("dName",b.getString("dName"));
        intent.putExtra("type",b.getString("type"));
        intent.putExtra("latitude",b.getDouble("latitude"));
        intent.putExtra("longitude",b.getDouble("longitude"));
        intent.putExtra("dLatitude",b.getDouble("dLatitude"));
        intent.putExtra("dLongitude",b.getDouble("dLongitude"));
        intent.putExtra("selectedPayment",selectedPayment);
        intent.putExtra("selectedDate",b.getString("selectedDate"));
        intent.putExtra("timeToTaxi",b.getString("timeToTaxi"));
        intent.putExtra("timeToCar",b.getString("timeToCar"));
        intent.putExtra("noteTv",b.getString("noteTv"));
        intent.putExtra("xl",b.getDouble("xl"));
        intent.putExtra("globalNotes",b.getString("globalNotes"));
        intent.putExtra("globalPax",b.getInt("globalPax"));
        intent.putExtra("globalBag",b.getInt("globalBag"));

        final String sharedPrefFile =
                mContext.getString(R.string.my_pref);

        SharedPreferences preferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("selectedPayment",selectedPayment);
        editor.apply();

        startActivity(intent);
        finish();
        Bungee.slideRight(mContext);

    }
}
