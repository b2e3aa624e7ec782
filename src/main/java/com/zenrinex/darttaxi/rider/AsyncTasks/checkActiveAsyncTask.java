/*
 * Asks the backend whether the rider already has a trip in progress and gives the result to the
 * summary screen for the current product. doInBackground posts the api key, a token supplied by
 * the caller and the rider id, and logs the call. Only a 200 response is parsed, into an
 * ActiveTripObject holding the trip, route, price and driver details as strings. Any other code
 * yields null. onPostExecute logs the end of the call and, if the activity still exists, uses
 * productType to choose which summary activity class to cast to and calls its
 * checkActiveTripResponse with the code and object.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.ActiveTripObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryTaxiActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class checkActiveAsyncTask extends AsyncTask<Void,Void,ActiveTripObject> {
    private WeakReference<Activity> parentActivityRef;
    private int responseCode;
    private String riderId,  token;
    /**
     * productType must match the real class of the activity in parentActivityRef, because
     * onPostExecute casts on that basis.
     */
    private DartConstants.dartProductType productType;
    private dartLogger dartLogger;

    /**
     * Unlike the other tasks here, the token is given by the caller rather than fetched from
     * Firebase inside the task.
     */
    public checkActiveAsyncTask(WeakReference<Activity> parentActivityRef,String riderId, String token, DartConstants.dartProductType productType)
    {
        this.parentActivityRef = parentActivityRef;
        this.riderId = riderId;
        this.token = token;
        this.productType = productType;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected ActiveTripObject doInBackground(Void... param)
    {
        JSONObject postData = new JSONObject();
        ActiveTripObject activeTripObject = null;

        // The activity must still exist when the background work starts: get() is used without a
        // null check, so a released activity causes a NullPointerException here.
        dartLogger.appendLogContent(parentActivityRef.get().getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rider.example/v2/riders/check");
        dartLogger.appendLogContent(parentActivityRef.get().getString(R.string.logger_divider));

        try
        {
            postData.put("api_key",parentActivityRef.get().getString(R.string.api_key));
            postData.put("token",token);
            postData.put("user_id",riderId);
            DartHttpUrlConnectionRequest httpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rider.example/v2/riders/check",postData,true);

            String responseString = httpUrlConnectionRequest.establishConnectionAndReturnResponse();
            // The code is stored before any parsing, so onPostExecute gets it even when the body
            // is invalid.
            responseCode = httpUrlConnectionRequest.getResponseCode();

            dartLogger.appendLogContent("response code: "+responseCode);
            dartLogger.appendLogContent("response String: "+responseString);
            // Only 200 builds an object; 201, 202 and all other codes just print the code and
            // leave the result null.
            switch(responseCode)
            {
                case 200:
                    System.out.println("Check Response Code: " +responseCode);
                    // The object exists before parsing starts, so a missing key stops filling at
                    // that field and returns a partly filled object. For example, a body without
                    // "profile_pic" keeps everything up to the driver phone and leaves the rest
                    // unset.
                    activeTripObject = new ActiveTripObject();

                    JSONObject returnObject = new JSONObject(responseString);
                    // getString also accepts numbers and turns them into text, so an id of 42 is
                    // stored as "42".
                    activeTripObject.setTripId(returnObject.getString("id"));
                    activeTripObject.setTripQuoteId(returnObject.getString("quote_id"));
                    activeTripObject.setTripStatus(returnObject.getString("status"));
                    activeTripObject.setTripTypeId(returnObject.getString("type_id"));
                    activeTripObject.setTripPaymentId(returnObject.getString("payment_id"));
                    activeTripObject.setTripPrice(returnObject.getString("price"));
                    // Coordinates are kept as strings, so the receiver must parse them before
                    // using them as numbers.
                    activeTripObject.setTripPickupLat(returnObject.getString("p_lat"));
                    activeTripObject.setTripPickupLng(returnObject.getString("p_long"));
                    activeTripObject.setTripDropoffLat(returnObject.getString("d_lat"));
                    activeTripObject.setTripDropoffLng(returnObject.getString("d_long"));
                    activeTripObject.setTripPickupAddress(returnObject.getString("pickup"));
                    activeTripObject.setTripDropoffAddress(returnObject.getString("dropoff"));
                    activeTripObject.setTripNotes(returnObject.getString("notes"));
                    activeTripObject.setTripDriverCarModel(returnObject.getString("car_model"));
                    activeTripObject.setTripDriverCarColor(returnObject.getString("car_color"));
                    activeTripObject.setTripDriverLicensePlate(returnObject.getString("license_plate"));
                    activeTripObject.setTripDriverName(returnObject.getString("driver"));
                    activeTripObject.setTripDriverLat(returnObject.getString("driver_lat"));
                    activeTripObject.setTripDriverLng(returnObject.getString("driver_long"));
                    activeTripObject.setTripCountryCode(returnObject.getString("country_code"));
                    activeTripObject.setTripPhoneNumber(returnObject.getString("driver_phone"));
                    activeTripObject.setTripProfilePic(returnObject.getString("profile_pic"));
                    activeTripObject.setTripDriverRating(returnObject.getString("driver_rating"));
                    activeTripObject.setTripAroundDuration(returnObject.getString("around_duration"));
                    activeTripObject.setTripJoinedSince(returnObject.getString("joined_since"));


                    break;

                case 201:
                    System.out.println("Check Response Code: " +responseCode);
                    break;
                case 202:
                    System.out.println("Check Response Code: " +responseCode);
                    break;

                default:
                    System.out.println("Check Response Code: " +responseCode);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null for any non-200 code, or when the body cannot be parsed as JSON at all.
        return activeTripObject;
    }
    @Override protected void onPostExecute(ActiveTripObject activeTripObject) {
        super.onPostExecute(activeTripObject);
        // If the activity has been released, neither the end-of-call log lines nor the callback
        // happen.
        if(parentActivityRef.get() != null)
        {
            dartLogger.appendLogContent(parentActivityRef.get().getString(R.string.logger_divider));
            dartLogger.appendLogContent("End Call API: " + "https://api.rider.example/v2/riders/check");
            dartLogger.appendLogContent(parentActivityRef.get().getString(R.string.logger_divider));
            // A null productType would throw here, and any enum value without a case delivers
            // nothing.
            switch (productType)
            {
                case dart_car:
                    ((SummaryCarActivity)parentActivityRef.get()).checkActiveTripResponse(responseCode,activeTripObject);
                    break;
                case dart_xl:
                    ((SummaryXLActivity)parentActivityRef.get()).checkActiveTripResponse(responseCode,activeTripObject);
                    break;
                case dart_taxi:
                    ((SummaryTaxiActivity)parentActivityRef.get()).checkActiveTripResponse(responseCode,activeTripObject);
                    break;
            }
        }

    }
}
