/*
 * Submits a scheduled trip: the background step posts six positional string arguments with the api
 * key and Firebase instance token, logging the call and raw reply through dartLogger, then parses
 * the new trip's id and message. onPostExecute logs the end of the call and passes the result and
 * HTTP code to the starting activity when it is a SummaryAroundActivity or SummaryCarActivity. If
 * the weak reference has been cleared, neither the request nor the callback happens.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.DartAroundTripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryAroundActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitUpcomingRequestTask extends AsyncTask<String, Void, DartAroundTripResponseObject> {
    private WeakReference<Activity> parentActivity;
    private int responseCode;
    /**
     * One logger, named after this class, collects lines from both the background step and
     * onPostExecute.
     */
    private dartLogger dartLogger;

    public SubmitUpcomingRequestTask(WeakReference<Activity> parentActivity) {
        this.parentActivity = parentActivity;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected DartAroundTripResponseObject doInBackground(String... strings) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rideapp.example/v4/upcoming/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));

        JSONObject request = new JSONObject();
        DartAroundTripResponseObject result = null;
        String response;

        try {
            request.put("api_key", activity.getString(R.string.api_key));
            request.put("token", FirebaseInstanceId.getInstance().getToken());
            // The order is fixed: 0 quote id, 1 type id, 2 payment id, 3 wallet flag, 4 notes, 5
            // pickup time, all sent as JSON strings; fewer than six arguments throw.
            request.put("quote_id", strings[0]);
            request.put("type_id", strings[1]);
            request.put("payment_id", strings[2]);
            request.put("use_wallet", strings[3]);
            request.put("notes", strings[4]);
            request.put("pickup_time", strings[5]);


            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/v4/upcoming/submit", request, false);
            response = requestHelper.establishConnectionAndReturnResponse();
            responseCode = requestHelper.getResponseCode();
            // Logged before parsing, so the raw reply is on record even when it is not valid JSON.
            dartLogger.appendLogContent(activity.getString(R.string.log_response_code) + " " + String.valueOf(responseCode));
            dartLogger.appendLogContent(activity.getString(R.string.log_response_string) + " " + response);

            // Created before parsing, so a bad reply yields an object with no id or message
            // instead of null.
            result = new DartAroundTripResponseObject();
            JSONObject responseJSon = new JSONObject(response);
            // The id arrives as a string and is converted, e.g. "57" gives 57; a non-numeric id
            // throws NumberFormatException, which this catch does not handle.
            result.setTripId(Integer.parseInt(responseJSon.getString("id")));
            result.setMsg(responseJSon.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(DartAroundTripResponseObject dartAroundTripResponseObject) {
        super.onPostExecute(dartAroundTripResponseObject);

        if (parentActivity.get() != null) {
            dartLogger.appendLogContent(parentActivity.get().getString(R.string.logger_divider));
            dartLogger.appendLogContent(parentActivity.get().getString(R.string.log_api_end_call) + " " + "https://api.rideapp.example/v4/upcoming/submit");
            dartLogger.appendLogContent(parentActivity.get().getString(R.string.logger_divider));

            // Any other activity type still gets the log lines but no callback.
            if(parentActivity.get() instanceof SummaryAroundActivity) {
                ((SummaryAroundActivity) parentActivity.get()).tripSubmitResponse(dartAroundTripResponseObject, responseCode);
            }
            if (parentActivity.get() instanceof SummaryCarActivity) {
                ((SummaryCarActivity) parentActivity.get()).tripSubmitResponse(dartAroundTripResponseObject, responseCode);
            }
            System.out.println("CHECK TRIP API CALLED");
        }

    }
}
