/*
 * Fetches the rider's credit balance and returns it to one of the two summary screens.
 * doInBackground posts the API key, rider id and token, and reads "credit" only from a 200 reply.
 * Any other status, or a reply it cannot read, yields null. onPostExecute logs the end of the call
 * and passes the status code and the credit, which may be null, to SummaryCarActivity or
 * SummaryXLActivity.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPaymentEligibilityTask extends AsyncTask<Void, Void, Double> {

    private WeakReference<Activity> parentActivity;
    private int userId;
    private String firebaseTokenId;
    /**
     * Written on the background thread and read in onPostExecute. It stays 0 if the request body
     * cannot be built.
     */
    private int responseCode;
    private dartLogger dartLogger;

    public CheckPaymentEligibilityTask(WeakReference<Activity> context, int userId, String firebaseTokenId) {
        this.parentActivity = context;
        this.userId = userId;
        this.firebaseTokenId = firebaseTokenId;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected Double doInBackground(Void... params) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rides.example/v1/riders/credit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        Double returnValue;
        try {
            JSONObject postDataParams = new JSONObject();
            postDataParams.put("api_key", activity.getString(R.string.api_key));
            postDataParams.put("rider_id", this.userId);
            postDataParams.put("token", this.firebaseTokenId);
            // credentials are left out of the log
            JSONObject loggedParams = new JSONObject(postDataParams.toString());
            loggedParams.remove("api_key");
            loggedParams.remove("token");
            dartLogger.appendLogContent("request: " + loggedParams.toString());
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/riders/credit", postDataParams, true);
            String responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();
            dartLogger.appendLogContent("response code: " + this.responseCode);
            dartLogger.appendLogContent("response string: " + responseString);
            // Only a 200 reply is parsed; a 401, for example, sets returnValue to -99.99 without
            // reading the body.
            if (this.responseCode == HttpURLConnection.HTTP_OK) {

                JSONObject jsonObject = new JSONObject(responseString);
                returnValue = jsonObject.getDouble("credit");
            } else {
                returnValue = -99.99;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A 200 reply that is not JSON, or that has no numeric "credit", also falls back to
            // -99.99.
            returnValue = -99.99;
        }

        // -99.99 is turned into null here. For example, a credit of 12.5 is returned as 12.5, a
        // failure returns null, and a credit the server reports as exactly -99.99 also returns
        // null.
        return (returnValue != -99.99) ? returnValue: null;
    }

    @Override
    protected void onPostExecute(Double credit) {
        super.onPostExecute(credit);
        Activity activity = parentActivity.get();
        if (activity == null) {
            return;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("End Call API: " + "https://api.rides.example/v1/riders/credit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        // An activity that is neither summary type gets the log lines but no callback.
        if(activity instanceof SummaryCarActivity)
            ((SummaryCarActivity) activity).checkEligibilityResponse(responseCode, credit);
        else if(activity instanceof SummaryXLActivity)
            ((SummaryXLActivity) activity).checkEligibilityResponse(responseCode, credit);
    }
}
