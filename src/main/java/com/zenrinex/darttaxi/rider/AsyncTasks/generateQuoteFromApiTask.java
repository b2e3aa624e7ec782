/*
 * Asks the backend for a fare quote between a pickup and a dropoff point and gives it to
 * DropoffActivity. The caller passes in everything, including the api key and token, so the
 * background work never touches the activity. On a 200 response doInBackground builds a
 * quotationObject from nineteen fields. onPostExecute passes the response code and that quote,
 * which may be null, to the activity if it still exists.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.quotationObject;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class generateQuoteFromApiTask extends AsyncTask<Void,Void,quotationObject> {
    /**
     * The reference is typed to DropoffActivity, so onPostExecute needs no cast.
     */
    private WeakReference<DropoffActivity> parentActivity;
    private double pickupLong,pickupLat,dropoffLong,dropoffLat;
    private String pickupLocation,dropoffLocation,api_key,firebaseTokenId,userId;
    private int responseCode;

    /**
     * The constructor takes each point as lat then long, while the fields are declared long then
     * lat, so arguments must follow the parameter order.
     */
    public generateQuoteFromApiTask(WeakReference<DropoffActivity> parentActivity,String api_key,String firebaseTokenId,String userId,double pickupLat,double pickupLong,double dropoffLat, double dropoffLong,String pickupLocation,String dropoffLocation)
    {
        this.parentActivity = parentActivity;
        this.api_key = api_key;
        this.firebaseTokenId = firebaseTokenId;
        this.userId = userId;
        this.pickupLat = pickupLat;
        this.pickupLong = pickupLong;
        this.dropoffLat = dropoffLat;
        this.dropoffLong = dropoffLong;
        this.pickupLocation = pickupLocation;
        this.dropoffLocation = dropoffLocation;

    }

    @Override
    protected quotationObject doInBackground(Void... voids) {
        JSONObject params = new JSONObject();
        quotationObject quote = null;

        try {
            params.put("api_key",api_key);
            params.put("token",firebaseTokenId);
            params.put("user_id", userId);
            // Coordinates go into the body as JSON numbers, while the addresses go in as text.
            params.put("p_lat",pickupLat);
            params.put("p_long", pickupLong);
            params.put("d_lat",dropoffLat);
            params.put("d_long",dropoffLong);
            params.put("p_add",pickupLocation);
            params.put("d_add",dropoffLocation);
            DartHttpUrlConnectionRequest httpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rider.example/v4/trips/quote",params,true);

            String responseString = httpUrlConnectionRequest.establishConnectionAndReturnResponse();
            responseCode =  httpUrlConnectionRequest.getResponseCode();

            // Only 200 is parsed; any other code leaves quote null and the activity receives the
            // code alone.
            if (responseCode == 200)
            {
                JSONObject jsonObject = new JSONObject(responseString);

                // The constructor arguments are positional and must stay in this order. All
                // nineteen keys must be present, or a JSONException leaves quote null, because it
                // is assigned only after every getter succeeds. getInt accepts numeric strings and
                // cuts off fractions, e.g. "5" gives 5 and 3.7 gives 3.
                quote = new quotationObject(jsonObject.getInt("quote_id"),
                        jsonObject.getInt("kb_lock"),
                        jsonObject.getString("timeToTaxi"),
                        jsonObject.getString("timeToCar"),
                        jsonObject.getDouble("taxi"),
                        jsonObject.getDouble("car"),
                        jsonObject.getDouble("xl"),
                        jsonObject.getDouble("around"),
                        jsonObject.getDouble("stl"),
                        jsonObject.getInt("dist_dartplus"),
                        jsonObject.getDouble("car_disc"),
                        jsonObject.getDouble("xl_disc"),
                        jsonObject.getInt("dist_stat"),
                        jsonObject.getDouble("balance"),
                        jsonObject.getDouble("disc"),
                        jsonObject.getInt("beta"),
                        jsonObject.getInt("beta_err"),
                        jsonObject.getInt("bsp"),jsonObject.getInt("min_time")
                        );


            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Null for any non-200 code or any parse failure.
        return quote;
    }
    @Override
    protected void onPostExecute(quotationObject quote) {
        super.onPostExecute(quote);
        // If the activity has been released, the quote is dropped.
        DropoffActivity activity = parentActivity.get();
        if (activity != null)
        {
            activity.generateQuoteResponse(responseCode,quote);
        }
    }
}
