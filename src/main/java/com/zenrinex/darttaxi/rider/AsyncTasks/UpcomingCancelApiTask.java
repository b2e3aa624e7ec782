/*
 * Cancels an upcoming ride: the background step posts rider id, quote id and cancel reason, logs
 * the request fields and the reply to logcat, stores the HTTP code and parses the reply's message.
 * One constructor takes a dialog fragment, the other an activity plus a product type that picks
 * which summary screen to call back. onPostExecute checks each weak reference separately and
 * passes only the status code, dropping the parsed message. Both constructors read the api key
 * immediately, so the referent must be alive when the task is built.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.CancelTripResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryAroundActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryTaxiActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingCancelApiTask extends AsyncTask<Void, Void, CancelTripResponseObject> {
    private WeakReference<Activity> parentActivity;
    private WeakReference<DialogFragment> dialogFragmentWeakReference;
    private String riderId;
    private int quoteId;
    private String cancelReason;
    private String apiKey;
    private int responseCode;
    /**
     * Set only by the activity constructor; it picks the cast target in onPostExecute.
     */
    private DartConstants.dartProductType dartProductType;

    /**
     * dartProductType stays null on this path; the switch that reads it is only reached when
     * parentActivity is set.
     */
    public UpcomingCancelApiTask(WeakReference<DialogFragment> dialogFragmentWeakReference, String riderId, int quoteId, String cancelReason)
    {
        this.dialogFragmentWeakReference = dialogFragmentWeakReference;
        this.apiKey = dialogFragmentWeakReference.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
    }

    public UpcomingCancelApiTask(WeakReference<Activity> parentActivity, String riderId, int quoteId, String cancelReason, DartConstants.dartProductType dartProductType)
    {
        this.parentActivity = parentActivity;
        // get() must return the activity here, or this line throws NullPointerException.
        this.apiKey = parentActivity.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
        this.dartProductType = dartProductType;
    }

    @Override
    protected CancelTripResponseObject doInBackground(Void... voids) {
        CancelTripResponseObject result = null;
        try
        {
            JSONObject request = new JSONObject();
            // The api key is read from the caller when the task is constructed, so the request
            // still goes out if the caller is released before this runs.
            request.put("api_key", apiKey);
            request.put("token", FirebaseInstanceId.getInstance().getToken());
            request.put("rider_id", riderId);
            request.put("quote_id", quoteId);
            request.put("cancel_reason", cancelReason);

            // The token is masked in the log; the other fields are printed as they are sent.
            Log.i("request: ", "token" + ":" + "***");
            Log.i("request: ", "rider_id" + ":" + riderId);
            Log.i("request: ", "quote_id" +  ":" + quoteId);
            Log.i("request: ", "cancel_reason" + ":" + cancelReason);

            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/v3/upcoming/cancelRider", request, true);
            String responseString = requestHelper.establishConnectionAndReturnResponse();

            responseCode = requestHelper.getResponseCode();

            Log.i("UpcomingCancelApiTask: ", "response string: " + responseString);
            Log.i("UpcomingCancelApiTask: ", "response code: " + String.valueOf(responseCode));


            // A non-JSON reply throws here and result stays null, but the code was already stored
            // and the raw reply logged.
            JSONObject responseJSon = new JSONObject(responseString);

            result = new CancelTripResponseObject();
            result.setMsg(responseJSon.getString("msg"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(CancelTripResponseObject cancelTripResponseObject) {
        super.onPostExecute(cancelTripResponseObject);

        if (parentActivity != null && parentActivity.get() != null) {
            // A product type with no case reports nothing, and each cast throws ClassCastException
            // if the activity is not of the named screen's class.
            switch(dartProductType)
            {
                case dart_taxi:
                    ((SummaryTaxiActivity) parentActivity.get()).cancelUpcomingRideResponse(responseCode);
                    break;
                case dart_car:
                    ((SummaryCarActivity) parentActivity.get()).cancelUpcomingRideResponse(responseCode);
                    break;
                case dart_xl:
                    ((SummaryXLActivity) parentActivity.get()).cancelUpcomingRideResponse(responseCode);
                    break;
                case dart_around:
                    ((SummaryAroundActivity) parentActivity.get()).cancelUpcomingRideResponse(responseCode);
                    break;
            }
        }

        // With either constructor only one reference is set, so at most one of these two blocks
        // calls back; instanceof also rejects a fragment of another type.
        if (dialogFragmentWeakReference != null && dialogFragmentWeakReference.get() != null) {
            if (dialogFragmentWeakReference != null && dialogFragmentWeakReference.get() instanceof CancelRideDialogFragment) {
                ((CancelRideDialogFragment) dialogFragmentWeakReference.get()).cancelRideResponse(responseCode);
            }
        }
    }
}
