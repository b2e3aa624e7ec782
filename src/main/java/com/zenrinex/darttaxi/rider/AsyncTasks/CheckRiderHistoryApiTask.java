/*
 * Posts the rider id, API key and token to the history endpoint and parses the JSON array it gets
 * back into RideHistoryResponse objects. The list and the status code are kept in fields because
 * doInBackground returns nothing; onPostExecute reads both after the worker finishes. The request
 * is sent whether or not the activity still exists, and the activity is checked only before the
 * callback.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.activities.RideHistoryActivity;
import com.zenrinex.darttaxi.rider.models.RideHistoryResponse;
import com.zenrinex.darttaxi.rider.services.dartLogger;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the rider's past rides for RideHistoryActivity. The activity is called back with any
 * response code; the list is null unless the code is 200.
 */
public class CheckRiderHistoryApiTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Activity> parentActivity;
    private String api_key, firebaseTokenId, riderId;
    private int responseCode;
    /**
     * May be empty rather than null when the reply is 200, for example when the array is empty or
     * every ride fails to parse.
     */
    private ArrayList<RideHistoryResponse> rideHistoryResponseArrayList;
    private dartLogger dartLogger;

    public CheckRiderHistoryApiTask(WeakReference<Activity> context, String api_key, String firebaseTokenId, String riderId) {
        this.parentActivity = context;
        this.api_key = api_key;
        this.firebaseTokenId = firebaseTokenId;
        this.riderId = riderId;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected Void doInBackground(Void... params) {
        //execute the POST request
        JSONObject postDataParams = new JSONObject();
        String responseString;
        try {
            postDataParams.put("api_key", this.api_key);
            postDataParams.put("token", this.firebaseTokenId);
            postDataParams.put("user_id", this.riderId);
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/riders/history", postDataParams, true);
            responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            // The code is recorded before any parsing, so the activity sees non-200 codes as well.
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();

            // The list is created only on 200. For any other code it stays null.
            if (this.responseCode == HttpURLConnection.HTTP_OK) {
                RideHistoryResponse rideHistoryResponse;
                this.rideHistoryResponseArrayList = new ArrayList<>();
                // A 200 body that is not a JSON array throws to the outer catch. The list was
                // assigned just above, so the activity then receives an empty list, not null.
                JSONArray jsonArray = new JSONArray(responseString);

                // Every field is required. A ride with a missing or mistyped field is skipped,
                // and the remaining rides are still parsed and passed on with code 200.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                    // getInt and getDouble in the Android JSON library also accept numeric text,
                    // so a field sent as "3" still parses.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    rideHistoryResponse = new RideHistoryResponse(
                            jsonObject.getInt("id"), jsonObject.getInt("status"),
                            jsonObject.getString("pickup"), jsonObject.getString("dropoff"),
                            jsonObject.getDouble("p_lat"), jsonObject.getDouble("p_long"),
                            jsonObject.getDouble("d_lat"), jsonObject.getDouble("d_long"),
                            jsonObject.getString("driver"), jsonObject.getInt("around_duration"),
                            jsonObject.getString("driver_phone"), jsonObject.getString("rider_phone"),
                            jsonObject.getDouble("price"), jsonObject.getString("profilePic"),
                            jsonObject.getString("notes"), jsonObject.getInt("type_id"),
                            jsonObject.getInt("payment_id"), jsonObject.getInt("use_wallet"),
                            jsonObject.getString("date_created"), jsonObject.getString("car_model"),
                            jsonObject.getString("car_color"), jsonObject.getString("license_plate"),
                            BigDecimal.valueOf(jsonObject.getDouble("rider_rating")).floatValue(), BigDecimal.valueOf(jsonObject.getDouble("driver_rating")).floatValue());

                    this.rideHistoryResponseArrayList.add(rideHistoryResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // If the activity has been collected, the results are dropped. Otherwise the cast needs
        // the activity to be a RideHistoryActivity.
        if (parentActivity.get() != null) {
            ((RideHistoryActivity) parentActivity.get()).checkRiderHistoryResponse(this.responseCode, this.rideHistoryResponseArrayList);
        }
    }
}
