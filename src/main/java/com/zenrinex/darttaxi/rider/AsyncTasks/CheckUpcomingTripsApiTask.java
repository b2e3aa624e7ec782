/*
 * Asks the server for the current status of one upcoming trip by its id. doInBackground logs the
 * call, posts the key, token and trip id, and reads the integer "status" from a 200 reply; in
 * every other case the result is null. onPostExecute writes the closing log lines when the
 * activity still exists.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.services.dartLogger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpcomingTripsApiTask extends AsyncTask<Void, Void, Integer> {

    private WeakReference<Activity> parentActivity;
    private String firebaseTokenId, api_key;
    private int tripId, responseCode;
    private dartLogger dartLogger;
    /**
     * -99 means no status was read, and the return line maps it to null. For example, a 500 reply
     * leaves it at -99, so the task yields null.
     */
    private int tripStatus = -99;

    public CheckUpcomingTripsApiTask(WeakReference<Activity> parentActivity, String firebaseTokenId, String api_key, int tripId) {
        this.parentActivity = parentActivity;
        this.firebaseTokenId = firebaseTokenId;
        this.api_key = api_key;
        this.tripId = tripId;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        JSONObject postDataParams = new JSONObject();
        String responseString;
        // If the activity is gone when the task runs, nothing is sent, because its string
        // resources are read for the log.
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rides.example/v1/upcoming/check");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        try {
            postDataParams.put("api_key", this.api_key);
            postDataParams.put("token", this.firebaseTokenId);
            postDataParams.put("trip_id", this.tripId);
            // credentials are left out of the log
            JSONObject loggedParams = new JSONObject(postDataParams.toString());
            loggedParams.remove("api_key");
            loggedParams.remove("token");
            dartLogger.appendLogContent("request: " + loggedParams.toString());
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/upcoming/check", postDataParams, true);
            responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();
            dartLogger.appendLogContent("response code: " + this.responseCode);
            dartLogger.appendLogContent("response string: " + responseString);

            // Other codes skip parsing, but the code has already been logged above.
            if (this.responseCode == HttpURLConnection.HTTP_OK) {
                // A 200 reply without an integer "status" throws to the catch, and tripStatus
                // keeps -99.
                tripStatus = new JSONObject(responseString).getInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A status of exactly -99 from the server would also come back as null.
        return (tripStatus != -99) ? tripStatus: null;
    }

    @Override
    protected void onPostExecute(Integer tripStatus) {
        super.onPostExecute(tripStatus);
        Activity activity = parentActivity.get();
        if (activity == null) {
            return;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("End Call API: " + "https://api.rides.example/v1/upcoming/check");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        parentActivity.get();
    }
}
