/*
 * Submits a ride request for an existing quote and returns the new trip id and the server's
 * message to the summary screen that started it. doInBackground logs the call and builds the body
 * from the API key, the Firebase token and six string arguments. It posts the body and parses "id"
 * and "msg"; the request body itself is not written to the log. onPostExecute tests the activity
 * against the three summary screens and calls tripSubmitResponse on each match. The status code
 * passes from the worker thread to onPostExecute through a field.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.DartAroundTripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryAroundActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DartAroundRideRequestSubmitApiTask extends AsyncTask<String, Void, DartAroundTripResponseObject> {

    private WeakReference<Activity> parentActivity;

    /**
     * Stays 0 if the request body cannot be built, because the request is then never sent.
     */
    private int responseCode;
    private dartLogger dartLogger;

    public DartAroundRideRequestSubmitApiTask(WeakReference<Activity> context) {
        this.parentActivity = context;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    /**
     * params must hold six strings in this order: quote_id, type_id, payment_id, use_wallet,
     * notes, pickup_time. Fewer throws ArrayIndexOutOfBoundsException, which is not caught. The
     * result is null only if the activity is gone or the request body cannot be built.
     */
    @Override
    protected DartAroundTripResponseObject doInBackground(String... params) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        DartAroundTripResponseObject dartAroundTripResponseObject = null;
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rides.example/v4/upcoming/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        try {
            //execute the POST request
            JSONObject postDataParams = new JSONObject();
            postDataParams.put("api_key", activity.getString(R.string.api_key));
            postDataParams.put("token", FirebaseInstanceId.getInstance().getToken());
            // Every value is sent as a JSON string, ids and the wallet flag included, because the
            // task's parameter type is String; use_wallet is sent as "1", not 1.
            postDataParams.put("quote_id", params[0]);
            postDataParams.put("type_id", params[1]);
            postDataParams.put("payment_id", params[2]);
            postDataParams.put("use_wallet", params[3]);
            postDataParams.put("notes", params[4]);
            postDataParams.put("pickup_time", params[5]);

            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v4/upcoming/submit", postDataParams, false);
            String responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();
            dartLogger.appendLogContent(activity.getString(R.string.log_response_code) + " " + this.responseCode);
            dartLogger.appendLogContent(activity.getString(R.string.log_response_string) + " " + responseString);

            // The object is created before parsing. A reply that is not JSON therefore returns an
            // object with a default trip id and no message instead of null, and the screen can
            // tell this failure only from responseCode or those defaults.
            dartAroundTripResponseObject = new DartAroundTripResponseObject();
            JSONObject jsonObjectResponse = new JSONObject(responseString);
            // getString also returns the text of a numeric value, so an id of 1234 becomes "1234"
            // and then 1234. A non-numeric id throws NumberFormatException, which the
            // JSONException catch does not handle.
            dartAroundTripResponseObject.setTripId(Integer.parseInt(jsonObjectResponse.getString("id")));
            dartAroundTripResponseObject.setMsg(jsonObjectResponse.getString("msg"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dartAroundTripResponseObject;
    }

    @Override
    protected void onPostExecute(DartAroundTripResponseObject dartAroundTripResponseObject) {
        super.onPostExecute(dartAroundTripResponseObject);

        Activity activity = parentActivity.get();
        // If the screen has gone, the result is dropped and the end of the call is not logged.
        if (activity == null)
            return;
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent(activity.getString(R.string.log_api_end_call) + " " + "https://api.rides.example/v4/upcoming/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        // These are separate checks rather than else-if, and an activity of none of the three
        // types gets no callback.
        if (activity instanceof SummaryAroundActivity)
            ((SummaryAroundActivity) activity).tripSubmitResponse(dartAroundTripResponseObject, responseCode);
        if (activity instanceof SummaryCarActivity)
            ((SummaryCarActivity) activity).tripSubmitResponse(dartAroundTripResponseObject, responseCode);
        if (activity instanceof SummaryXLActivity)
            ((SummaryXLActivity) activity).tripSubmitResponse(dartAroundTripResponseObject, responseCode);
    }
}
