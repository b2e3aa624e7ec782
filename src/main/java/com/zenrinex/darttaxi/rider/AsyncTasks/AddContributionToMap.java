/*
 * Sends a location the user contributes to the map (name, description, address and coordinates) to
 * the server as a JSON POST on a background thread. The constructor captures every value, and
 * doInBackground builds the body, sends it and records the HTTP status. Nothing is handed back to
 * the activity: the result type is Void and onPostExecute only calls the superclass.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContributionToMap extends AsyncTask<Void, Void, Void> {

    private WeakReference<DropoffActivity> parentActivity;
    private String api_key, firebaseTokenId, userId, locationName, locationDescription, locationAddress;
    /**
     * Boxed from the double constructor arguments, so JSONObject.put stores them as numbers.
     */
    private Double latitude, longitude;
    private int responseCode;

    public AddContributionToMap(WeakReference<DropoffActivity> context, String api_key, String firebaseTokenId, String userId, String locationName, String locationDescription, String locationAddress, double latitude, double longitude) {
        this.parentActivity = context;
        this.api_key = api_key;
        this.firebaseTokenId = firebaseTokenId;
        this.userId = userId;
        this.locationName = locationName;
        this.locationDescription = locationDescription;
        this.locationAddress = locationAddress;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //execute the POST request
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("api_key", this.api_key);
            postDataParams.put("token", this.firebaseTokenId);
            postDataParams.put("user_id", this.userId);
            postDataParams.put("name", this.locationName);
            postDataParams.put("description", this.locationDescription);
            postDataParams.put("simpang", this.locationAddress);
            postDataParams.put("latitude", this.latitude);
            postDataParams.put("longitude", this.longitude);
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/maps/contribute", postDataParams, true);
            // The response body is discarded and only the status code is kept.
            dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();

        } catch (JSONException e) {
            // JSONObject.put rejects NaN or infinite doubles, so a latitude of NaN ends up here.
            // In that case no request is sent and responseCode keeps its default of 0.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
