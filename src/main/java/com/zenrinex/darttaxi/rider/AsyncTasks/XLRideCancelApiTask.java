/*
 * Sends a ride cancellation for one quote to the backend off the UI thread and gives the HTTP
 * response code back to the screen that started it. One constructor stores an activity plus a
 * taskId; the other stores a dialog fragment and leaves taskId at 0. doInBackground posts the api
 * key, Firebase token, rider, quote and both reasons as JSON, and keeps the code in responseCode.
 * onPostExecute then reads that field on the UI thread. Only the code is passed on; the parsed
 * message object is not used by onPostExecute.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.CancelTripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryDartCarPlusActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryTaxiActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class XLRideCancelApiTask extends AsyncTask<Void,Void,CancelTripResponseObject> {
    /**
     * Only one of these two references is set, depending on the constructor; the other stays null,
     * and onPostExecute uses that to pick who receives the result.
     */
    private WeakReference<Activity> parentActivity;
    private WeakReference<DialogFragment> dialogFragmentWeakReference;
    private String riderId,cancelReason, reason, apiKey;
    /**
     * responseCode keeps its default 0 if the request never gets as far as reading a code, for
     * example when building the JSON body throws.
     */
    private int quoteId,responseCode, taskId;

    // Constructor for the summary activities; taskId selects which activity receives the response
    public XLRideCancelApiTask(WeakReference<Activity> parentActivity, String riderId, int quoteId, String cancelReason, String reason, int taskId)
    {
        this.parentActivity = parentActivity;
        // The reference must still hold an activity at construction, or get() returns null and
        // this call throws a NullPointerException.
        this.apiKey = parentActivity.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
        this.reason = reason;
        // onPostExecute knows only taskId 3, 0 and 5; any other value means the response is
        // delivered to no one.
        this.taskId = taskId;
    }
    // Constructor for Cancel trip dialog fragment class
    public XLRideCancelApiTask(WeakReference<DialogFragment> dialogFragmentWeakReference,String riderId, int quoteId, String cancelReason, String reason)
    {
        this.dialogFragmentWeakReference = dialogFragmentWeakReference;
        this.apiKey = dialogFragmentWeakReference.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
        // taskId stays 0 here, but it is never read on this path because parentActivity is null.
        this.reason = reason;
    }

    @Override protected CancelTripResponseObject doInBackground(Void... param)
    {
        CancelTripResponseObject cancelTripResponse = null;
        try {
            JSONObject params = new JSONObject();

            // The api key is read from the caller when the task is constructed, so the request
            // still goes out if the caller is released before this runs.
            params.put("api_key", apiKey);
            params.put("token", FirebaseInstanceId.getInstance().getToken());
            params.put("rider_id", riderId);
            params.put("quote_id", quoteId);
            params.put("cancel_reason", cancelReason);
            params.put("reason_other", reason);

            DartHttpUrlConnectionRequest dartApiCall = new DartHttpUrlConnectionRequest("https://api.rider.example/t3/riders/cancel",params,true);

            //call api and get responseString and responseCode
            String responseString = dartApiCall.establishConnectionAndReturnResponse();
            // The code is read before the body is parsed, so the caller still gets it when the
            // body is not valid JSON.
            responseCode = dartApiCall.getResponseCode();

            JSONObject jsonObject = new JSONObject(responseString);

            // The object is created before "msg" is read, so a body without "msg" yields a
            // non-null object with no message rather than null.
            cancelTripResponse = new CancelTripResponseObject();
            cancelTripResponse.setMsg(jsonObject.getString("msg"));
        } catch (JSONException e) {
            Log.e("cancelApiTask: ","error: "+e.getMessage());
        }
        // Null only when an exception happens before the object is created.
        return cancelTripResponse;
    }
    @Override protected void onPostExecute(CancelTripResponseObject cancelTripResponse) {
        super.onPostExecute(cancelTripResponse);
        // A non-null parentActivity means the activity constructor was used.
        if(parentActivity != null) {
            // If the activity has been released by now, the response is dropped.
            if(parentActivity.get() != null) {
                // Each cast assumes taskId matches the activity's real class; a mismatch throws
                // ClassCastException.
                switch(taskId){
                    case 3:
                        ((SummaryDartCarPlusActivity)parentActivity.get()).cancelRideResponse(responseCode);
                        break;
                    case 0:
                        ((SummaryXLActivity)parentActivity.get()).cancelRideResponse(responseCode);
                        break;
                    case 5:
                        ((SummaryTaxiActivity) parentActivity.get()).cancelRideResponse(responseCode);
                        break;
                }
            }
        }else{
            if (dialogFragmentWeakReference != null) {
                // instanceof is also false for a released (null) fragment, so no call is made
                // then.
                if(dialogFragmentWeakReference.get() instanceof CancelRideDialogFragment)
                    ((CancelRideDialogFragment)dialogFragmentWeakReference.get()).cancelRideResponse(responseCode);
            }
        }
    }
}
