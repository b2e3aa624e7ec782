/*
 * Lets a rider pick a top-up amount, loads a payment page in a WebView for that amount, and takes
 * the payment result back from the page through a JavaScript bridge. The fixed-amount boxes set
 * selectedPackage directly, and the hundred box opens a dialog for a typed amount; both paths end
 * in purchasePackage, which swaps the amount screen for the WebView. When page script calls the
 * bridge's test method with JSON, the fields are copied into activity fields and a
 * HangingBalanceObject, which is saved locally and then posted by TopUpCreditAsyncTask. The task's
 * result routes to a success screen, a support alert or a restart of this activity, and the static
 * isBackPressedAllowed flag blocks back navigation while the post is running.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.AsyncTasks.notifyDartSupportServerFailApiTask;
import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.HangingBalanceObject;
import com.zenrinex.darttaxi.rider.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class CreditTopupActivity extends CustomActivity {

    /**
     * Static, so it is shared by every instance. It is false from the moment the bridge starts the
     * server task until that task's onPostExecute, and while false both gotoPrevious and
     * onBackPressed do nothing.
     */
    static boolean isBackPressedAllowed = true;

    /**
     * purchasePackage appends the amount to this as a query parameter, and isPaymentPage compares
     * page hosts against its host.
     */
    private static final String PAYMENT_URL = "https://payment-uat.example";

    //DECLARE XML ELEMENT
    TextView fivebox, tenbox, twentybox, thirtybox, fiftybox, hundredBox, tvProgressBar;
    Button btTopUp;
    private Context mContext;
    WebView webview;
    private ProgressBar progressBar;
    ConstraintLayout constraintLayout, mainLayout;
    Bundle mBundle;
    notifyDartSupportServerFailApiTask notifyTask;
    //DECLARE GLOBAL VARIABLES
    String amountPurchased = null;
    /**
     * Whole-dollar amount sent to the payment page; 0 means nothing is chosen, which the top-up
     * button rejects. It is set to 5, 10, 20, 30 or 50 by the boxes, to the typed value by the
     * other-amount dialog, or to the "selectedPackage" extra after a failed payment.
     */
    int selectedPackage = 0;
    double packageSubmitted;
    /**
     * Read only as the fallback value when the stored "user_id" preference is missing.
     */
    String riderID;

    public TextView data;
    JSONObject jsonObject;

    //retrieve json end data
    String acquirerCode = "", acquirerMessage = "", amount = "", cardNumber = "", gatewayCode = "", receipt = "", result = "";
    /**
     * These values and the string fields above are written by the bridge's test method and read
     * again by alertDartSupport. If parsing stops partway, the fields not yet reached keep their
     * previous values.
     */
    int responseCode = 0, transactionID = 0;

    //dismiss dialog
    AlertDialog.Builder builder;
    /**
     * Holds whichever dialog was opened last: the failure notice, the other-amount dialog or the
     * support dialog. Each dismiss listener closes whatever this field points to when it is
     * clicked.
     */
    AlertDialog alertDialog;
    /**
     * Rider id from preferences, stamped on every payment record and support report.
     */
    String globalRider;
    /**
     * Becomes true after the first page finishes loading and is never reset here, so only the
     * first load hides the WebView behind the spinner.
     */
    boolean isPageLoaded = false;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_topup);
        mContext = this;
        mBundle = getIntent().getExtras();
        mainLayout = findViewById(R.id.mainLayout);
        // Reads "user_id" from the app's private preference file; at this point riderID has not
        // been assigned, so a missing key yields that field's default.
        SharedPreferences pref = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String rider_id = pref.getString("user_id", riderID);

        //Get progress bar
        progressBar = findViewById(R.id.spin_kit);
        // The spinner overlay starts hidden; TopUpCreditAsyncTask.onPreExecute shows it, and
        // bpgsWebView toggles the spinner during the first page load.
        progressBar.setVisibility(View.GONE);
        tvProgressBar = findViewById(R.id.tvProgressBar);
        tvProgressBar.setVisibility(View.GONE);
        constraintLayout = findViewById(R.id.progressBarLayout);
        constraintLayout.setVisibility(View.GONE);
        globalRider = rider_id;
        editor.apply();


        data = findViewById(R.id.fetcheddata);

        // textbox for each amount available
        fivebox = findViewById(R.id.fiveBox);
        tenbox = findViewById(R.id.tenBox);
        twentybox = findViewById(R.id.twentyBox);
        thirtybox = findViewById(R.id.thirtyBox);
        fiftybox = findViewById(R.id.fiftyBox);
        hundredBox = findViewById(R.id.hundredBox);
        btTopUp = findViewById(R.id.btTopUp);

        // The "fail" extra is put by alertRiderPaymentFailed when it restarts this activity. In
        // that case the previous amount is restored, a failure notice is shown, and the payment
        // page is reopened straight away with the same amount.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("fail")) {
                selectedPackage = getIntent().getExtras().getInt("selectedPackage");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Objects.requireNonNull(inflater);
                View view = inflater.inflate(R.layout.popup_invalidate_payment, null);

                builder.setView(view);
                Button btDismiss = view.findViewById(R.id.btDismiss);

                btDismiss.setOnClickListener(v -> {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });


                // Back and outside touches are disabled, so the notice closes only through its
                // dismiss button while the page loads behind it.
                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                purchasePackage();
            }
        }


        // Each fixed-amount handler sets the amount, marks only its own box as selected and resets
        // the other five boxes, so at most one box looks selected. It also gives the top-up button
        // its active style.
        fivebox.setOnClickListener(v -> {
            selectedPackage = 5;
            fivebox.setPressed(true);
            fivebox.setBackgroundResource(R.drawable.select_package);
            tenbox.setPressed(false);
            tenbox.setBackgroundResource(R.drawable.unselect_package);
            twentybox.setPressed(false);
            twentybox.setBackgroundResource(R.drawable.unselect_package);
            thirtybox.setPressed(false);
            thirtybox.setBackgroundResource(R.drawable.unselect_package);
            fiftybox.setPressed(false);
            fiftybox.setBackgroundResource(R.drawable.unselect_package);
            hundredBox.setPressed(false);
            hundredBox.setBackgroundResource(R.drawable.unselect_package);
            btTopUp.setBackgroundResource(R.drawable.yellow_feed_button);
        });


        tenbox.setOnClickListener(v -> {
            selectedPackage = 10;
            fivebox.setPressed(false);
            fivebox.setBackgroundResource(R.drawable.unselect_package);
            tenbox.setPressed(true);
            tenbox.setBackgroundResource(R.drawable.select_package);
            twentybox.setPressed(false);
            twentybox.setBackgroundResource(R.drawable.unselect_package);
            thirtybox.setPressed(false);
            thirtybox.setBackgroundResource(R.drawable.unselect_package);
            fiftybox.setPressed(false);
            fiftybox.setBackgroundResource(R.drawable.unselect_package);
            hundredBox.setPressed(false);
            hundredBox.setBackgroundResource(R.drawable.unselect_package);
            btTopUp.setBackgroundResource(R.drawable.yellow_feed_button);
        });

        twentybox.setOnClickListener(v -> {
            selectedPackage = 20;
            fivebox.setPressed(false);
            fivebox.setBackgroundResource(R.drawable.unselect_package);
            tenbox.setPressed(false);
            tenbox.setBackgroundResource(R.drawable.unselect_package);
            twentybox.setPressed(true);
            twentybox.setBackgroundResource(R.drawable.select_package);
            thirtybox.setPressed(false);
            thirtybox.setBackgroundResource(R.drawable.unselect_package);
            fiftybox.setPressed(false);
            fiftybox.setBackgroundResource(R.drawable.unselect_package);
            hundredBox.setPressed(false);
            hundredBox.setBackgroundResource(R.drawable.unselect_package);
            btTopUp.setBackgroundResource(R.drawable.yellow_feed_button);
        });

        thirtybox.setOnClickListener(v -> {
            selectedPackage = 30;
            fivebox.setPressed(false);
            fivebox.setBackgroundResource(R.drawable.unselect_package);
            tenbox.setPressed(false);
            tenbox.setBackgroundResource(R.drawable.unselect_package);
            twentybox.setPressed(false);
            twentybox.setBackgroundResource(R.drawable.unselect_package);
            thirtybox.setPressed(true);
            thirtybox.setBackgroundResource(R.drawable.select_package);
            fiftybox.setPressed(false);
            fiftybox.setBackgroundResource(R.drawable.unselect_package);
            hundredBox.setPressed(false);
            hundredBox.setBackgroundResource(R.drawable.unselect_package);
            btTopUp.setBackgroundResource(R.drawable.yellow_feed_button);
        });

        fiftybox.setOnClickListener(v -> {
            selectedPackage = 50;
            fivebox.setPressed(false);
            fivebox.setBackgroundResource(R.drawable.unselect_package);
            tenbox.setPressed(false);
            tenbox.setBackgroundResource(R.drawable.unselect_package);
            twentybox.setPressed(false);
            twentybox.setBackgroundResource(R.drawable.unselect_package);
            thirtybox.setPressed(false);
            thirtybox.setBackgroundResource(R.drawable.unselect_package);
            fiftybox.setPressed(true);
            fiftybox.setBackgroundResource(R.drawable.select_package);
            hundredBox.setPressed(false);
            hundredBox.setBackgroundResource(R.drawable.unselect_package);
            btTopUp.setBackgroundResource(R.drawable.yellow_feed_button);
        });

        // This box sets no amount itself; it opens the free-entry dialog and leaves the other
        // boxes' styling unchanged.
        hundredBox.setOnClickListener(v -> fireBPGSOtherAmount());


        // With no amount chosen the rider gets a prompt and the button returns to its inactive
        // style; otherwise the payment page is loaded with selectedPackage.
        btTopUp.setOnClickListener(view -> {
            if (selectedPackage == 0) {
                Toast.makeText(mContext, "Please select package.", Toast.LENGTH_SHORT).show();
                btTopUp.setBackgroundResource(R.drawable.unselect_purchase);
            } else {
                //includes BPGS gateway
                purchasePackage();
                btTopUp.setEnabled(true);
                Bungee.slideRight(mContext);
            }
        });
    }

    /**
     * Shows a dialog where the rider types a custom amount; a valid entry closes the dialog and
     * starts the payment with that amount.
     */
    @SuppressLint("SetTextI18n")
    private void fireBPGSOtherAmount() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_other_amount, null);
        alertDialogBuilder.setView(dialogView);

        Button button_cancel = dialogView.findViewById(R.id.btCancel);
        Button button_submit = dialogView.findViewById(R.id.btApply);
        final EditText editBox1 = dialogView.findViewById(R.id.editBox1);
        final TextView txtMessage = dialogView.findViewById(R.id.message);


        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only prompts the rider. Otherwise the text is parsed as an int, and
                // values below 2 are refused: "1" shows the minimum-amount toast, while "15"
                // closes the dialog and loads the page with amount=15.
                if (!editBox1.getText().toString().isEmpty()) {
                    amountPurchased = editBox1.getText().toString();
                    selectedPackage = Integer.parseInt(amountPurchased);
                    if (selectedPackage < 2) {
                        Toast.makeText(mContext, "Invalid! Minimum top up is $2.00", Toast.LENGTH_SHORT).show();
                        button_submit.setEnabled(true);
                    } else {

                        // The dialog is closed before the page loads, and submit is disabled
                        // afterwards so a second tap cannot start another load.
                        alertDialog.dismiss();
                        purchasePackage();
                        button_submit.setEnabled(false);
                        Bungee.slideRight(mContext);
                    }

                } else {
                    Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show();
                    button_submit.setEnabled(true);
                }
            }
        });


        // Stored in the shared field so both the cancel listener and the submit listener close
        // this dialog through alertDialog.
        alertDialog = alertDialogBuilder.create();
        button_cancel.setOnClickListener(v -> alertDialog.dismiss());


        // Unlike the failure and support dialogs, this one can be closed with back or an outside
        // touch.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        //SET TRANSPARENT BACKGROUND
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }


    /**
     * Hides the amount screen and loads the payment page, for example selectedPackage 20 gives
     * PAYMENT_URL + "?amount=20". JavaScript and DOM storage are enabled, and the bridge is
     * registered as "Android" so page script can call Android.test(json). Each call registers the
     * bridge again and installs a new client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void purchasePackage() {
        mainLayout.setVisibility(View.GONE);
        webview = findViewById(R.id.bpgsWebview);
        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebViewClient(new bpgsWebView(progressBar));
        webview.loadUrl(PAYMENT_URL + "?amount=" + selectedPackage);

    }

    /**
     * True only when the URL uses https and its host equals PAYMENT_URL's host, ignoring case; a
     * null URL or a host that cannot be read gives false. The bridge uses this to ignore results
     * that arrive while the WebView shows any other site.
     */
    private boolean isPaymentPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        String paymentHost = Uri.parse(PAYMENT_URL).getHost();
        return "https".equalsIgnoreCase(page.getScheme()) && paymentHost != null && paymentHost.equalsIgnoreCase(page.getHost());
    }

    /**
     * Runs an inline script in the current page through a javascript: URL. The script stores the
     * scroll width in a local variable and logs a fixed string, and nothing is returned to the
     * app.
     */
    private void setJavascript() {
        final String code = new StringBuilder("javascript:( function () { var result = document.documentElement.scrollWidth; console.log('gatewayCode') } ) ()").toString();
        webview.loadUrl(code);
    }

    // page loading of WebView
    class bpgsWebView extends WebViewClient {

        /**
         * This is the activity's spinner, the same view that TopUpCreditAsyncTask shows and hides.
         */
        private ProgressBar progressBar;

        private bpgsWebView(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /**
         * Only before the first page finishes is the page swapped for the spinner; later
         * navigations keep the current page visible.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {


            if (!isPageLoaded) {
                progressBar.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is reloaded in this same WebView and reported as handled, so navigation
            // stays inside the app rather than opening a browser.
            view.loadUrl(url);
            return true;
        }

        @SuppressLint("SetTextI18n")
        @Override

        public void onPageFinished(WebView view, String url) {
            // Marks the first load as done, shows the page again and then runs setJavascript after
            // every finished load.
            super.onPageFinished(view, url);
            isPageLoaded = true;

            progressBar.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);


            setJavascript();

        }
    }

    // retrieve JS Interface
    class MyJavaScriptInterface {
        /**
         * Called by page script as Android.test(json), on a WebView thread rather than the UI
         * thread. Plain double quotes are stripped and &quot; becomes a single quote, so
         * {&quot;result&quot;:&quot;SUCCESS&quot;} turns into {'result':'SUCCESS'}, which
         * JSONObject accepts as single-quoted strings.
         */
        @JavascriptInterface
        public void test(String text) {

            text = text.replace("\"", "");
            text = text.replace("&quot;", "'");

            try {

                jsonObject = new JSONObject(text);

                // The codes and the result are lowercased and trimmed so the "success" check in
                // onPostExecute ignores case and spacing. A missing key throws JSONException,
                // which is only logged; the record below is still built from whatever the fields
                // now hold.
                acquirerCode = jsonObject.getString("acquirerCode").toLowerCase().trim();
                acquirerMessage = jsonObject.getString("acquirerMessage");
                amount = jsonObject.getString("amount");
                cardNumber = jsonObject.getString("cardNumber");
                gatewayCode = jsonObject.getString("gatewayCode").toLowerCase().trim();
                receipt = jsonObject.getString("receipt");
                responseCode = jsonObject.getInt("responseCode");
                result = jsonObject.getString("result").toLowerCase().trim();
                transactionID = jsonObject.getInt("transactionid");

            } catch (JSONException e) {
                e.printStackTrace();

            }

            // Moved to the UI thread because the WebView and the progress views are touched. A
            // callback that arrives while the WebView is not on the payment host is dropped here.
            runOnUiThread(() -> {

                if (webview == null || !isPaymentPage(webview.getUrl())) {
                    return;
                }

                HangingBalanceObject hbo = new HangingBalanceObject();
                hbo.setRiderId(globalRider);
                hbo.setAcquirerCode(acquirerCode);
                hbo.setAcquirerMsg(acquirerMessage);
                hbo.setAmt(amount);
                hbo.setCardNumber(cardNumber);
                hbo.setGatewayCode(gatewayCode);
                hbo.setReceipt(receipt);
                hbo.setResponseCode(String.valueOf(responseCode));
                hbo.setResult(result);
                hbo.setTransactionId(String.valueOf(transactionID));

                // The record is saved to the local database on a background thread before the
                // post, so it stays stored unless the server task later deletes it by receipt
                // after an HTTP 200.
                AsyncTask.execute(() -> AppActivity.getInstance().getDbHelper().addHangingBalanceRecord(hbo));

                // Back navigation is locked before the task starts and stays locked until its
                // onPostExecute.
                isBackPressedAllowed = false;
                new TopUpCreditAsyncTask(new WeakReference<>(CreditTopupActivity.this), new WeakReference<>(constraintLayout), new WeakReference<>(progressBar), new WeakReference<>(tvProgressBar), hbo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            });
        }
    }

    /**
     * Static and holding only weak references, so the task does not keep the activity strongly
     * reachable. It posts the single payment record passed to the constructor, not the execute
     * arguments.
     */
    static class TopUpCreditAsyncTask extends AsyncTask<HangingBalanceObject, Void, String> {
        private WeakReference<Context> contextRef;
        private WeakReference<ConstraintLayout> constraintLayoutRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<TextView> progressBarTvRef;
        private HangingBalanceObject hbo;
        private String responseMsg = null;
        /**
         * -99 means no response code has been read yet; any value other than 200 sends a
         * successful payment to the support alert.
         */
        private int response_code = -99;

        TopUpCreditAsyncTask(WeakReference<Context> contextRef, WeakReference<ConstraintLayout> constraintLayoutRef, WeakReference<ProgressBar> progressBarRef, WeakReference<TextView> progressBarTvRef, HangingBalanceObject hbo) {

            this.contextRef = contextRef;
            this.constraintLayoutRef = constraintLayoutRef;
            this.progressBarRef = progressBarRef;
            this.progressBarTvRef = progressBarTvRef;
            this.hbo = hbo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay, spinner and label; each get() expects the activity's views to
            // still be alive.
            constraintLayoutRef.get().setVisibility(View.VISIBLE);
            progressBarRef.get().setVisibility(View.VISIBLE);
            progressBarTvRef.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(HangingBalanceObject... hangingBalanceObjects) {

            // The payload combines the API key from resources, the Firebase token, the rider id
            // and every payment field. The id goes out as "transactionID", while the page sent it
            // as "transactionid".
            JSONObject jsonObject = new JSONObject();

            try {


                jsonObject.put("api_key", contextRef.get().getString(R.string.api_key));
                jsonObject.put("token", FirebaseInstanceId.getInstance().getToken());
                jsonObject.put("rider_id", hbo.getRiderId());
                jsonObject.put("acquirerCode", hbo.getAcquirerCode());
                jsonObject.put("acquirerMessage", hbo.getAcquirerMsg());
                jsonObject.put("amount", hbo.getAmt());
                jsonObject.put("cardNumber", hbo.getCardNumber());
                jsonObject.put("gatewayCode", hbo.getGatewayCode());
                jsonObject.put("receipt", hbo.getReceipt());
                jsonObject.put("responseCode", hbo.getResponseCode());
                jsonObject.put("result", hbo.getResult());
                jsonObject.put("transactionID", hbo.getTransactionId());

                DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.example/v1/riders/creditcard", jsonObject, true);
                responseMsg = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();

                response_code = dartHttpUrlConnectionRequest.getResponseCode();

                // Only a 200 removes the local record, matched by receipt; any other code leaves
                // it stored.
                if (response_code == 200) {
                    AppActivity.getInstance().getDbHelper().deleteHangingBalanceContent(hbo.getReceipt());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // This is the response body, or null if building the JSON failed before the request
            // ran.
            return responseMsg;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Hides the overlay and unlocks back navigation before routing. A gateway result other
            // than "success" always leads to the failed-payment path, whatever the server said. A
            // success with a non-empty body and code 200 opens the success screen, and any other
            // success, for example a body with code 500, raises the support alert.
            constraintLayoutRef.get().setVisibility(View.GONE);
            progressBarRef.get().setVisibility(View.GONE);
            progressBarTvRef.get().setVisibility(View.GONE);

            isBackPressedAllowed = true;


            if (hbo.getResult().toLowerCase().equals("success")) {
                if (!response.equals("")) {

                    if (response_code == 200) {
                        ((CreditTopupActivity) contextRef.get()).TopUpCreditSuccessful();
                    } else {
                        ((CreditTopupActivity) contextRef.get()).alertDartSupport();
                    }

                } else {
                    ((CreditTopupActivity) contextRef.get()).alertDartSupport();
                }
            } else {
                ((CreditTopupActivity) contextRef.get()).alertRiderPaymentFailed();
            }
        }
    }


    /**
     * Opens TopupPaymentActivity unless back navigation is locked; this activity is not finished.
     */
    public void gotoPrevious(View view) {
        if (isBackPressedAllowed) {
            startActivity(new Intent(mContext, TopupPaymentActivity.class));
            Bungee.slideRight(mContext);
        }
    }

    /**
     * Handles back in three stages: from the amount screen it opens TopupPaymentActivity, inside
     * the WebView it goes back through the page history, and at the first page it returns to the
     * amount screen. The super method is never called, so back never finishes this activity
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (isBackPressedAllowed) {
            if (mainLayout.getVisibility() == View.VISIBLE) {
                startActivity(new Intent(mContext, TopupPaymentActivity.class));
                Bungee.slideRight(mContext);

            } else if (webview.canGoBack()) {
                webview.goBack();
            } else {
                webview.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a new copy of this activity with the "fail" extra and the same amount, which makes
     * onCreate show the notice and reopen the payment page, then finishes this copy.
     */
    private void alertRiderPaymentFailed() {
        Toast.makeText(CreditTopupActivity.this, "Transaction Failed, Please try again.", Toast.LENGTH_LONG).show();
        Intent siu = new Intent(mContext, CreditTopupActivity.class);
        siu.putExtra("fail", "fail");
        siu.putExtra("selectedPackage", selectedPackage);
        startActivity(siu);
        Bungee.slideRight(mContext);
        finish();
    }

    /**
     * Shows a dialog that cannot be cancelled and displays the transaction id, then reports the
     * payment to support in the background. Dismissing the dialog opens PaymentActivity.
     */
    private void alertDartSupport() {


        // Eleven values in a fixed order for notifyDartSupportServerFailApiTask, ending with the
        // constant "1".
        String[] params = {
                globalRider,
                acquirerCode,
                acquirerMessage,
                amount,
                cardNumber,
                gatewayCode,
                receipt,
                String.valueOf(responseCode),
                result,
                String.valueOf(transactionID),
                String.valueOf(1)
        };
        // Stays null when no inflater is available; the dialog then has no custom view and no
        // dismiss listener is attached.
        Button btnDismiss = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.popup_contact_support_line, null);
            btnDismiss = view.findViewById(R.id.btnDismiss);

            TextView transactionIdResponse = view.findViewById(R.id.transactionIdResponse);
            transactionIdResponse.setText(String.valueOf(transactionID));

            builder.setView(view);
        }

        alertDialog = builder.create();
        //CANNOT DISMISS BY PRESSING BUTTON OUTSIDE
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        //SET TRANSPARENT BACKGROUND
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        //EXECUTE BACKGROUND TASK
        notifyTask = new notifyDartSupportServerFailApiTask(new WeakReference<>(this), new WeakReference<>(btnDismiss));
        notifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                params);

        //MANIPULATE NOTIFY DART SUPPORT AND DISMISS COMPONENT
        if (btnDismiss != null) {

                btnDismiss.setOnClickListener(v -> {


                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        startActivity(new Intent(CreditTopupActivity.this, PaymentActivity.class));
                        Bungee.slideLeft(CreditTopupActivity.this);
                    }
                });
        }

    }

    /**
     * Opens PaymentActivity with the "success" extra; this activity is not finished here.
     */
    private void TopUpCreditSuccessful() {
        Intent siu = new Intent(mContext, PaymentActivity.class);
        siu.putExtra("success", "success");
        startActivity(siu);
        Bungee.slideRight(mContext);
    }
}
