/*
 * Cancels a booked ride: the background step posts rider id, quote id, a cancel reason and a
 * free-text reason, records the HTTP code and parses the reply's message. The constructor used
 * decides who hears back: an activity, with taskId choosing the summary screen and its callback,
 * or a dialog fragment, which is called only if it is a CancelRideDialogFragment. Only one of the
 * two weak references is ever set, and onPostExecute branches on which one is non-null. Only the
 * HTTP code reaches the callbacks; the parsed message is dropped.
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
import com.zenrinex.darttaxi.rider.activities.SummaryAroundActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RideCancelApiTask extends AsyncTask<Void, Void, CancelTripResponseObject>
{
    private WeakReference<Activity> parentActivity;
    private WeakReference<DialogFragment> dialogFragmentWeakReference;
    private String riderId;
    private int quoteId;
    private String cancelReason;
    private String reason;
    private String apiKey;
    private int responseCode;
    /**
     * 0 selects SummaryCarActivity, 1 SummaryXLActivity and 2 SummaryAroundActivity; any other
     * value reports nothing.
     */
    private int taskId;

    public RideCancelApiTask(WeakReference<Activity> parentActivity, String riderId, int quoteId, String cancelReason, String reason, int taskId)
    {
        this.parentActivity = parentActivity;
        // The activity must still be alive here; a cleared reference makes get() return null and
        // this line throw NullPointerException.
        this.apiKey = parentActivity.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
        this.reason = reason;
        this.taskId = taskId;
    }

    /**
     * taskId keeps its default 0 on this path, which is harmless because parentActivity stays null
     * and the switch is never reached.
     */
    public RideCancelApiTask(WeakReference<DialogFragment> dialogFragmentWeakReference, String riderId, int quoteId, String cancelReason, String reason)
    {
        this.dialogFragmentWeakReference = dialogFragmentWeakReference;
        this.apiKey = dialogFragmentWeakReference.get().getString(R.string.api_key);
        this.riderId = riderId;
        this.quoteId = quoteId;
        this.cancelReason = cancelReason;
        this.reason = reason;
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
            request.put("reason_other", reason);

            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/t3/riders/cancel", request, true);
            String responseString = requestHelper.establishConnectionAndReturnResponse();

            responseCode = requestHelper.getResponseCode();

            // A reply that is not JSON throws here and leaves result null, but responseCode was
            // already stored, so callers still get the real status.
            JSONObject responseJSon = new JSONObject(responseString);

            result = new CancelTripResponseObject();
            result.setMsg(responseJSon.getString("msg"));
        }
        catch (JSONException e)
        {
            Log.e("cancelApiTask: ", "error: ".concat(e.getMessage()));
        }

        return result;
    }

    @Override
    protected void onPostExecute(CancelTripResponseObject cancelTripResponseObject) {
        super.onPostExecute(cancelTripResponseObject);

        // A non-null reference commits to the activity path even if its screen has been collected;
        // the dialog branch is then not tried.
        if (parentActivity != null)
        {
            if (parentActivity.get() != null)
            {
                // Each cast must match the activity's real class, or it throws ClassCastException
                // on the main thread.
                switch (taskId) {
                    case 0:
                        ((SummaryCarActivity)parentActivity.get()).cancelRideResponse(responseCode);
                        break;
                    case 1:
                        ((SummaryXLActivity)parentActivity.get()).cancelRideResponse(responseCode);
                        break;
                    case 2:
                        ((SummaryAroundActivity)parentActivity.get()).cancelUpcomingRideResponse(responseCode);
                        break;
                }
            }
        }
        else
        {
            // instanceof is false for null, so a collected fragment is skipped, as is a fragment
            // of another type.
            if (dialogFragmentWeakReference != null && dialogFragmentWeakReference.get() instanceof CancelRideDialogFragment)
            {
                ((CancelRideDialogFragment)dialogFragmentWeakReference.get()).cancelRideResponse(responseCode);
            }
        }
    }
}
