/*
 * Runs the top-up screen. From here the rider opens the credit top-up screen or redeems a voucher
 * code in a pop-up dialog. The voucher code, the api key and the stored user id go to the server
 * through Retrofit. The reply's status field decides the message colour, and on status 1 a Timer
 * and a main-thread Handler open the pickup screen after a delay. The back arrow and the back key
 * both use the launch extras to choose the previous screen. If a "type" extra is present, all
 * booking extras are passed on to the summary screen.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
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
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class TopupPaymentActivity extends CustomActivity {

    WebView webview;
    TextView voucherTxt, creditTxt;
    ConstraintLayout constCredit, constVoucher;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    Bundle mBundle;
    SpinKitView spin_kit;
    private Context mContext;
    /**
     * Created with the activity, on the main thread, so work posted from the Timer's background
     * thread runs on the UI thread and may touch views and start activities.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * The Timer and its task are shared by the voucher reply and stopTimer, so a new schedule or
     * onDestroy can cancel the one before.
     */
    private TimerTask mTt1;
    private Timer mTimer1;
    ImageView ivInfoIcon;
    SpinKitView spinKitView;
    ImageView creditIcon, voucherIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_payment);
        mContext = this;
        // May be null when the screen is opened without extras, which gotoPrevious and
        // onBackPressed rely on to choose PaymentActivity.
        mBundle = getIntent().getExtras();
        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.INVISIBLE);
        // One typeface loaded from the app assets is used for both option labels.
        Typeface myCustomfont = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        webview = findViewById(R.id.webView);
        creditTxt = findViewById(R.id.creditTxt);
        creditTxt.setTypeface(myCustomfont);
        voucherTxt = findViewById(R.id.voucherTxt);
        voucherTxt.setTypeface(myCustomfont);
        constCredit = findViewById(R.id.constCredit);
        constCredit.setOnClickListener(v -> {
            startActivity(new Intent(mContext, CreditTopupActivity.class));
            Bungee.slideLeft(mContext);
        });

        ivInfoIcon = findViewById(R.id.infoIcon);
        // The info icon is loaded through Picasso with a grayscale transform, so it shows in grey
        // whatever the drawable's own colours.
        Picasso.get().load(R.drawable._spinfo).transform(new GrayscaleTransformation()).into(ivInfoIcon);

        constVoucher = findViewById(R.id.constVoucher);

        constVoucher.setOnClickListener(v -> {
            fireRedeemVoucherDialog();

        });

    }

    /**
     * Builds a new dialog on each call and stores it in the alertDialog field, which the Cancel
     * button dismisses. The Apply button both attaches a watcher and sends the redeem request.
     */
    private void fireRedeemVoucherDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.popup_redeem_voucher, null);
        builder.setView(dialoglayout);

        Button btnApply = dialoglayout.findViewById(R.id.btApply);
        TextView message = dialoglayout.findViewById(R.id.message);
        EditText editBox1 = dialoglayout.findViewById(R.id.editBox1);
        SpinKitView spin_kit = dialoglayout.findViewById(R.id.spin_kit);
        spin_kit.setVisibility(View.INVISIBLE);
        // The text watcher is attached when Apply is tapped, so it only checks later edits. Each
        // tap adds one more watcher to the box.
        btnApply.setOnClickListener(v -> {
            editBox1.addTextChangedListener(new TextWatcher() {
                public void
                afterTextChanged(Editable s) {
                    // When the box becomes empty, the field error, the red border and a red
                    // message are set. Once text is typed again only the field error is cleared,
                    // while the border and message stay as they were.
                    if (editBox1.getText().toString().isEmpty()) {
                        editBox1.setError("Please enter Voucher.");
                        editBox1.setBackgroundResource(R.drawable.edit_box_red);
                        message.setText("Please enter Voucher.");
                        message.setTextColor(Color.RED);
                    } else {
                        editBox1.setError(null);
                    }
                }
                public void      beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void     onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            RetrofitUtils utils = new RetrofitUtils();
            // The request carries the string-resource api key, the user id from the local database
            // read as an Integer, and the raw, untrimmed box text, which may be empty.
            RedeemVoucherRequest voucherRequest = new RedeemVoucherRequest(getString(R.string.api_key),
                    Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()),
                    editBox1.getText().toString());
            utils.getClient().redeemVoucher(voucherRequest).enqueue(new Callback<RedeemVoucherRespond>() {
                @Override
                public void onResponse(Call<RedeemVoucherRespond> call, Response<RedeemVoucherRespond> redeemVoucherRespond) {
                    RedeemVoucherRespond voucherRespond = redeemVoucherRespond.body();
                    // The body is read only when the HTTP code is exactly 200. Any other code,
                    // including other 2xx codes, falls through to the generic toast.
                    if(redeemVoucherRespond.code() == 200) {
                        TextView message = dialoglayout.findViewById(R.id.message);
                        EditText text = dialoglayout.findViewById(R.id.editBox1);
                        String msg = voucherRespond.getMessage();
                        int status = voucherRespond.getStatus();
                        // Status 1 means success: the server message is shown in green, the border
                        // is reset and the dialog's spinner starts. Status 2 and any other value
                        // both show the server message in red with a red border.
                        if (voucherRespond.getStatus() == 1) {
                            message.setText(voucherRespond.getMessage());
                            message.setVisibility(View.VISIBLE);
                            text.setBackgroundResource(R.drawable.edit_box);
                            message.setTextColor(Color.GREEN);

                            spin_kit.setVisibility(View.VISIBLE);
                            // After a short delay, move on to the pickup screen
                            stopTimer();
                            mTimer1 = new Timer();
                            mTt1 = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs the navigation on the main thread through
                                    // mTimerHandler, because the TimerTask runs on the Timer's own
                                    // thread.
                                    mTimerHandler.post(() -> {
                                        Intent intent = new Intent(mContext, PickupActivity.class);
                                        startActivity(intent);
                                        // Cancelling here ends the repeating schedule after the
                                        // first run.
                                        stopTimer();
                                        spin_kit.setVisibility(View.INVISIBLE);
                                    });
                                }

                            };
                            // The first run comes 2000 ms after scheduling, and later runs would
                            // follow every 1000 ms until stopTimer cancels the timer.
                            mTimer1.schedule(mTt1, 2000, 1000);

                        } else if (voucherRespond.getStatus() == 2) {
                            message.setText(voucherRespond.getMessage());
                            text.setBackgroundResource(R.drawable.edit_box_red);
                            message.setTextColor(Color.RED);
                            message.setVisibility(View.VISIBLE);
                        } else {
                            message.setText(voucherRespond.getMessage());
                            text.setBackgroundResource(R.drawable.edit_box_red);
                            message.setTextColor(Color.RED);
                            message.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<RedeemVoucherRespond> call, Throwable t) {
                    // A network failure is printed and shown as a generic toast.
                    System.out.println(t.toString());
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                }
            });
        });
        Button btnCancel = dialoglayout.findViewById(R.id.btCancel);
        btnCancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        // The alertDialog field is set before show, so the Cancel listener above finds the current
        // dialog when it is tapped.
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Safe to call before any timer exists. A Timer that has been cancelled cannot be scheduled
     * again, so a new one is always created before scheduling.
     */
    private void stopTimer() {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // Drops a navigation that was already posted but had not yet run, so PickupActivity is not
        // started after this screen is destroyed.
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Click handler for the back arrow, with the same logic as onBackPressed. With extras and a
     * "type" key it goes to the summary screen. With no extras it goes to PaymentActivity. With
     * extras but no "type", no screen is started and this activity only finishes.
     */
    public void gotoPrevious(View view) {
        if (mBundle != null) {
            if (mBundle.containsKey("type")) {
                toSummaryintent();
            }
        } else {
            startActivity(new Intent(mContext, PaymentActivity.class));
        }
        Bungee.slideRight(mContext);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it starts the chosen screen, plays the slide-right
        // transition and then finishes this activity.
        if (mBundle != null) {
            if (mBundle.containsKey("type")) {
                toSummaryintent();
            }
        } else {
            startActivity(new Intent(mContext, PaymentActivity.class));
        }
        Bungee.slideRight(mContext);
        finish();
    }

    /**
     * Copies the booking extras one by one to ChangePaymentActivity. Keys that are missing arrive
     * as 0, 0.0 or null, except "package", which defaults to an empty string.
     */
    private void toSummaryintent() {
        Intent intent = new Intent(mContext, ChangePaymentActivity.class);
        intent.putExtra("quote_id", mBundle.getInt("quote_id"));
        intent.putExtra("name", mBundle.getString("name"));
        intent.putExtra("dName", mBundle.getString("dName"));
        intent.putExtra("type", mBundle.getString("type"));
        intent.putExtra("latitude", mBundle.getDouble("latitude"));
        intent.putExtra("longitude", mBundle.getDouble("longitude"));
        intent.putExtra("dLatitude", mBundle.getDouble("dLatitude"));
        intent.putExtra("dLongitude", mBundle.getDouble("dLongitude"));
        intent.putExtra("selectedPayment", mBundle.getInt("selectedPayment"));
        intent.putExtra("selectedDate", mBundle.getString("selectedDate"));
        intent.putExtra("timeToTaxi", mBundle.getString("timeToTaxi"));
        intent.putExtra("timeToCar", mBundle.getString("timeToCar"));
        intent.putExtra("noteTv", mBundle.getString("noteTv"));
        intent.putExtra("taxi", mBundle.getDouble("taxi"));
        intent.putExtra("car", mBundle.getDouble("car"));
        intent.putExtra("around", mBundle.getDouble("around"));
        intent.putExtra("xl", mBundle.getDouble("xl"));
        intent.putExtra("globalNotes", mBundle.getString("globalNotes"));
        intent.putExtra("globalPax", mBundle.getInt("globalPax"));
        intent.putExtra("globalBag", mBundle.getInt("globalBag"));
        intent.putExtra("duration", mBundle.getInt("duration"));
        intent.putExtra("country_brunei", mBundle.getInt("country_brunei"));
        intent.putExtra("tt", mBundle.getInt("tt"));
        intent.putExtra("kb", mBundle.getInt("kb"));
        intent.putExtra("package", mBundle.getString("package", ""));
        intent.putExtra("stl", mBundle.getDouble("stl"));
        intent.putExtra("globalBabySeat", mBundle.getInt("globalBabySeat"));
        startActivity(intent);
    }

    /**
     * Does no work: doInBackground returns null at once.
     */
    static class redeemVoucherAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
