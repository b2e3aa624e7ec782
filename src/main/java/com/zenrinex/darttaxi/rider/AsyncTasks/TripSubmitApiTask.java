/*
 * Posts an immediate trip request built from the constructor's values and logs the call, raw reply
 * and status code to both dartLogger and logcat. The background step fills a TripResponseObject
 * with the message and, when present, a trip id and status. It then publishes progress so the code
 * is printed on the main thread before onPostExecute passes result and code to the starting
 * activity. responseCode carries the status from the background thread to both main-thread
 * callbacks.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.TripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryTaxiActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an immediate trip and reports to SummaryTaxiActivity for taskId 1, else to
 * SummaryCarActivity. Every request carries flag 1.
 */
public class TripSubmitApiTask extends AsyncTask<Void, Void, TripResponseObject>
{
    private WeakReference<Activity> parentActivity;
    private TextView errorTv;
    private int quoteId;
    private int typeId;
    private int paymentId;
    private int wallet;
    private int taskId;
    private String notes;
    /**
     * Stays 0 when the activity was gone and no request was made.
     */
    private int responseCode;
    private dartLogger dartLogger;

    private String TAG = "TripSubmitApiTask";

    public TripSubmitApiTask(WeakReference<Activity> parentActivity, int quoteId, int typeId, int paymentId, int wallet, String notes, int taskId)
    {
        this.parentActivity = parentActivity;
        this.quoteId = quoteId;
        this.typeId = typeId;
        this.paymentId = paymentId;
        this.wallet = wallet;
        this.notes = notes;
        this.taskId = taskId;

        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected TripResponseObject doInBackground(Void... voids) {
        Activity activity = parentActivity.get();
        // Returning here also skips publishProgress, so onProgressUpdate does not run.
        if (activity == null) return null;

        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling api to: " + "https://api.rideapp.example/a6/trips/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));

        JSONObject request = new JSONObject();
        TripResponseObject result = null;
        String response;

        try
        {
            request.put("api_key", activity.getString(R.string.api_key));
            request.put("token", FirebaseInstanceId.getInstance().getToken());
            request.put("quote_id", quoteId);
            request.put("type_id", typeId);
            request.put("payment_id", paymentId);
            request.put("use_wallet", wallet);
            request.put("notes", notes);
            request.put("flag", 1);

            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/a6/trips/submit", request, false);
            response = requestHelper.establishConnectionAndReturnResponse();
            responseCode = requestHelper.getResponseCode();

            dartLogger.appendLogContent("response String: " + response);
            dartLogger.appendLogContent("response code: " + String.valueOf(responseCode));

            Log.i(TAG, "response string: " + response);
            Log.i(TAG, "response code: " + String.valueOf(responseCode));

            // A non-JSON reply throws here and result stays null; the status code is already
            // logged.
            JSONObject responseJSon = new JSONObject(response);

            result = new TripResponseObject();
            result.setMsg(responseJSon.getString("msg"));

            System.out.println("Submit Response Object: " + result);

            // optJSONArray gives null when the key is absent or not an array, so only an array is
            // read and only its first entry is kept, e.g. [812, 813] yields 812. An empty array
            // throws, which also skips the status below.
            if (responseJSon.optJSONArray("trip_id") != null) {
                result.setTripId(responseJSon.getJSONArray("trip_id").getInt(0));
                System.out.println("RUN TRIP ID NULL");
            }

            if (responseJSon.has("status")) {
                // getString turns a numeric status into text first, so 3 and "3" both give 3;
                // non-numeric text throws NumberFormatException, which this catch does not handle.
                result.setStatus(Integer.parseInt(responseJSon.getString("status")));
                System.out.println("RUN TRIP STATUS");
            }

            dartLogger.appendLogContent("response: " + responseJSon.toString());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Placed after the catch so the code is printed whether or not parsing succeeded.
        publishProgress();

        return result;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Every branch prints the same line, so the output shows the code whichever branch runs.
        if(responseCode == 200)
        {
            System.out.println("Submit Response Code: " + responseCode);
        }
        else if (responseCode == 201) {
            System.out.println("Submit Response Code: " + responseCode);
        }
        else if (responseCode == 202) {
            System.out.println("Submit Response Code: " + responseCode);
        }
        else
        {
            System.out.println("Submit Response Code: " + responseCode);
        }
    }

    /**
     * Nothing is reported if the activity is gone; otherwise it must be the one taskId names.
     * The cast runs without checks.
     */
    @Override
    protected void onPostExecute(TripResponseObject tripResponseObject) {
        super.onPostExecute(tripResponseObject);

        System.out.println("Call post execute");

        // Read once into a local so logging and the callback use the same activity object.
        Activity activity = parentActivity.get();
        if (activity == null) return;

        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("End of API: " + "https://api.rideapp.example/a6/trips/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));

        // tripResponseObject may be null after a non-JSON reply and is passed on unchanged
        // together with the code.
        if (taskId == 1) ((SummaryTaxiActivity) activity).returnResponse(tripResponseObject, responseCode);
        else ((SummaryCarActivity) activity).returnResponse(tripResponseObject, responseCode);

        System.out.println("Call car response");
    }
}
