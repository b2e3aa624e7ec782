package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Button;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async class to call the backend to alert tech support of hanging payment
 */
public class notifyDartSupportServerFailApiTask extends AsyncTask<String,Void,Void> {
    private WeakReference<Activity> parentActivity;
    private WeakReference<Button> btnDismissRef;
    /**
     * -99 means no response code has been read yet. If building the request fails, the code stays
     * -99 and the report counts as not sent.
     */
    private int responseCode = -99;

    public notifyDartSupportServerFailApiTask(WeakReference<Activity> parentActivity,WeakReference<Button> btnDismissRef)
    {
        this.parentActivity = parentActivity;
        this.btnDismissRef = btnDismissRef;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The button is disabled while the report is sent, so it cannot be tapped again. It is
        // enabled again once the report is done, sent or not.
        if(btnDismissRef.get()!=null)
        {
            btnDismissRef.get().setEnabled(false);
            btnDismissRef.get().setText("Sending error report. please wait");
        }
    }

    @Override
    protected Void doInBackground(String... userDetails) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_key",activity.getString(R.string.api_key));
            jsonObject.put("token",FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("rider_id",userDetails[0]);
            jsonObject.put("acquirerCode",userDetails[1]);
            jsonObject.put("acquirerMessage",userDetails[2]);
            jsonObject.put("amount",userDetails[3]);
            jsonObject.put("cardNumber",userDetails[4]);
            jsonObject.put("gatewayCode",userDetails[5]);
            jsonObject.put("receipt",userDetails[6]);
            jsonObject.put("responseCode",userDetails[7]);
            jsonObject.put("result",userDetails[8]);
            jsonObject.put("transactionID",userDetails[9]);
            jsonObject.put("creditStatus",userDetails[10]);
            DartHttpUrlConnectionRequest call = new DartHttpUrlConnectionRequest("https://api.rider.example/v1/riders/ccFailed",jsonObject,true);
            call.establishConnectionAndReturnResponse();
            responseCode = call.getResponseCode();
            // The row is deleted only after the server answers 200; any other code leaves it
            // stored.
            if (responseCode == 200)
            {
                //Remove from table so it won't be loaded in the app anymore
                AppActivity.getInstance().getDbHelper().deleteHangingBalanceContent(userDetails[6]);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // On any other code the button is enabled as well, as it is the dialog's only way out, and
        // says that the report was not sent. The stored record then stays.
        if(btnDismissRef.get()!=null)
        {
            btnDismissRef.get().setText(responseCode==200 ? "Okay" : "Report not sent. Okay");
            btnDismissRef.get().setEnabled(true);
        }

    }
}
