/*
 * Shows the end-of-trip rating screen, where the rider picks a star rating and a reason from a
 * spinner, or types one after choosing "Other...", and the finish button posts them to the rider
 * feedback endpoint. Trip details come from intent extras and are then saved to the local
 * database. When no extras arrive, the saved record is reloaded so an unsent rating can still be
 * given; when none is saved, the screen closes. onCreate loads that state, fills the views through
 * declareViews, wires the submit call and separately fetches the trip price from the server. This
 * screen deletes the saved record only after a 200 reply.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.Objects.feedbackObjects;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.Feedback;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.TaxiPriceRequest;
import com.zenrinex.darttaxi.rider.models.TaxiPriceRespond;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class FeedbackActivity extends AppCompatActivity {

    int tripId;
    /**
     * Trip price as passed in; it is 0.0 when the extras lack "price", and the server price later
     * replaces its display.
     */
    Double tripPrioe;
    String productType;
    String driverName;
    /**
     * Text sent as the feedback reason; an empty value blocks submission and shows the prompt
     * dialog instead.
     */
    String reason = "";
    String driverProfilePic;

    /**
     * 1 selects the cash layout; any other value, including the default 0, selects the credit
     * layout.
     */
    int selectedPayment = 0;
    Button btFinish;
    Spinner spinSelection;
    RatingBar rbRating;
    ImageView ivprofile;
    EditText etComm;
    ImageView priceIv;
    Bundle mBundle;
    TextView descCard;
    TextView descCash;
    TextView paymentTv;
    TextView paymentTv2;
    TextView priceTv;
    TextView nameTv;
    TextView credited;
    private Context mContext;
    private CircleImageView ciProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        // Bundle.getInt and getDouble return 0 for missing keys, so absent extras quietly become
        // trip 0, payment 0 and price 0.0.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            driverName = mBundle.getString("driver");
            selectedPayment = mBundle.getInt("payment_id");
            productType = mBundle.getString("product_type");
            driverProfilePic = mBundle.getString("profile_pic");
            tripId = mBundle.getInt("trip_id");
            tripPrioe = mBundle.getDouble("price");

            // Every value is saved as a string so the record can be rebuilt later, e.g. tripId 42
            // is stored as "42" and price 12.5 as "12.5", which the reload branch parses back.
            feedbackObjects feedbackObjects = new feedbackObjects();
            feedbackObjects.setTripId(String.valueOf(tripId));
            feedbackObjects.setProductTYpe(productType);
            feedbackObjects.setPaymentId(String.valueOf(selectedPayment));
            feedbackObjects.setDriverName(driverName);
            feedbackObjects.setDriverProfilePic(driverProfilePic);
            feedbackObjects.setPrice(String.valueOf(tripPrioe));

            // The database write runs off the main thread and is not awaited, since the screen
            // already holds these values in its fields.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppActivity.getInstance().getDbHelper().addFeedback(feedbackObjects);
                }
            });

        } else if (!AppActivity.getInstance().getDbHelper().isFeedbackStillHanging()) {
            // Nothing to rate: no trip was passed and no feedback is kept.
            finish();
            return;
        } else {
            // Rebuilds the same fields from the saved record; the parse calls throw if the stored
            // strings are not numeric, which the save path avoids by storing String.valueOf
            // output. The prompt dialog opens at once because this path means a rating was left
            // unsent.
            feedbackObjects feedbackObjects = AppActivity.getInstance().getDbHelper().getHangingFeedback();
            driverName = feedbackObjects.getDriverName();
            selectedPayment = Integer.parseInt(feedbackObjects.getPaymentId());
            productType = feedbackObjects.getProductTYpe();
            driverProfilePic = feedbackObjects.getDriverProfilePic();
            tripId = Integer.parseInt(feedbackObjects.getTripId());
            tripPrioe = Double.parseDouble(feedbackObjects.getPrice());
            provideFeedbackAlert();
        }
        // Must run before the lines below, which use the view fields it assigns.
        declareViews();
        // A non-null product type shows the first payment label and hides the second; with a null
        // type both keep their layout visibility.
        if (productType != null) {
            paymentTv.setVisibility(View.VISIBLE);
            paymentTv2.setVisibility(View.INVISIBLE);
        }
        if (selectedPayment == 1) {
            paymentTv.setText("Cash Payment");
            priceIv.setBackgroundResource(R.drawable.dart_cash_rec);
            descCard.setVisibility(View.GONE);
            descCash.setVisibility(View.VISIBLE);

        } else {
            paymentTv.setText("Credit Payment");
            priceIv.setBackgroundResource(R.drawable.dart_credit_grey);
            descCash.setVisibility(View.GONE);
            descCard.setVisibility(View.VISIBLE);
        }
        Glide.with(mContext).load(driverProfilePic).into(ciProfilePic);
        reason = etComm.getText().toString();
        reason = spinSelection.getSelectedItem().toString();
        // The listener reads reason when tapped, so it sees the latest value set by the spinner
        // listener or the text watcher.
        btFinish.setOnClickListener(view -> {

            // An empty reason (hint selected, or "Other..." with no text) sends nothing and shows
            // the prompt dialog.
            if (!reason.equals("")) {
                // Sends the trip id, the star rating as a float and the reason, along with the API
                // key from resources.
                retrofit2.Call<Message> feedbackCall = new RetrofitUtils().getClient().riderFeedback(new Feedback(getString(R.string.api_key),
                        tripId, rbRating.getRating(), reason));
                feedbackCall.enqueue(new retrofit2.Callback<Message>() {
                    @Override
                    public void onResponse(Call<Message> call, Response<Message> response) {
                        Message message = response.body();
                        // The result is carried by the status code: 200 means saved, while 201,
                        // 202 and 501 get fixed messages; any other code falls back to the body's
                        // message if one was parsed.
                        if (response.code() == 200) {
                            // Clearing the saved record stops a later launch without extras from
                            // reopening this screen. The payment preference is then reset to 1,
                            // the value this screen treats as cash, before the pickup screen
                            // opens.
                            AppActivity.getInstance().getDbHelper().deleteFeedback();
                            Toast.makeText(FeedbackActivity.this, "Thank you for using Dart!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(FeedbackActivity.this.getBaseContext(), PickupActivity.class);
                            SharedPreferences preferences = FeedbackActivity.this.getSharedPreferences(getString(R.string.my_pref), 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("selectedPayment", 1);
                            editor.apply();
                            startActivity(intent);
                            Bungee.slideLeft(mContext);
                            finish();
                        } else if (response.code() == 201) {
                            Toast.makeText(FeedbackActivity.this, "Insufficient fields POSted.", Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 202) {
                            Toast.makeText(FeedbackActivity.this, "Invalid Trip ID.", Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 501) {
                            Toast.makeText(FeedbackActivity.this, "Failed to insert into DB.", Toast.LENGTH_SHORT).show();
                        } else if (message != null) {
                            Toast.makeText(FeedbackActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // error responses carry no parsed body
                            Toast.makeText(FeedbackActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Message> call, Throwable t) {
                        // Network or parse failure; the saved record is kept, so the rider can tap
                        // finish again.
                        System.out.println(t.toString());
                        Toast.makeText(FeedbackActivity.this, "Could not send feedback. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                provideFeedbackAlert();
            }
        });

        // The price lookup builds its own Retrofit instance from the base URL resource, separate
        // from the RetrofitUtils client used for feedback.
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url_api)).addConverterFactory(GsonConverterFactory.create()).build();
        Client client = mRetrofit.create(Client.class);
        Call<TaxiPriceRespond> prepay = client.taxiPrice(new TaxiPriceRequest(getString(R.string.api_key), tripId));
        prepay.enqueue(new Callback<TaxiPriceRespond>() {
            @Override
            public void onResponse(Call<TaxiPriceRespond> call, Response<TaxiPriceRespond> response) {
                TaxiPriceRespond taxiPriceRespond = response.body();
                if (response.code() == 200) {
                    // Replaces the local price set in declareViews with the server's price,
                    // formatted with a space, e.g. 12.5 shows as "$ 12.50".
                    priceTv.setText("$ " + String.format("%.2f", (taxiPriceRespond.getPrice())));
                } else {
                    Toast.makeText(FeedbackActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TaxiPriceRespond> call, Throwable t) {
                // The failure is only logged; the locally supplied price stays on screen.
                System.out.println(t.toString());
            }
        });
    }

    /**
     * Binds every view field, applies the bundled font to the price, payment and credit labels,
     * and builds the reason spinner with its listener.
     */
    private void declareViews() {
        Typeface normaltext = Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");
        descCard = findViewById(R.id.descCard);
        descCash = findViewById(R.id.descCash);
        ciProfilePic = findViewById(R.id.ciProfilePic);
        priceTv = findViewById(R.id.priceTv);
        paymentTv = findViewById(R.id.paymentTv);
        paymentTv2 = findViewById(R.id.paymentTv2);
        rbRating = findViewById(R.id.rbRating);
        btFinish = findViewById(R.id.btFinish);
        etComm = findViewById(R.id.etComm);
        spinSelection = findViewById(R.id.spinSelection);
        nameTv = findViewById(R.id.nameTv);
        credited = findViewById(R.id.credited);
        priceIv = findViewById(R.id.priceIv);
        // Shows the passed price first, e.g. 12.5 as "$12.50", until the server price arrives.
        priceTv.setText(String.format("$%.2f", tripPrioe));
        // Placeholder text; onCreate replaces it with the cash or credit label.
        paymentTv.setText(selectedPayment + "");
        priceTv.setTypeface(normaltext);
        paymentTv.setTypeface(normaltext);
        paymentTv2.setTypeface(normaltext);
        credited.setTypeface(normaltext);

        // The adapter holds eight strings but reports one fewer, so the dropdown lists seven
        // choices while the last entry can still be selected as a hint.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // When the selected position is the hint index (index 7 of 8 entries, which equals
                // getCount()), the closed spinner shows empty text with the hint string as its
                // hint.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1; // you dont display last item. It is used as hint.
            }
        };
        // The open dropdown uses the app's own row layout, while the closed spinner uses the
        // platform layout passed to the constructor.
        adapter.setDropDownViewResource(R.layout.custom_dropdownlistitem_layout);
        adapter.add("Great service.");
        adapter.add("Great for tourist information.");
        adapter.add("Courteous & polite.");
        adapter.add("Neat & tidy.");
        adapter.add("Fast & efficient.");
        adapter.add("Safe & comfortable.");
        adapter.add("Other...");
        adapter.add("Please give driver feedback:"); //This is the text that will be displayed as hint.

        spinSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Items are matched by text, so a new label needs its own branch here. "Other..."
                // takes reason from the typed text; the text watcher below keeps it current.
                if (spinSelection.getItemAtPosition(position).equals("Please give driver feedback:")) {
                    btFinish.setBackgroundResource(R.drawable.grey2_buttonleft);
                    reason = "";
                } else if (spinSelection.getItemAtPosition(position).equals("Great service.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Great service.";
                } else if (spinSelection.getItemAtPosition(position).equals("Great for tourist information.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Great for tourist information.";
                } else if (spinSelection.getItemAtPosition(position).equals("Courteous & polite.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Courteous & polite.";
                } else if (spinSelection.getItemAtPosition(position).equals("Neat & tidy.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Neat & tidy.";
                } else if (spinSelection.getItemAtPosition(position).equals("Fast & efficient.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Fast & efficient.";
                } else if (spinSelection.getItemAtPosition(position).equals("Safe & comfortable.")) {
                    btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                    reason = "Safe & comfortable.";
                } else if (spinSelection.getItemAtPosition(position).equals("Other...")) {
                    btFinish.setBackgroundResource(R.drawable.grey2_buttonleft);
                    reason = etComm.getText().toString();
                    Toast.makeText(mContext, "Type your own feedback...", Toast.LENGTH_LONG).show();
                }
                // Checks the spinner's current selection: "Other..." reveals the text box and
                // attaches a watcher, while any other choice hides it.
                if (spinSelection.getSelectedItem().toString().equals("Other...")) {
                    etComm.setVisibility(View.VISIBLE);
                    etComm.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable e) {
                            // Empty text clears reason so submit shows the prompt, greys the
                            // button and flags the field; any text becomes the reason and turns
                            // the button yellow.
                            if (etComm.getText().toString().isEmpty()) {
                                reason = etComm.getText().toString();
                                btFinish.setBackgroundResource(R.drawable.grey2_buttonleft);
                                etComm.setError("Please type your feedback.");
                            } else {
                                reason = etComm.getText().toString();
                                btFinish.setBackgroundResource(R.drawable.yellow_feed_button);
                            }
                        }
                    });
                } else {
                    etComm.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // setSelection(getCount()) picks the hint entry at index 7, which the seven-item dropdown
        // never lists.
        spinSelection.setAdapter(adapter);
        spinSelection.setSelection(adapter.getCount()); //display hint
        nameTv.setText(driverName);
        // The marquee scrolls a long driver name up to 5 times; setSelected(true) is what starts
        // the scrolling.
        nameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameTv.setSingleLine(true);
        nameTv.setMarqueeRepeatLimit(5);
        nameTv.setSelected(true);
    }

    /**
     * Opens the pickup screen and closes this one without sending feedback or deleting the saved
     * record.
     */
    public void gotoFinish(View view) {
        startActivity(new Intent(mContext, PickupActivity.class));
        finish();
    }

    /**
     * Left empty so the back key cannot leave the screen; the rider exits through the finish
     * button or gotoFinish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Closes the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Prompt shown when no reason is set or when a saved rating is reopened; its only button
     * dismisses it.
     */
    private void provideFeedbackAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please provide feedback for driver");
        builder.setPositiveButton("okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
