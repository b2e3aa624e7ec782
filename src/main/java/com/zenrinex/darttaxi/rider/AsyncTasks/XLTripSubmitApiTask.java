/*
 * Submits a quoted trip with the chosen vehicle type, payment method, wallet flag and notes, then
 * gives the parsed result and HTTP code to SummaryXLActivity. doInBackground reads the api key
 * from the activity, posts the request, logs it through dartLogger, and parses "msg" plus an
 * optional trip id and status into a TripResponseObject. responseCode is set in the background and
 * read by onProgressUpdate and onPostExecute on the UI thread. onPostExecute casts the activity to
 * SummaryXLActivity, so the task must be started from that screen.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.TripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class XLTripSubmitApiTask extends AsyncTask<Void,Void,TripResponseObject> {
    private int quoteId,paymentId,wallet,typeId, responseCode;
    private String notes,TAG = "TripSubmitApiTask";
    private WeakReference<Activity> parentActivity;
    private dartLogger dartLogger;
    private TextView errorTv;
    private int taskId;

    public XLTripSubmitApiTask(WeakReference<Activity> parentActivity, int quoteId, int typeId, int paymentId, int wallet, String notes, int taskId)
    {
        this.parentActivity = parentActivity;
        this.quoteId = quoteId;
        this.typeId = typeId;
        this.paymentId = paymentId;
        this.wallet = wallet;
        this.notes = notes;
        this.taskId = taskId;
        // The logger is named after this class, so these lines can be told apart from other tasks'
        // lines.
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected TripResponseObject doInBackground(Void... param)
    {
        // If the activity is already gone, no request is sent; onPostExecute then gets null and
        // also returns early if the activity is still null.
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling api to: "+ "https://api.rider.example/a6/trips/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
//        Call trip submit Api
        TripResponseObject subResultObject=null;
        try {
            JSONObject params = new JSONObject();
            params.put("api_key",activity.getString(R.string.api_key));
            params.put("token",FirebaseInstanceId.getInstance().getToken());
            params.put("quote_id",quoteId);
            params.put("type_id",typeId);
            params.put("payment_id",paymentId);
            params.put("use_wallet",wallet);
            params.put("notes",notes);
            params.put("flag", 1);

            DartHttpUrlConnectionRequest dartApiCall = new DartHttpUrlConnectionRequest("https://api.rider.example/a6/trips/submit",params,false);
            String responseString = dartApiCall.establishConnectionAndReturnResponse();
            // The code is read before parsing, so it is still reported when the body cannot be
            // parsed.
            responseCode = dartApiCall.getResponseCode();
            dartLogger.appendLogContent("response String: "+responseString);
            dartLogger.appendLogContent("response code: "+responseCode);
            Log.i(TAG,"response string: "+responseString);
            Log.i(TAG,"response code: "+responseCode);


            JSONObject jsonObject = new JSONObject(responseString);

            subResultObject = new TripResponseObject();
            // "msg" is required: if it is missing, the JSONException leaves an object with no
            // message, trip id or status.
            subResultObject.setMsg(jsonObject.getString("msg"));
            System.out.println("Submit Response Object: " +subResultObject);

            // trip_id is expected as an array and only its first element is used, e.g.
            // {"trip_id":[1234]} gives 1234; a missing or non-array trip_id is skipped, and an
            // empty array throws JSONException.
            if(jsonObject.optJSONArray("trip_id") != null) {
                subResultObject.setTripId(jsonObject.getJSONArray("trip_id").getInt(0));
                System.out.println("RUN TRIP ID NULL");
            }

            if(jsonObject.has("status")) {
                // getString turns a numeric status into text first, so both 2 and "2" parse to 2;
                // a non-numeric value raises NumberFormatException, which the JSONException catch
                // does not cover.
                subResultObject.setStatus(Integer.parseInt(jsonObject.getString("status")));
                System.out.println("RUN TRIP STATUS");
            }


            dartLogger.appendLogContent("response: "+jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Triggers onProgressUpdate on the UI thread with the stored code, even when parsing
        // failed.
        publishProgress();
        return subResultObject;
    }

    @Override
    protected void onProgressUpdate(Void... param){
        // Every branch prints the same line, so the code is only logged here and nothing else
        // changes.
        if(responseCode == 200)
        {
            System.out.println("Submit Response Code: " +responseCode);
        }
        else if(responseCode == 201) {
            System.out.println("Submit Response Code: " +responseCode);
        }
        else if(responseCode == 202){
            System.out.println("Submit Response Code: " +responseCode);
        }
        else{
            System.out.println("Submit Response Code: " +responseCode);
        }
    }
    @Override protected void onPostExecute(TripResponseObject tripResponseObject) {
        super.onPostExecute(tripResponseObject);
        System.out.println("Call post execute");
        // If the activity has been released, the response is dropped without notice.
        Activity activity = parentActivity.get();
        if (activity == null) {
            return;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("End of API: "+ "https://api.rider.example/a6/trips/submit");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        ((SummaryXLActivity)activity).returnResponse(tripResponseObject, responseCode);
        System.out.println("Call car response");
    }
}
